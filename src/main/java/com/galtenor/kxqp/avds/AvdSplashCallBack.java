package com.galtenor.kxqp.avds;

/**
 * Callback of a splash ad: the common callback plus the close of the splash.
 */
public abstract class AvdSplashCallBack extends AvdCallBack {

    /**
     * 广告关闭
     */
    public abstract void onAdDismissed();

    /**
     * 广告关闭
     *
     * @param type 1:点击关闭 2:自动跳转关闭 0:其他关闭
     */
    public abstract void onAdDismissed(int type);
}
