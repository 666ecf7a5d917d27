/*
 * Formats the device's current offset from UTC as a signed hours:minutes string.
 */
package com.vellavex.snapp_android_baseapp.services;

import java.util.TimeZone;

public class DateTimeService {

    /**
     * The device's current offset from UTC, e.g. "-05:00" or "+01:00".
     */
    public static String getLocalTimezoneOffset() {
        // The offset includes daylight saving at this moment. Example: -18000000 ms gives -300
        // minutes, shown as -05:00.
        int minutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        String sign = minutes < 0 ? "-" : "+";
        minutes = Math.abs(minutes);
        return String.format("%s%02d:%02d", sign, minutes / 60, minutes % 60);
    }
}
