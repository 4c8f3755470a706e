package com.pribetia.live.util;

import android.view.View;

/** Tells a repeated click on the same view within the given interval from a new one. */
public class XClickUtil {

    private static int lastViewId;
    private static long lastClickTime;

    public static boolean isFastDoubleClick(View view, long intervalMillis) {
        long now = System.currentTimeMillis();
        boolean fast = view.getId() == lastViewId && now - lastClickTime < intervalMillis;
        if (!fast) {
            lastViewId = view.getId();
            lastClickTime = now;
        }
        return fast;
    }
}
