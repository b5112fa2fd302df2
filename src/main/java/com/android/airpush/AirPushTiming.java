/*
 * Computes push timing from lists of hours of the day. getTime stamps each hour onto today's date,
 * sorts them, and returns the first future one plus an 8 s delay. getPeriodArray turns a period
 * string into such an hour list. isAdjust decides whether the current hour matches a push period.
 * The static time field keeps the last computed result between calls.
 */
package com.android.airpush;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AirPushTiming {

    private static final String TAG = "AirPushTiming";
    /**
     * Shared across calls; when no candidate is in the future, getTime returns this previous value
     * unchanged.
     */
    private static long time;
    /**
     * Added after the chosen hour mark, so an alarm for 15:00 fires at 15:00:08.
     */
    private static final long DELAY = 1000 * 8; // 8s
    private static final long DEVIATION = 1000*60*60; // 1h
    public static final String KEY_PERIOD = "period";

    public int[] real_times;
    public int period;

    public static final int[] DEFAULT_real_times = {};
    /**
     * Every hour from 0 to 23, so getTime(context) yields the next full hour plus the delay.
     */
    public static final int[] DEFAULT_alarm_times = {0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23};


    private boolean isRealTime = true;

    public static long getTime(Context context) {
            return getTime(context, DEFAULT_alarm_times);
    }

    /**
     * Always returns the empty default array, so isAdjust(context, ...) finds no period and
     * returns false.
     */
    public static int[] getPushPeriods(Context context) {
        return DEFAULT_real_times;
    }

    public AirPushTiming resolve() {

        return new AirPushTiming();
    }
    public static int[] getPeriodArray(String period) {
        Log.d(TAG, "period = " + period);
        int[] _alarm_times = {};
        if (period.matches("")) {
            Log.d(TAG, "matches 1");
            // Splits the text on commas and parses each piece into an hour.
            String[] strs = period.replace("", "").split(",");
            _alarm_times = StringArrToIntArr(strs);
        } else if (period.matches("")) {
            Log.d(TAG, "matches 2");
            // Reads the text as a cycle length in hours, with 0 treated as 2, and lists 24/cycle
            // hours starting at the current hour, wrapping past 23. For example, cycle 5 at hour
            // 22 gives 4 slots: 22, 3, 8, 13. A cycle above 24 gives size 0 and an empty array.
            int nowHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            int originIdx = Integer.valueOf(period);
            int cycle = originIdx == 0 ? 2 : originIdx;
            int cycleTimeSize = 24 / cycle;
            _alarm_times = new int[cycleTimeSize];
            for (int i= 0, j = nowHour; j < nowHour + 24 && i < _alarm_times.length; j+=cycle, i++) {
                _alarm_times[i] = j < 24 ? j : j - 24;
            }
        }

        if (AirPushService.DEBUG) {
            StringBuilder _t = new StringBuilder();
            for (int i = 0, len = _alarm_times.length; i < len; i++) {
                _t.append(_alarm_times[i]+",");
            }
            Log.d(TAG, "getTime: "+_t);
        }
        return _alarm_times;
    }

    /**
     * Returns an empty array for null or empty input. Integer.valueOf throws NumberFormatException
     * on any non-numeric piece, such as " 3" with a space.
     */
    public static int[] StringArrToIntArr(String[] strs) {
        int[] ints = {};
        if (strs == null || strs.length < 1) {
            return ints;
        }
        ints = new int[strs.length];
        for (int i=0; i< strs.length; i++) {
            ints[i] = Integer.valueOf(strs[i]);
        }
        return ints;
    }


    /**
     * Only minutes and seconds are zeroed, so candidates keep the current milliseconds. Example:
     * at 14:20 with every hour listed, today's 0:00 to 23:00 plus tomorrow's 0:00 are built, and
     * 15:00:08 is returned.
     */
    public static long getTime(Context context, int[] alarm_times) {

        Calendar _calendar = Calendar.getInstance();
        long now = System.currentTimeMillis();
        _calendar.setTimeInMillis(now);
        _calendar.set(Calendar.MINUTE, 0);
        _calendar.set(Calendar.SECOND, 0);
        List<Long> timeList = new ArrayList<Long>(10);

        for (int i = 0; i < alarm_times.length; i++) {
            _calendar.set(Calendar.HOUR_OF_DAY, alarm_times[i]);
            timeList.add(_calendar.getTimeInMillis());
        }

        Collections.sort(timeList, new Comparator<Long>() {
            @Override
            public int compare(Long lhs, Long rhs) {
                return lhs < rhs ? -1 : 1;
            }
        });
        // Appending the earliest hour plus 24 h covers the case where every hour today has passed:
        // hours {9} at 20:00 give 9:00 tomorrow. An empty hour array makes get(0) throw.
        timeList.add(timeList.get(0) + 24 * 60 * 60 * 1000);
        long current = System.currentTimeMillis();
        for (int j = 0; j < timeList.size(); j++) {
            long sub = timeList.get(j) - current;
            Log.d(TAG, "time[" + j + "] - current = " + timeList.get(j) + " - " + current + "" + sub);
            if (timeList.get(j) >= current && sub > 0) {
                time = timeList.get(j) + DELAY;
                Log.d(TAG, "--- time = " + time);
                break;
            }
        }
        return time;
    }



    public static boolean isAdjust(Context context, boolean isExact) {
        long time = AirPushPreferences.getAirPushTimeTick(context);
        Log.d(TAG, "airPushTimeTick = " + time);
        return isAdjust(getPushPeriods(context), isExact, time);
    }
    /**
     * Returns true when any period equals the current hour. With isExact it also returns true when
     * a period lies strictly between the last push hour and now, compared within one day with no
     * wrap. For example, periods {12}, last 10, now 14 give true when exact and false otherwise.
     */
    public static boolean isAdjust(int[] pushPeriods, boolean isExact, long lastTime) {
        Calendar _calendar = Calendar.getInstance();
        int now = _calendar.get(Calendar.HOUR_OF_DAY);
        _calendar.setTimeInMillis(lastTime);
        int last = _calendar.get(Calendar.HOUR_OF_DAY);
        boolean adjust = false;
        for (int peroidItem : pushPeriods) {
            Log.d(TAG, "lastHour" + last + ", peroidItem = " + peroidItem + ", hour = " + now);
            if (peroidItem == now) {
                adjust = true;
                break;
            } else if (isExact && peroidItem > last
                    && peroidItem < now) {
                Log.d(TAG, "isAdjust ------ " + peroidItem + "\t" + last + "\t" + now);
                adjust = true;
                break;

            }
        }
        Log.d(TAG, "adjust = " + adjust);
        return adjust;
    }
}
