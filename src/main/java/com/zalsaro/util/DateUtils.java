package com.zalsaro.util;

import java.util.Locale;

/**
 * Time formatting for countdowns.
 */
public class DateUtils {

    /** A duration in milliseconds as "HH:mm:ss". */
    public static String formatTime(long millis) {
        long seconds = Math.max(0, millis / 1000);
        return String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
