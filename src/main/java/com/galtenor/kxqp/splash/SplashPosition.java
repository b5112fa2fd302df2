/*
 * Constants for splash ad positions: two key strings and the three position codes that
 * SplashManager maps to log names.
 */
package com.galtenor.kxqp.splash;

/**
 * 开屏广告位置
 *
 */

public class SplashPosition {
    public static final String POSITION = "position";
    public static final String INSERT_POSITION = "interstitial_position";
    public static final int MAIN = 1;
    public static final int APP = 2;
    public static final int SHORTCUT = 3;

}
