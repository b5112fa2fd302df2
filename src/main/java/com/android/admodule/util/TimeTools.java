/*
 * Tests a timestamp against the current time in whole local days. Both methods floor the timestamp
 * to local midnight using the default zone's raw offset, which ignores daylight saving, then step
 * days−1 days forward or back.
 */
package com.android.admodule.util;

import java.util.TimeZone;

public class TimeTools {

    public static boolean isAfterSomeDays(long data, int days) {
        long offset = TimeZone.getDefault().getRawOffset();
        // Example: with an offset of 8 hours and data at 02:00 local, (data + offset) modulo one
        // day is 2 hours, so zero is that day's 00:00.
        long zero = data - (data + offset) % (24 * 60 * 60 * 1000);
        // days = 1 gives true from that midnight on; days = 2 from the following midnight.
        long nextDay = zero + (long) (days - 1) * 24 * 60 * 60 * 1000;
        long curTimeMillis = System.currentTimeMillis();

        return curTimeMillis >= nextDay;
    }

    public static boolean isBeforeSomeDays(long data, int days) {
        long offset = TimeZone.getDefault().getRawOffset();
        long zero = data - (data + offset) % (24 * 60 * 60 * 1000);
        // Mirror of the above: days = 1 is true up to that day's midnight.
        long nextDay = zero - (long) (days - 1) * 24 * 60 * 60 * 1000;
        long curTimeMillis = System.currentTimeMillis();

        return curTimeMillis <= nextDay;
    }
}
