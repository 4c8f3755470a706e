package com.pribetia.live.util;

import android.content.Context;

import java.io.File;

/** A new file in the app's cache for an image being made or edited. */
public class CommonUtil {

    public static File getTempImage(Context context, String prefix) {
        File dir = new File(context.getCacheDir(), "images");
        dir.mkdirs();
        return new File(dir, prefix + "_" + System.currentTimeMillis() + ".jpg");
    }
}
