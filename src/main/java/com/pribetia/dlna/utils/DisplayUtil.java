package com.pribetia.dlna.utils;

import android.content.Context;

/**
 * Converts between pixels and density-independent pixels.
 */
public class DisplayUtil {

    /**
     * Pixels to dp, rounded to the nearest whole dp.
     */
    public static int px2dip(Context context, int pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
