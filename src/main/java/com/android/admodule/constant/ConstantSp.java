/*
 * Holds compile-time String constants naming an ad config store and the keys for server ad config,
 * a debug flag, a constants table, new-user state, main-page splash timing, per-platform daily
 * show counts and jar versions. Nothing here reads or writes storage.
 */
package com.android.admodule.constant;

/**
 * @Description: sp keys
 */
 public class ConstantSp {
    /**
     * Only this constant has FIlE in its name; the others are KEY, AD or plain names.
     */
    public static final String SP_FIlE_AD_CONFIG = "ad_config";
    public static final String SP_KEY_CONFIG = "server_config";

    public static final String SP_KEY_NEW_AD_CONFIG = "new_ad_server_config";
    /**
     * The value ad_debug is unrelated to the server_config strings above, so changing it does not
     * touch them.
     */
    public static final String SP_KEY_AD_DEBUG_B = "ad_debug";

    //常量表相关的 key
    public static final String SP_KEY_CONSTANT_CONFIG = "new_ad_constant_config";
    //常量表中 新用户相关
    public static final String SP_KEY_IS_NEW_USER_B = "is_new_user";
    //常量表中 设置新用户
    public static final String SP_KEY_SET_NEW_USER_TIME_B = "set_new_user_time";
    public static final String SP_KEY_NEW_USER_FIRST_TIME_LONG = "new_user_first_time";
    //当前主页面开屏广告 上次的投放时间
    public static final String SP_KEY_LAST_SHOW_MAIN_SPLASH_TIME_LONG = "last_show_main_splash_time";
    //当前主页面开屏广告 上次投放的通用的时间
    public static final String SP_KEY_LAST_SHOW_MAIN_SPLASH_PLAT_LY_COMMON_TIME_LONG = "last_show_main_splash_plat_ly_common_time";
    //当前主页面开屏广告 上次投放的分渠道投放的时间
    public static final String SP_KEY_LAST_SHOW_MAIN_SPLASH_PLAT_LY_FIRST_TIME_LONG = "last_show_main_splash_plat_ly_first_time";
    //当前主页面开屏广告 设置开始投放广告的时间
    public static final String SP_KEY_MAIN_START_TIME = "main_splash_start_time";
    //当前主页面开屏广告 控制当前正常几点钟开始开屏广告
    public static final String SP_KEY_MAIN_PERIOD = "splash_main_last_period";
    //当前主页面开屏广告 是否设置过起效时间
    public static final String SP_KEY_MAIN_SET_START_TIME = "is_main_minute_used";


    //每个广告每天的投放次数
    public static final String SP_AD_PLAT_EVERY_DAY_SHOW_TIME_CONFIG = "ad_plat_every_day_show_time_config";
    /**
     * This value and SP_KEY_JAR_VER_INT both end in an underscore, so they read as prefixes that
     * get a suffix appended, not as whole keys.
     */
    public static final String SP_AD_PLAT_EVERY_DAY_SHOW_TIME_KEY = "ad_plat_";
    //jar 的版本号
    public static final String SP_KEY_JAR_VER_INT = "ad_jar_ver_";
}
