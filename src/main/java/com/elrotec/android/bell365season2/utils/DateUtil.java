/*
 * Turns a millisecond count into zero-padded minutes and seconds; 125000 ms gives 02:05, and
 * minutes keep counting past 59.
 */
package com.elrotec.android.bell365season2.utils;

import java.util.Locale;

public class DateUtil {

    /**
     * 밀리초를 "mm:ss" 로.
     */
    public static String getTimeFormatString(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
