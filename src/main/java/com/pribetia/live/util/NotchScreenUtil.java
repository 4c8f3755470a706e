/*
 * Reports a display cutout from the decor view's root window insets.
 */
package com.pribetia.live.util;

import android.app.Activity;
import android.os.Build;
import android.view.WindowInsets;

/** Whether the screen has a notch (a display cutout). */
public class NotchScreenUtil {
    public static boolean checkNotchScreen(Activity activity) {
        // Cutouts exist only from Android P onward.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        // Null insets also read as no notch.
        return insets != null && insets.getDisplayCutout() != null;
    }
}
