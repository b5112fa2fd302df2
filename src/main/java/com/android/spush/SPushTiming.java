/*
 * Works out push timing from hours of the day. It parses period strings into hour lists, finds the
 * next alarm time from a list of hours, and decides from the last recorded tick whether the
 * current hour is a push hour. Everything used from outside is static.
 */
package com.android.spush;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 周期处理
 *
 */
public class SPushTiming {
	public static final String KEY_PERIOD = "period";
	
    private static final long DELAY = 8 * 1000L;
    private static final String TAG = "SPushTiming";
    private static final long DEVIATION = 60 * 60 * 1000;
    private static long time;
    private boolean isRealTime = true;
    public int[] real_times;
    public int period;
    public static final int[] DEFAULT_real_times = new int[] {0, 2, 4, 6, 8, 10, 12, 14, 16, 18, 20, 22};
    public static final int[] DEFAULT_alarm_times = new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23};

    public SPushTiming resolve(){
    	return new SPushTiming();
    }
    
    /**
     * Integer.valueOf throws NumberFormatException on any non-numeric entry; null or empty input
     * gives an empty array.
     */
    public static int[] StringArrToIntArr(String[] stringArr) {
        if (stringArr == null || stringArr.length < 1) return new int[]{};
        int[] intArr = new int[stringArr.length];
        for (int i = 0; i < stringArr.length; i++) {
            intArr[i] = Integer.valueOf(stringArr[i]);
        }
        return intArr;
    }

    public static int[] getPeriodArray(String str) {
    	new StringBuilder().append("period = ").append(str);
        // An "r" list gives fixed hours, e.g. "r1,5,13" gives [1,5,13]; hours above 23 are not
        // rejected here.
        if (str.matches("r\\d{1,2}(,\\d{1,2})*")) {
            String arr = str.replace("r", "");
            String[] stringArr = arr.split(",");
            return StringArrToIntArr(stringArr);
        } else if (str.matches("\\d{1,2}")) {
            Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int space = Integer.valueOf(str);
            // A number gives hours spaced from the current hour, with 0 read as 2. For example,
            // "6" at 20:xx gives length 4 and the hours 20, 2, 8, 14. A step above 24 gives an
            // empty array.
            space = (space == 0) ? 2 : space;
            int[] arr = new int[24 / space];
            int k = 0;
            for (int i = hour; i < hour + 24 && k < arr.length; i += space) {
                arr[k++] = i < 24 ? i : i - 24;
            }
            if (SPushService.DEBUG) {
                StringBuilder log = new StringBuilder();
                for (int i : arr) {
                    log.append("" + i + ",");
                }
                new StringBuilder().append("getTime: ").append(log);
            }
            return arr;
        }
        return new int[]{};
    }

    public static int[] getPushPeriods(Context context) {
        // Returns the shared default array itself, so a caller that changes it changes the
        // default.
        return DEFAULT_real_times;
    }
    public static long getTime(Context context) {
    	return getTime(context, DEFAULT_alarm_times);
    }
    /**
     * Takes each listed hour today with minutes and seconds zeroed, sorts the times, and appends
     * tomorrow's earliest so a later slot always exists. It returns the first time still in the
     * future plus 8 seconds: at 13:20 with all hours, that is 14:00:08. An empty array makes
     * times.get(0) throw.
     */
    public static long getTime(Context context, int[] real_periods) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        List<Long> times = new ArrayList(10);
        for (int j = 0; j < real_periods.length; j++) {
            c.set(Calendar.HOUR_OF_DAY, real_periods[j]);
            long t = c.getTimeInMillis();
            times.add(t);
        }
        Collections.sort(times, new Comparator<Long>() {
            @Override
            public int compare(Long lhs, Long rhs) {
                return lhs < rhs ? -1 : 1;
            }
        });
        times.add(times.get(0) + 24 * 60 * 60 * 1000);
        long current = System.currentTimeMillis();

        for (int j = 0; j < times.size(); j++) {
            long l = (long) times.get(j) - current;

            new StringBuilder().append("time[").append(j).append("] - current = ").append(times.get(j)).append(" - ").append(current).append(" , l = ").append(l);
            if ((long) times.get(j) >= current && l > 0) {
                time = ((long) times.get(j)) + DELAY;
                new StringBuilder().append("--- time = ").append(time);
                break;
            }
        }
        return time;
    }

    public static boolean isAdjust(Context context, boolean fastTick) {
        long lastTime = SPushPreferences.getSPushTimeTick(context);
        new StringBuilder().append("sPushTimeTick = ").append(lastTime);
        return isAdjust(getPushPeriods(context), fastTick, lastTime);
    }

    /**
     * Compares hour numbers only. With lastTime at 9:xx, now 13:xx and even hours, no entry equals
     * 13, but with fastTick the hours 10 and 12 lie between, so it returns true. Because there is
     * no midnight wrap, a last tick at 22 and now 1 finds nothing in between.
     */
    public static boolean isAdjust(int[] real_times, boolean fastTick, long lastTime) {
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        c.setTimeInMillis(lastTime);
        int lastHour = c.get(Calendar.HOUR_OF_DAY);
        boolean adjust = false;
        for (int i : real_times) {
            new StringBuilder().append("lastHour").append(lastHour).append(", peroidItem = ").append(i).append(", hour = ").append(hour);
            if (i == hour || (fastTick && i > lastHour && i < hour)) {
                if (fastTick && i > lastHour && i < hour) {
                    new StringBuilder().append("isAdjust ------ ").append(i).append("\t").append(lastHour).append("\t").append(hour);
                }
                adjust = true;
                break;
            }
        }
        new StringBuilder().append("adjust = ").append(adjust);
        return adjust;
    }

}
