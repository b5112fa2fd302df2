/*
 * Runs a rewarded-video flow that unlocks acceleration for one game. showRewardAd checks that the
 * game can play, stores targetPkg, and then either shows a ready ad or, on a user click, calls
 * loadRewardAd. With autoShow, loadRewardAd calls back into showRewardAd once loading finishes.
 * When the ad is dismissed with a valid reward, VipManager marks the package and accelerateGame
 * starts the download tips. State lives in the object's fields, so a later call overwrites what an
 * earlier one set.
 */
package com.galtenor.kxqp.helper

import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.mibelor.na.R
import com.galtenor.kxqp.avds.CallBackForRewarAdAction
import com.galtenor.kxqp.avds.RewardAvd
import com.galtenor.kxqp.avds.reward.RewardAdManager
import com.galtenor.kxqp.avds.reward.RewardStatistic
import com.galtenor.kxqp.gs.util.LoadingHelper
import com.galtenor.kxqp.gs.util.LogUtil2
import com.galtenor.kxqp.info.DataInfo
import com.galtenor.kxqp.support.GameInfoCache
import com.galtenor.kxqp.support.GlobalDownloadSupport
import com.galtenor.kxqp.ui.vip.VipManager
import com.galtenor.kxqp.util.ToastUtil

object AccRewardAdHelper {
    /**
     * Assigned only in loadRewardAd. The toast branches in showRewardAd read it, so loadRewardAd
     * must have run before them.
     */
    private lateinit var mContext: FragmentActivity
    private var rewardAdManager: RewardAdManager? = null
    private var accelerating: Boolean = false
    /**
     * Set only in showRewardAd after canPlay passes. The load callback and the reward handler both
     * read it.
     */
    private lateinit var targetPkg: String

    /**
     * 加载激励视频广告
     * @param condition 0：不实时拉取；1：无缓存，实时拉取；2：缓存失效，实时拉取
     * @param autoShow 加载完成后是否自动展示
     */
    fun loadRewardAd(activity: FragmentActivity, condition: Int, autoShow: Boolean) {
        mContext = activity
        LogUtil2.d(
            "AccRewardAdHelper",
            "begin loadRewardAd, condition=$condition, autoShow=$autoShow"
        )
        // Every call creates a fresh manager and replaces the previous one, so showRewardAd always
        // works with the latest load.
        rewardAdManager = RewardAdManager(RewardStatistic.ENTRY_MAIN)
        val loadingHelper = LoadingHelper.getInstance()
        // Any condition other than 0, 1 or 2 leaves the real-time pull setting at the manager's
        // default.
        when (condition) {
            0 -> rewardAdManager?.setRealTimePull(false)
            1 -> {
                rewardAdManager?.setRealTimePull(true)
                rewardAdManager?.setRealTimePullReason("无缓存")
            }

            2 -> {
                rewardAdManager?.setRealTimePull(true)
                rewardAdManager?.setRealTimePullReason("缓存失效")
            }
        }
        if (autoShow) {
            loadingHelper.show(mContext)
            loadingHelper.setStatus("on_loading")
        }
        rewardAdManager?.loadAd(mContext, object : RewardAdManager.CallBack {
            override fun call(avd: RewardAvd?) {
                Log.d("GameLaunchActivity", "loadRewardAd, ad = $avd, autoShow = $autoShow")
                // Retries with isClicked false, so if no valid ad is ready the retry ends in a
                // toast instead of starting another load.
                if (autoShow) {
                    loadingHelper.dismiss()
                    showRewardAd(mContext, false, targetPkg)
                }
            }
        }, object : CallBackForRewarAdAction {
            override fun onAdDismiss(rewardValid: Boolean, rewardPlat: Int, adId: String) {
                var msg = "onAdDismiss: 激励视频关闭退出 isRewardValid = "
                msg += if (rewardValid) "获得奖励" else "未获得奖励"
                msg += ", adPlat = $rewardPlat"
                msg += ", adId = $adId"
                LogUtil2.d("AccRewardAdHelper", msg)
                // A valid reward marks targetPkg as reward-VIP before starting acceleration. An
                // invalid one only shows a toast.
                if (rewardValid) {
                    accelerating = true
                    with(VipManager.getInstance(mContext)) {
                        this.setRewardAdVip(targetPkg, true)
                        ToastUtil.showToast(mContext, R.string.toast_ad_reward_completed)
                        accelerateGame()
                    }
                } else {
                    accelerating = false
                    ToastUtil.showToast(mContext, R.string.toast_ad_reward_incomplete)
                }
                // The manager is destroyed after every dismissal, whether or not a reward was
                // earned. Showing another ad needs a new loadRewardAd.
                rewardAdManager?.destory()
            }

            override fun onHandle(status: Int, map: Map<String, Any>) {
                LogUtil2.d("AccRewardAdHelper", "onHandle: $status, map: $map")
            }

            override fun onRemember() {
                Log.d("AccRewardAdHelper", "onRemember: ")
            }

            override fun onAdDismiss(code: Int) {}

        })
    }

    fun showRewardAd(activity: FragmentActivity, isClicked: Boolean, gamePkg: String) {
        var gameInfo = GameInfoCache.getOrLoad(activity, gamePkg)
        // An unplayable game gets a toast and its downState reset to 0, and targetPkg stays at its
        // previous value.
        if (!gameInfo.canPlay(activity)) {
            ToastUtil.showToast(activity, activity.resources.getString(R.string.can_not_acc))
            gameInfo.downState = 0
            return
        }
        targetPkg = gamePkg
        val bestSplashAd = rewardAdManager?.getBestSplashAd()
        val bestParallelAdBean = rewardAdManager?.getBestParallelAdBean()
        LogUtil2.d(
            "AccRewardAdHelper",
            "showRewardAd, isClicked=$isClicked, bestSplashAd=$bestSplashAd, bestParallelAdBean=$bestParallelAdBean"
        )
        // A present and valid ad is shown. A present but invalid ad reloads with condition 2 when
        // clicked, otherwise shows a toast. No ad reloads with condition 1 when clicked, otherwise
        // shows a toast.
        if (bestSplashAd != null) {
            if (bestSplashAd.isValid) {
                // Debug-only toast showing the chosen ad's platform, id, tag, strategy type and
                // price.
                if (DataInfo.isShowAdDebugInfo()) {
                    ToastUtil.showToast(
                        activity,
                        "激励视频广告-平台:${bestParallelAdBean?.adPlat}, Id:${bestParallelAdBean?.adId}, tag:${rewardAdManager?.getAdTag()}, ty:${rewardAdManager?.getStrategyType()}, price:${bestParallelAdBean?.price}"
                    )
                }
                rewardAdManager?.showAd(activity)
            } else {
                if (isClicked) {
                    loadRewardAd(activity, 2, true)
                } else {
                    ToastUtil.showToast(mContext, R.string.toast_ad_reward_video_invalid)
                }
            }
        } else {
            if (isClicked) {
                loadRewardAd(activity, 1, true)
            } else {
                ToastUtil.showToast(mContext, R.string.toast_ad_reward_video_failed)
            }
        }
    }

    /**
     * Starts download tips for targetPkg. The callback shows acc_error only when it reports false.
     */
    private fun accelerateGame() {
        LogUtil2.d("AccRewardAdHelper", "accelerateGame.")
        GlobalDownloadSupport.getInstance(mContext).withContext(mContext)
            .startDownloadTips(targetPkg, mContext) {
                if (!it) ToastUtil.showToast(
                    mContext,
                    mContext.resources.getString(R.string.acc_error)
                )
            }
    }
}
