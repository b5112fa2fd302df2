package com.galtenor.kxqp.avds;

/**
 * Callback of a reward video: the common callback plus show, complete and close.
 */
public abstract class AvdRewardCallBack extends AvdCallBack {

    public abstract void onAdShow();

    public abstract void onComplete();

    public abstract void onAdClose();
}
