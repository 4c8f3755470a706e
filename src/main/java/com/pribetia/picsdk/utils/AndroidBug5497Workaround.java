/*
 * Forwards assistActivity to the live module's class of the same name; the private constructor
 * blocks instances.
 */
package com.pribetia.picsdk.utils;

import android.app.Activity;

/** picsdk's name for com.pribetia.live.util.AndroidBug5497Workaround. */
public final class AndroidBug5497Workaround {

    private AndroidBug5497Workaround() {
    }

    public static void assistActivity(Activity activity) {
        com.pribetia.live.util.AndroidBug5497Workaround.assistActivity(activity);
    }
}
