/*
 * Stand-in for KLog (com.socks.library), which no registry serves: its calls go to android.util.Log.
 */
package com.socks.library;

import android.util.Log;

public final class KLog {

    private static final String TAG = "KLog";

    public static void e(Object msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
