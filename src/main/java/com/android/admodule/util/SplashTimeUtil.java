/*
 * Decides whether a splash ad may be shown, keeping its state in SharedPreferences. setStartTime
 * stores, once, a daily anchor time in "ad_config". isReady compares the current time, the last
 * show time and that anchor, slides the anchor by whole periods and saves it back, so a channel
 * splash plays at most once per period window and only after a minimum gap. isReadyPlat gates a
 * platform ad by a minute interval and a per-day show count kept in
 * "ad_plat_every_day_show_time_config", which getAdPlatCurrentShowedTimes reads and
 * setAdPlatCurrentShowTimes writes. While no anchor is stored, isReady returns false for any
 * nonzero period.
 */
package com.android.admodule.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.galtenor.kxqp.avds.AvdsFactory;
import java.util.Calendar;

public class SplashTimeUtil {

    private static final String TAG = "SplashTimeUtil";


    public static final int STRATEGY_CHANNEL = 1; //来自渠道的配置策略
    public static final int STRATEGY_PLAT = 2; //来自平台的配置策略

    //根据服务器配置设置展示时间的起始点
    public static void setStartTime(Context context, int mainMinute) {
        SharedPreferences sp = context.getSharedPreferences("ad_config", Context.MODE_PRIVATE);

        // The flag means only the first call ever stores an anchor; nothing in this class clears
        // it, so later calls with another mainMinute change nothing.
        boolean isMainMinuteUsed = sp.getBoolean("is_main_minute_used", false);

        if (!isMainMinuteUsed) {

            long curTimeMS = System.currentTimeMillis();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(curTimeMS);

            int mainMinuteFinal = mainMinute;

            // mainMinute is minutes after midnight, so 510 gives hour 8 and min 30. The anchor is
            // that time on today's date and may already lie in the past; a value of 1440 or more
            // rolls into a later day because Calendar is lenient by default.
            int hour = mainMinuteFinal / 60;
            int min = mainMinuteFinal - hour * 60;

            Log.d(TAG, "setStartTime: hour = " + hour + ", " + min);

            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, min);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            long timeInMillis = calendar.getTimeInMillis();

            sp.edit().putBoolean("is_main_minute_used", true)
                    .putLong("main_splash_start_time", timeInMillis).apply();
        }
    }

    /**
     * Returns whether the channel splash may play now. mainFirstPeriod and mainFirstLimit are in
     * minutes, lastTime is the previous show in milliseconds, and the stored anchor marks the
     * start of the current period window.
     */
    public static boolean isReady(Context context, int mainFirstPeriod, long lastTime, int mainFirstLimit) {

        Log.d(TAG, "isReady: " + mainFirstPeriod + ", " + lastTime + ", " + mainFirstLimit);

        // A period of 0 means show every time, before any preference is read or written.
        if (mainFirstPeriod == 0) {
            Log.d(TAG, "isReady: every time show splash");
            return true;
        }

        SharedPreferences sp = context.getSharedPreferences("ad_config", Context.MODE_PRIVATE);

        long splashStartTime = sp.getLong("main_splash_start_time", 0);

        Log.d(TAG, "isReady: splashStartTime = " + splashStartTime);

        // The stored period is read before being replaced, so a newly configured period is saved
        // now but only steps the anchor from the next call on; when none is stored yet, the
        // current one is used.
        int savePeriod = sp.getInt("splash_main_last_period", 0);

        if (savePeriod != mainFirstPeriod) {
            sp.edit().putInt("splash_main_last_period", mainFirstPeriod).apply();
        }

        if (savePeriod == 0) {
            savePeriod = mainFirstPeriod;
        }

        if (savePeriod == 0) savePeriod = 12;

        long curTimeMS = System.currentTimeMillis();

        Log.v(TAG,"cur minus start>>>>" + (curTimeMS - splashStartTime)/60000);

        boolean canPlaySplash = false;

        Log.d(TAG, "isReady: " + curTimeMS + ", " + lastTime + ", " + splashStartTime + ", " + 1000 * 60);

        // An anchor of 0 means none was stored, and the result stays false.
        if (splashStartTime > 0) {

            // The last show predates the anchor, so the window that starts at the anchor has not
            // been used yet.
            if (lastTime < splashStartTime) {
                if (curTimeMS >= splashStartTime && (curTimeMS - lastTime >= mainFirstLimit * 60 * 1000)) {
                    canPlaySplash = true;
                }

                // The clock is now earlier than the last show by at least the limit, so the anchor
                // is moved back by whole periods to a boundary within one period before now, and
                // the splash is allowed. Example: period 720, anchor 20:00, now 10:00: 10 h / 12 h
                // = 0, plus 1, so the anchor becomes 08:00.
                if (curTimeMS < lastTime && (lastTime - curTimeMS >= mainFirstLimit * 60 * 1000)) {
                    splashStartTime = splashStartTime - (((splashStartTime - curTimeMS) / (savePeriod * 1000 * 60)) + 1) * savePeriod * 1000 * 60;
                    sp.edit().putLong("main_splash_start_time", splashStartTime).apply();
                    canPlaySplash = true;
                }
            } else {

                // The last show is at or after the anchor.
                if (curTimeMS < lastTime && (lastTime - curTimeMS >= mainFirstLimit * 60 * 1000)) {
                    // Same backward-clock case; the anchor is pulled back only when now lies
                    // before it, by the same steps as above.
                    if (curTimeMS < splashStartTime) {
                        splashStartTime = splashStartTime - (((splashStartTime - curTimeMS) / (savePeriod * 1000 * 60)) + 1) * savePeriod * 1000 * 60;
                        sp.edit().putLong("main_splash_start_time", splashStartTime).apply();
                    }

                    canPlaySplash = true;
                } else {

                    // Moves the anchor to the first boundary strictly after lastTime and saves it
                    // even when nothing is shown. Example: period 720, anchor 08:00, last show
                    // 21:00: 13 h / 12 h = 1, plus 1, giving 08:00 the next day.
                    splashStartTime = splashStartTime + (((lastTime - splashStartTime) / (savePeriod * 1000 * 60)) + 1) * savePeriod * 1000 * 60;

                    Log.v(TAG,"nearest minus last>>>>" + (splashStartTime - lastTime)/60000);

                    sp.edit().putLong("main_splash_start_time", splashStartTime).apply();


                    // Plays only once now has passed that next boundary and at least
                    // mainFirstLimit minutes have gone by since lastTime.
                    if (curTimeMS > splashStartTime && (curTimeMS - lastTime >= mainFirstLimit * 60 * 1000)) {
                        canPlaySplash = true;
                    }
                }
            }
        }

        Log.d(TAG, "isReady: " + canPlaySplash);

        return canPlaySplash;
    }

    //平台广告的显示控制
    public static boolean isReadyPlat(Context context, int showPeriod, long lastShowTime, int splashInterval, int adPlatId) {

        Log.d(TAG, "isReadyPlat: " + showPeriod + ", " + lastShowTime + ", " + splashInterval +" adPlatId:"+adPlatId);

        // Unlike isReady, a showPeriod of 0 blocks the platform ad; otherwise showPeriod acts as
        // the daily cap checked below.
        if (showPeriod == 0) {
            Log.d(TAG, "isReadyPlat: not to show show splash");
            return false;
        }

        boolean isCanShow = false;
        long curTime = System.currentTimeMillis();

        Log.d(TAG, "isReadyPlat: currentTime:" + curTime + " lastTime:" + lastShowTime+" adPlatId"+adPlatId);

        //超过两次广告播放的时间间隔
        if (Math.abs(curTime - lastShowTime) > (splashInterval * 1000 * 60)) {

            // Math.abs lets a clock set backward also pass the interval check; splashInterval is
            // in minutes, and today's count is read only after that check passes.
            int showedTimes = getAdPlatCurrentShowedTimes(context, curTime, adPlatId);
            Log.d(TAG, "isReadyPlat: showedTime:" + showedTimes + " adPlatId:" + adPlatId + " period:" + showPeriod);

            // Example: showPeriod 3 with 2 shows today gives true; with 3 shows it gives false.
            isCanShow = showedTimes < showPeriod;
        }
        return isCanShow;
    }


    /**
     * The key joins the local day string from TimeUtil with "ad_plat_" and the id, so each new day
     * reads a new key and the count starts again at 0.
     */
    public static int getAdPlatCurrentShowedTimes(Context mContext, long time, int adPlatId) {
        //获取sp最新一次保存的数据
        int showedTimes = 0;
        String curDayTime = TimeUtil.getTimeToDay(time);
        SharedPreferences adPlatEveryDayShowTimeConfig = mContext.getSharedPreferences("ad_plat_every_day_show_time_config", Context.MODE_PRIVATE);
        showedTimes = adPlatEveryDayShowTimeConfig.getInt(curDayTime + "ad_plat_" + adPlatId, 0);


        LogUtil.d(TAG, "getAdPlatCurrentShowedTimes time:" + time + " adPlatId:" + adPlatId + " showedTime" + showedTimes+" curDayTime"+curDayTime);
        return showedTimes;
    }

    /**
     * Overwrites today's count with newShowTimes, so the caller supplies the already incremented
     * value.
     */
    public static void setAdPlatCurrentShowTimes(Context mContext, int newShowTimes, int adPlatId) {
        String curDayTime = TimeUtil.getTimeToDay(System.currentTimeMillis());

        SharedPreferences adPlatEveryDayShowTimeConfig = mContext.getSharedPreferences("ad_plat_every_day_show_time_config", Context.MODE_PRIVATE);

        //设置广告平台展示次数
        adPlatEveryDayShowTimeConfig.edit().putInt(curDayTime + "ad_plat_" + adPlatId, newShowTimes).apply();


        //清理缓存文件。只保留当天的数据
        Calendar calendar = Calendar.getInstance();// 日历对象
        // Only the previous calendar day's key for this id is removed; keys from earlier days stay
        // in place.
        calendar.add(calendar.DATE, -1);//前一天
        String lastDayTime = TimeUtil.getTimeToDay(calendar.getTimeInMillis());

        adPlatEveryDayShowTimeConfig.edit().remove(lastDayTime + "ad_plat_" + adPlatId).apply();

        LogUtil.d(TAG, "setAdPlatCurrentShowTimes times:" + newShowTimes + " adPlatId:" + adPlatId + " curDayTime" + curDayTime + " lastDayTime:" + lastDayTime);

    }


    public static void setAdPlatLastShowTime(Context mContext, long time, int adPlatId) {
        // Only two platform ids have their own key in "ad_config"; for any other id the time is
        // just logged.
        if (adPlatId == AvdsFactory.LY_FIRST) {
            mContext.getSharedPreferences("ad_config", Context.MODE_PRIVATE).edit().putLong("last_show_main_splash_plat_ly_first_time", time).apply();
        } else if (adPlatId == AvdsFactory.LY_COMMON) {
            mContext.getSharedPreferences("ad_config", Context.MODE_PRIVATE).edit().putLong("last_show_main_splash_plat_ly_common_time", time).apply();
        }
        LogUtil.d(TAG, "setAdPlatLastShowTime times:" + time + " adPlatId:" + adPlatId);


    }

    /**
     * This overload stores the time under one key shared by all platforms.
     */
    public static void setAdPlatLastShowTime(Context mContext, long lastSplashShowTime) {
        mContext.getSharedPreferences("ad_config", Context.MODE_PRIVATE).edit().putLong("last_show_main_splash_time", lastSplashShowTime).apply();
        LogUtil.d(TAG, "setAdPlatLastShowTime time:" + lastSplashShowTime);

    }

}
