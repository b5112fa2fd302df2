/*
 * Shows a reward video ad before a game's accelerate download and starts that download once the
 * reward is earned. Calls share state through the object's fields: loadRewardAd sets mContext and
 * replaces adManager, and showRewardAd sets targetPkg. A tap goes to showRewardAd, which shows a
 * cached ad or reloads with a reason code. When autoShow is set, RewardLoadCallback closes the
 * progress dialog and calls showRewardAd again with isClicked false, so the loaded ad plays.
 * RewardActionCallback grants the reward-ad VIP for targetPkg when the ad closes, starts the
 * download, and destroys the manager.
 */
package app.boot

import androidx.fragment.app.FragmentActivity
import account.dialog.UserManager
import app.download5.GameInfoCache
import app.download5.GlobalDownloadSupport
import com.mibelor.na.R
import com.galtenor.kxqp.avds.CallBackForRewarAdAction
import com.galtenor.kxqp.avds.RewardAvd
import com.galtenor.kxqp.avds.reward.RewardAdManager
import com.galtenor.kxqp.gs.util.ProgressDialogHelper
import com.galtenor.kxqp.info.DataInfo
import com.galtenor.kxqp.ui.vip.VipManager
import com.galtenor.kxqp.util.ToastUtil
import log.Logger

/**
 * <pre>
 *     desc   :  加速频道，激励广告加载、显示相关处理。
 * </pre>
 */
object AccelerateRewardAd {

    private const val TAG = "AccRewardAdHelper"

    /**
     * Set only by showRewardAd and read by accelerate and both callbacks, so loading with autoShow
     * true needs showRewardAd to have run first.
     */
    private lateinit var targetPkg: String

    private var rewardEarned: Boolean = false

    /**
     * Replaced by each loadRewardAd call; null until the first load.
     */
    private var adManager: RewardAdManager? = null

    private lateinit var mContext: FragmentActivity

    /**
     * Confirms the download of targetPkg; a false result from the confirm callback shows the
     * acc_error toast.
     */
    private fun accelerate() {
        Logger.d(TAG, "accelerateGame.")
        val downloadSupport = GlobalDownloadSupport.getInstanceWithContext(mContext)
        downloadSupport.bindContext(mContext).confirmDownload(targetPkg, mContext) {
            if (!it) {
                ToastUtil.showToast(mContext, mContext.resources.getString(R.string.acc_error))
            }
        }
    }

    /**
     * Condition 0 keeps real-time pull off, 1 turns it on with the "no cache" reason, 2 with the
     * "cache invalid" reason, and any other value leaves the manager's default. With autoShow
     * true, a progress dialog covers the load.
     */
    fun loadRewardAd(activity: FragmentActivity, condition: Int, autoShow: Boolean) {
        mContext = activity
        Logger.d(TAG, "begin loadRewardAd, condition=$condition, autoShow=$autoShow")
        adManager = RewardAdManager("加速页")
        val progressDialog = ProgressDialogHelper.getInstance()
        when (condition) {
            0 -> adManager?.setRealTimePull(false)
            1 -> {
                adManager?.setRealTimePull(true)
                adManager?.setRealTimePullReason("无缓存")
            }
            2 -> {
                adManager?.setRealTimePull(true)
                adManager?.setRealTimePullReason("缓存失效")
            }
        }
        if (autoShow) {
            progressDialog.setContext(mContext)
            progressDialog.show("on_loading")
        }
        // The user id goes into DataInfo before the load starts.
        DataInfo.setUserId(UserManager.getUserId(mContext))
        adManager?.loadAd(mContext, RewardLoadCallback(autoShow, progressDialog), RewardActionCallback())
    }

    /**
     * 播放已缓存的广告
     */
    fun showRewardAd(activity: FragmentActivity, isClicked: Boolean, gamePkg: String) {
        // Worked case: on the first tap adManager is null, so splashAd is null and isClicked is
        // true, giving loadRewardAd(activity, 1, true). A tap while an ad is cached also reloads,
        // with condition 2. Only the non-click path from the load callback shows the ad.
        val gameInfo = GameInfoCache.getGameInfo(activity, gamePkg)
        if (!gameInfo.canPlay(activity)) {
            ToastUtil.showToast(activity, activity.resources.getString(R.string.can_not_acc))
            gameInfo.setDownState(0)
            return
        }
        targetPkg = gamePkg
        val splashAd = adManager?.bestSplashAd
        val bestParallelAdBean = adManager?.bestParallelAdBean
        Logger.d(TAG, "showRewardAd, isClicked=$isClicked, bestSplashAd=$splashAd, bestParallelAdBean=$bestParallelAdBean")
        if (splashAd != null) {
            if (isClicked) {
                loadRewardAd(activity, 2, true)
            } else {
                if (splashAd.isValid()) {
                    // Platform, id, tag, strategy and price show only when ad debug info is
                    // enabled.
                    if (DataInfo.isShowAdDebugInfo()) {
                        ToastUtil.showToast(activity, "激励视频广告-平台:" + bestParallelAdBean?.adPlat + ", Id:" + bestParallelAdBean?.adId + ", tag:" + adManager?.adTag + ", ty:" + adManager?.strategyType + ", price:" + bestParallelAdBean?.price)
                    }
                    adManager?.showAd(activity)
                } else {
                    ToastUtil.showToast(mContext, R.string.toast_ad_reward_video_invalid)
                }
            }
        } else {
            if (isClicked) {
                loadRewardAd(activity, 1, true)
            } else {
                ToastUtil.showToast(activity, R.string.toast_ad_reward_video_failed)
            }
        }
    }

    /**
     * Only the dismiss overload that carries isRewardValid acts; the other overrides do nothing or
     * only log.
     */
    class RewardActionCallback : CallBackForRewarAdAction {
        override fun onAdDismiss(adPlat: Int) {

        }

        override fun onHandle(op: Int, map: Map<String, Any>) {
            Logger.d(TAG, "onHandle: $op, map: $map")
        }

        override fun onRemember() {

        }

        override fun onAdDismiss(isRewardValid: Boolean, adPlat: Int, adId: String) {
            Logger.d(TAG, "onAdDismiss: 激励视频关闭退出 isRewardValid = " + (if (isRewardValid) "获得奖励" else "未获得奖励") + ", adPlat = " + adPlat + ", adId = " + adId)
            // The VIP flag is keyed by targetPkg and is set before accelerate, so the download
            // starts after the reward is granted.
            if (isRewardValid) {
                rewardEarned = true
                VipManager.getInstance(mContext).setRewardAdVip(targetPkg, true)
                ToastUtil.showToast(mContext, R.string.toast_ad_reward_completed)
                accelerate()
            } else {
                rewardEarned = false
                ToastUtil.showToast(mContext, R.string.toast_ad_reward_incomplete)
            }

            // Runs on every dismissal, rewarded or not.
            adManager?.destory()
        }

    }

    /**
     * The loaded ad argument is ignored. Without autoShow, the load only fills the cache for a
     * later showRewardAd.
     */
    class RewardLoadCallback(val autoShow: Boolean, val progressDialog: ProgressDialogHelper) : RewardAdManager.CallBack {
        override fun call(ad: RewardAvd?) {
            if (autoShow) {
                progressDialog.dismiss()
                showRewardAd(mContext, false, targetPkg)
            }
        }

    }

}
