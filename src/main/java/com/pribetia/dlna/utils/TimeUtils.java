/*
 * Two static helpers: one turns "HH:mm:ss" text into a count of seconds, and one maps a UPnP
 * transport state to a fixed set of strings.
 */
package com.pribetia.dlna.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimeUtils {

    /**
     * Uses the device's default locale; for example, "01:02:03" gives 3600 + 120 + 3 = 3723. A
     * parse failure, including null input, prints the stack trace and returns 0.
     */
    public static int getSeconds(String timer) {
        SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        Calendar c2 = Calendar.getInstance();
        try {
            c2.setTime(sdf2.parse(timer));
            int hour = c2.get(Calendar.HOUR_OF_DAY);
            int minute = c2.get(Calendar.MINUTE);
            int second = c2.get(Calendar.SECOND);
            return hour * 3600 + minute * 60 + second;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * Exact-case matches of six known states come back unchanged. Anything else, including null, a
     * lower-case spelling or NO_MEDIA_PRESENT, gives NO_MEDIA_PRESENT, so callers never get null.
     */
    public static String formatTransportState(String transportState) {
        if ("STOPPED".equals(transportState)) {
            return "STOPPED";
        } else if ("PLAYING".equals(transportState)) {
            return "PLAYING";
        } else if ("TRANSITIONING".equals(transportState)) {
            return "TRANSITIONING";
        } else if ("PAUSED_PLAYBACK".equals(transportState)) {
            return "PAUSED_PLAYBACK";
        } else if ("PAUSED_RECORDING".equals(transportState)) {
            return "PAUSED_RECORDING";
        } else if ("RECORDING".equals(transportState)) {
            return "RECORDING";
        } else if ("NO_MEDIA_PRESENT".equals(transportState)) {

        }

        return "NO_MEDIA_PRESENT";
    }

}
