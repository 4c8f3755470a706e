package com.pribetia.live.util;

import android.os.SystemClock;

/**
 * Guards entry points against a second tap that comes too soon after the first.
 */
public class ItemClickManagerUtils {

    private static final long MIN_CLICK_INTERVAL = 1000;
    private static final ItemClickManagerUtils INSTANCE = new ItemClickManagerUtils();

    private long lastClickTime;

    public static ItemClickManagerUtils getInstance() {
        return INSTANCE;
    }

    /** True when the last tap that went through was less than a second ago. */
    public synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < MIN_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
