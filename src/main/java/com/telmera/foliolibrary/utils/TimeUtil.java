/*
 * Formats elapsed time with a fixed US locale, so the digits are ASCII on any device language.
 */
package com.telmera.foliolibrary.utils;

import java.util.Locale;

public class TimeUtil {

    /**
     * "01:05" for 65 seconds, "1:00:05" from an hour on.
     */
    public static String elapsedTimer(long millis) {
        // Integer division drops leftover milliseconds: 3665999 ms is 3665 s, which gives
        // "1:01:05".
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
