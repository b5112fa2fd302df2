package com.galtenor.kxqp.avds;

/**
 * CallBackForAdAction of a reward video: its close tells whether the reward was earned.
 */
public interface CallBackForRewarAdAction extends CallBackForAdAction {

    void onAdDismiss(boolean isRewardValid, int adPlat, String adId);
}
