package com.socks.library;

import android.util.Log;

/** Stand-in for KLog (com.socks.library, not served): error logs written to android.util.Log. */
public class KLog {
    private static final String TAG = "KLog";

    public static void e(Object... msgs) {
        StringBuilder sb = new StringBuilder();
        for (Object m : msgs) {
            sb.append(sb.length() > 0 ? " " : "").append(m);
        }
        Log.e(TAG, sb.toString());
    }
}
