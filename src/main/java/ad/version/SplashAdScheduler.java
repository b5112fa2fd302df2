/*
 * Decides whether a splash ad may show, based on a repeating cycle whose start time is kept in the
 * "ad_config" preferences. Type 4 uses the home keys and every other type uses the main keys. The
 * period stored before the call is used for this call, while the new period is saved for the next
 * one.
 */
package ad.version;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 开屏广告周期调度器
 */
public class SplashAdScheduler {
    public static boolean isSplashReady(Context context, int period, long lastAdShowTime, int adRefreshGapMillis, int adType) {
        // A period of 0 turns off cycle checks, and no preferences are read or written.
        if (period == 0) {
            return true;
        }
        SharedPreferences spf = context.getSharedPreferences("ad_config", Context.MODE_PRIVATE);
        String periodKey = "splash_main_last_period";
        String splashStartTimeKey = "main_splash_start_time";
        if (adType == 1) {

        } else if (adType == 4){
            splashStartTimeKey = "home_splash_start_time";
            periodKey = "splash_home_last_period";
        }
        long splashStartTime = spf.getLong(splashStartTimeKey, 0);
        int lastPeriod = spf.getInt(periodKey, 0);
        if (lastPeriod != period) {
            spf.edit().putInt(periodKey, period).apply();
        }
        if (lastPeriod != 0) {
            period = lastPeriod;
        }
        // 12 is used when both the stored and the passed period are 0; both the period and the gap
        // are multiplied by 60*1000, so they count minutes.
        if (period == 0) {
            period = 12;
        }
        boolean ready = false;
        long current = System.currentTimeMillis();
        // With no stored start time the result stays false.
        if (splashStartTime > 0) {//有起始时间
            if (lastAdShowTime < splashStartTime) { //前一个展示时间小于当前循环的起始
                if (current >= splashStartTime && (current - lastAdShowTime) >= (adRefreshGapMillis * 60 * 1000)) ready = true;
                // The clock is behind the last show by at least the gap, so the start moves back
                // by whole periods to at or before now. For example, start 100, now 35, period 30
                // gives (65/30+1)*30 = 90, so the new start is 10.
                if ((current < lastAdShowTime) && (lastAdShowTime - current) >= (adRefreshGapMillis * 60 * 1000)) {
                    //当前时间小于此次广告展示时间，刷新完开始时间
                    long splashStartTime2 = splashStartTime - ((splashStartTime - current) / (period * 60 * 1000) + 1) * period * 60 * 1000;
                    spf.edit().putLong(splashStartTimeKey, splashStartTime2).apply();
                    ready = true;
                }
            } else if ((current < lastAdShowTime) && (lastAdShowTime - current) >= (adRefreshGapMillis * 60 * 1000)) {
                if (current < splashStartTime) {
                    long splashStartTime2 = splashStartTime - (((splashStartTime - current)) / (period * 60 * 1000) + 1) * period * 60 * 1000;
                    spf.edit().putLong(splashStartTimeKey, splashStartTime2).apply();
                }
                ready = true;
            } else {//此时loop有效
                // Moves the start to the first period boundary after the last show. For example,
                // start 0, last show 45, period 30 gives (45/30+1)*30 = 60; it is ready only after
                // 60 once the gap has passed.
                long loopSplashStartTime = splashStartTime + ((lastAdShowTime - splashStartTime) / (period * 60 * 1000) + 1) * period * 60 * 1000;
                spf.edit().putLong(splashStartTimeKey, loopSplashStartTime).apply();
                if ( (current > loopSplashStartTime) && (current - lastAdShowTime) >= (adRefreshGapMillis * 60 * 1000)) ready = true;
            }
        }
        return ready;
    }

}
