/*
 * Checks whether the device clock has reached local midnight of the given timestamp's day plus
 * notifyDayStamp minus one days, using the zone's raw offset without daylight saving.
 */
package ad.version;

import java.util.TimeZone;

/**
 * 判断从给定时间所在当天零点起是否已过指定天数
 */
public class DayElapsedChecker {
    public static boolean isDaysElapsed(long currentTimeMillis, int notifyDayStamp) {
        long first0 = (currentTimeMillis + (TimeZone.getDefault().getRawOffset())) % (24 * 3600 * 1000);
        long animeStartTimeTemp = currentTimeMillis - first0;//当天零点
        if (System.currentTimeMillis() < animeStartTimeTemp + (notifyDayStamp - 1) * 24L * 3600 * 1000) {
        } else {
            return true;
        }
        return false;

    }
}
