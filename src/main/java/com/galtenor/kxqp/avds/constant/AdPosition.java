package com.galtenor.kxqp.avds.constant;

/**
 *
 * 广告的位置
 *
 */
public class AdPosition {

    //主界面广告
    public static final int MAIN = 1;
    //app大厅广告
    public static final int APP = 2;
    //快捷游戏栏广告
    public static final int SHORTCUT = 3;

    //主界面插屏
    public static final int INSERT_MAIN = 4;
    //首页插屏
    public static final int INSERT_APP = 5;
    //快捷游戏栏插屏
    public static final int INSERT_SHORTCUT = 6;

    //banner广告
    public static final int BANNER = 7;

    //首页插屏广告
    public static final int HOME = 8;
    //首页插屏广告
    public static final int INSERT_HOME = 9;
    //激励视频广告
    public static final int REWARD = 11;
    //其他广告
    public static final int OTHER = 100;
}
