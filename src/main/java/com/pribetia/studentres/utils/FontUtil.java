/*
 * Loads the app's bundled zk_happy font resource as a Typeface, and returns null without loading
 * anything when no Context is given.
 */
package com.pribetia.studentres.utils;

import android.content.Context;
import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

import com.pribetia.studentres.R;

public final class FontUtil {
    public static Typeface getZKTypeface(Context context) {
        if (context == null) return null;
        return ResourcesCompat.getFont(context, R.font.zk_happy);
    }
}
