/*
 * Receives the result of a reward-ad load. Only when it was created with autoShow set does it hide
 * the activity's loading indicator and show the reward ad.
 */
package com.galtenor.kxqp.ui.activity

import android.util.Log
import com.galtenor.kxqp.avds.RewardAvd
import com.galtenor.kxqp.avds.reward.RewardAdManager

class RewardAdCallback(
    private val autoShow: Boolean,
    private val activity: GameLaunchActivity,
) : RewardAdManager.CallBack {
    override fun call(ad: RewardAvd?) {
        Log.d(
                "GameLaunchActivity",
                "loadRewardAd, ad = $ad, autoShow = $autoShow"
            )
        if (autoShow) {
            activity.loadingHelper.dismiss()
            activity.showRewardAd(false)
        }
    }
}
