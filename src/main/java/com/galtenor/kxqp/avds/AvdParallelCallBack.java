package com.galtenor.kxqp.avds;

/**
 * Callback that an ad loaded in parallel reports to: every ad state goes through onAdHandle with
 * the action codes of AvdSplashCallBackImp, and the close through onAdDismissed.
 */
public class AvdParallelCallBack extends AvdSplashCallBackImp {
}
