/*
 * Drives the watch-a-video-for-acceleration-time panel of a FragmentActivity: it binds the
 * progress grid, the duration text and the VIP views, and lets the user load and play a rewarded
 * video ad. When the ad reports a reward, the transaction id is saved to SharedPreferences and
 * reported to the server on an IO thread. Reports that fail are retried with growing delays, up to
 * eight attempts. A saved transaction that was never confirmed is reported again the next time
 * setupViews runs. Progress comes from FreeSpeedConfig.watchVideoProgress, whose updates refresh
 * the grid, the watch button and a countdown that rewrites the remaining-time text. Click handlers
 * and the observer exist only after setupViews, and release stops the ad, the countdown and any
 * pending retry.
 */
package app.boot

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.accelerate.ui.AccelerateDurationPopup
import app.accelerate.ui.ClickGuard
import app.download5.GameInfoCache
import app.log.Logger
import app.stats3.BiReporter
import app.util.DisplayUtils
import app.util.FreeSpeedConfig
import app.util.TextHighlighter
import account.dialog.UserManager
import com.galtenor.kxqp.avds.AvdSplashCallBackImp
import com.mibelor.na.R
import com.galtenor.kxqp.avds.CallBackForRewarAdAction
import com.galtenor.kxqp.avds.RewardAvd
import com.galtenor.kxqp.avds.reward.RewardAdManager
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.util.ProgressDialogHelper
import com.galtenor.kxqp.info.DataInfo
import com.galtenor.kxqp.network.Api
import com.galtenor.kxqp.ui.activity.AccelerateDurationActivity
import com.galtenor.kxqp.ui.activity.GameLaunchActivity
import com.galtenor.kxqp.ui.adapter.WatchVideoAdapter
import com.galtenor.kxqp.ui.data.model.WatchVideoListBean
import com.galtenor.kxqp.ui.vip.VipGoodView
import com.galtenor.kxqp.ui.vip.VipManager
import com.galtenor.kxqp.util.ToastUtil

/**
 * 看视频加速助手
 *
 * 处理：视图配置、观看进度、激励广告加载与展示、时长领取上报、VIP按钮
 */
class WatchVideoHelper(
    private val activity: FragmentActivity,
    private val gamePackageName: String,
    private val darkMode: Boolean
) {

    // ========== 视图引用 ==========
    private val recyclerView: RecyclerView by lazy {
        // Each view below is looked up in the activity on first use, so none may be touched before
        // the activity's content view holds these ids.
        activity.findViewById(R.id.videoRecycler)
    }

    private val tvWatchVideoText: TextView by lazy {
        activity.findViewById(R.id.tv_watch_video_text)
    }

    private val tvExceptGame: TextView by lazy {
        activity.findViewById(R.id.tv_except_game)
    }

    private val tvBuyVipText: TextView by lazy {
        activity.findViewById(R.id.tv_but_vip_text)
    }

    /**
     * Lazy with no locking, so it relies on single-thread access. The first access also copies
     * this helper's package name into the view.
     */
    private val vipGoodView: VipGoodView by lazy(LazyThreadSafetyMode.NONE) {
        activity.findViewById<VipGoodView>(R.id.vipGoodView).apply {
            gamePackageName = this@WatchVideoHelper.gamePackageName
        }
    }

    private val watchVideoText: TextView by lazy {
        activity.findViewById(R.id.watch_video)
    }

    private val tvAccDuration: TextView by lazy {
        activity.findViewById(R.id.tv_acc_duration)
    }

    private val accDurationInfoIcon: ImageView by lazy {
        activity.findViewById(R.id.iv_acc_duration_info)
    }

    private val watchVideoContainer: View by lazy {
        activity.findViewById(R.id.watch_video_container)
    }

    // ========== 核心依赖 ==========
    private val loadingHelper = ProgressDialogHelper.getInstance()
    /**
     * Assigned only in setupViews, after the free-speed early return. The progress observer is
     * registered after this assignment.
     */
    private lateinit var adapter: WatchVideoAdapter
    /**
     * Built in setupViews to re-render the duration text. It is started by the observer or by a
     * pending reward in reportWatch, and stopped in release.
     */
    private var countdownTimer: RepeatingTask? = null

    // ========== 广告相关状态 ==========
    private var rewardAdManager: RewardAdManager? = null
    /**
     * Reset to false on each new load and set true when the ad reports ACTION_AD_SHOW.
     * showRewardAd reuses the cached ad only while it is false.
     */
    private var rewardEarned = false
    /**
     * True while a reported reward is still unconfirmed by the server. It blocks new video clicks
     * and appends the in-progress label to the duration text.
     */
    private var accelerating = false
    /**
     * Ids from the latest reward callback. reportWatch does nothing while lastTransId is empty.
     */
    private var lastTransId = ""
    private var lastAdId = ""
    /**
     * Main-looper handler, created on the first reportWatch call and used to schedule
     * retryRunnable.
     */
    private var handler: Handler? = null
    /**
     * Number of reportWatch attempts for the current ad, reset in showRewardAd. Attempt 8 is the
     * last.
     */
    private var reportRetryCount = 0
    /**
     * Time of the last accepted watch-button click, used for the one-second debounce.
     */
    private var lastClickTime = 0L

    // ========== 其他Popup和回调 ==========
    private var dropdownPopup: AccelerateDurationPopup? = null
    /**
     * Recomputed from every progress update in updateWatchButton.
     */
    private var dailyTaskDone = false
    private var rewardGranted = false
    /**
     * Run from onAdDismiss when the ad closes with a valid reward, if it has been set.
     */
    private var rewardCallback: (() -> Unit)? = null
    private var openVipCallback: (() -> Unit)? = null

    /**
     * 初始化所有视图和依赖
     */
    fun setupViews() {
        // Free-speed packages get none of this panel: no adapter, no observer, no click handlers
        // and no retry of an earlier failed report.
        if (FreeSpeedConfig.isFreeSpeedPkg(gamePackageName)) {
            return
        }
        adapter = WatchVideoAdapter(activity, darkMode)
        // Four columns of watch-progress cells.
        recyclerView.layoutManager = GridLayoutManager(activity, 4)
        recyclerView.adapter = adapter

        // 高亮文案
        TextHighlighter.highlightText(
            tvWatchVideoText,
            activity.getString(R.string.acc_duration),
            Color.parseColor("#6485F9")
        )
        TextHighlighter.highlightText(
            tvBuyVipText,
            activity.getString(R.string.acc_duration),
            Color.parseColor("#E9BA56")
        )

        // Packages that can gain time only through VIP hide the whole video section, and the click
        // handler also rejects them.
        if (FreeSpeedConfig.isOnlyVipSpeedPkg(gamePackageName)) {
            watchVideoContainer.visibility = View.GONE
        }

        // An empty package name shows the not-for-a-game note.
        if (TextUtils.isEmpty(gamePackageName)) {
            tvExceptGame.visibility = View.VISIBLE
        }

        vipGoodView.darkMode = darkMode

        // 初始化倒计时任务
        countdownTimer = RepeatingTask {
            refreshDurationTextView()
        }

        bindClickListeners()

        // 订阅观看进度变化
        FreeSpeedConfig.watchVideoProgress.observe(activity) { bean ->
            if (bean != null) {
                // A non-null update rebuilds the grid, selects the watch_num cell and recomputes
                // the button state.
                Logger.d("WatchVideoHelper", "watch_num=${bean.watch_num}, end_time=${bean.speed_end_time}")
                adapter.setData(bean.watch_video_progress)
                adapter.setSelectedPosition(bean.watch_num)
                updateWatchButton(bean)

                // The countdown runs only while free speed is active. Otherwise the text is
                // computed once for the current totals.
                if (FreeSpeedConfig.isFreeSpeedActive()) {
                    countdownTimer?.start()
                } else {
                    refreshDurationTextView()
                }
            } else {
                // A null update is treated as a server failure, so the host activity is closed
                // after the toast.
                ToastUtil.showToast(activity, R.string.server_error)
                activity.finish()
            }
        }

        // Starts a fresh progress fetch, whose result arrives through the observer above. It then
        // retries, off the main thread, any reward transaction saved earlier.
        FreeSpeedConfig.refreshWatchProgressAsync()
        reportLastFailureAsync(activity)
    }

    private fun bindClickListeners() {
        // The second VIP button may be absent from the layout, hence the safe call. The callback
        // runs before vipGoodView.onBuyClick(3).
        activity.findViewById<TextView>(R.id.open_vip_button2)?.setOnClickListener {
            if (ClickGuard.isFastClick(it)) return@setOnClickListener
            openVipCallback?.invoke()
            vipGoodView.onBuyClick(3)
        }

        watchVideoText.setOnClickListener {
            // A click within 1000 ms of the last accepted one is rejected without updating
            // lastClickTime. For example, with clicks at 0, 600 and 1100 ms, the 600 ms click is
            // dropped and the 1100 ms click is accepted.
            val now = System.currentTimeMillis()
            if (now - lastClickTime < 1000L) {
                ToastUtil.showToast(activity, "点太快了，请稍等~")
                return@setOnClickListener
            }
            lastClickTime = now

            // The guards run in this order: a reward still being confirmed, VIP-only packages,
            // then the daily limit taken from the last progress update.
            if (accelerating) {
                ToastUtil.showToast(activity, "请稍后，时长发放中")
                return@setOnClickListener
            }
            if (FreeSpeedConfig.isOnlyVipSpeedPkg(gamePackageName)) {
                ToastUtil.showToast(activity, "此游戏仅能开通VIP获取加速时长")
                return@setOnClickListener
            }
            if (dailyTaskDone) {
                ToastUtil.showToast(activity, "今日任务已完成，明日再来")
                return@setOnClickListener
            }

            // The entry label depends on the host activity's type and is an empty string for any
            // other activity.
            val entry = when (activity) {
                is GameLaunchActivity -> "加速引导页_解锁视频加速_按钮"
                is AccelerateDurationActivity -> "游戏加速时长页"
                else -> ""
            }
            showRewardAd(true, entry)
        }

        accDurationInfoIcon.setOnClickListener {
            showAccDurationPopup()
        }
    }

    /**
     * 设置是否获得激励视频奖励
     */
    fun setRewardGranted(granted: Boolean) {
        this.rewardGranted = granted
    }

    /**
     * 判断是否已获得激励视频奖励（广告看完）
     */
    fun isRewardGranted(): Boolean = rewardGranted

    /**
     * 判断是否已完成每日任务
     */
    fun isDailyTaskDone(): Boolean = dailyTaskDone

    /**
     * 设置打开VIP支付的回调
     */
    fun setOpenVipCallback(callback: (() -> Unit)?) {
        this.openVipCallback = callback
    }

    // ========== 广告相关完整实现 ==========

    /**
     * 加载奖励广告
     * @param condition 0默认 1无缓存 2缓存失效，需要实时拉取
     * @param needShowAd 是否需要立即显示
     * @param entry 入口参数
     */
    fun loadRewardAd(condition: Int, needShowAd: Boolean, entry: String) {
        // Any previous manager is destroyed first, so only one ad load is alive at a time, and
        // rewardEarned is cleared for the new ad.
        Logger.d("WatchVideoHelper", "begin loadRewardAd, condition=$condition, autoShow=$needShowAd")
        rewardAdManager?.destory()
        val manager = RewardAdManager(entry)
        rewardAdManager = manager
        rewardEarned = false

        // Condition 0 uses cached ads, while 1 and 2 force a real-time pull tagged with the
        // reason. Any other value leaves the manager's default pull setting.
        when (condition) {
            0 -> manager.setRealTimePull(false)
            1 -> {
                manager.setRealTimePull(true)
                rewardAdManager?.setRealTimePullReason("无缓存")
            }
            2 -> {
                manager.setRealTimePull(true)
                rewardAdManager?.setRealTimePullReason("缓存失效")
            }
        }

        // With auto-show, a loading dialog covers the wait. The global active flag stays raised
        // unless showRewardAd lowers it after the load.
        if (needShowAd) {
            loadingHelper.setContext(activity)
            loadingHelper.show("on_loading")
            rewardAdActive = true
        }

        // The current user id is pushed into DataInfo before the load starts.
        DataInfo.setUserId(UserManager.getUserId(activity))

        // The load result goes to RewardLoadCallback, and playback events go to the anonymous
        // listener below.
        rewardAdManager?.loadAd(
            activity,
            2,
            RewardLoadCallback(needShowAd, this, entry),
            object : CallBackForRewarAdAction {
                override fun onAdDismiss(code: Int) {
                }

                override fun onAdDismiss(isRewardValid: Boolean, plat: Int, adId: String) {
                    Logger.d(
                        "WatchVideoHelper",
                        "onAdDismiss: 激励视频关闭退出 isRewardValid = " +
                            (if (isRewardValid) "获得奖励" else "未获得奖励") +
                            ", adPlat = $plat, adId = $adId"
                    )
                    // A valid reward marks the grant and runs rewardCallback. An incomplete view
                    // clears the grant and tells the user that no reward was earned.
                    if (isRewardValid) {
                        setRewardGranted(true)
                        rewardCallback?.invoke()
                    } else {
                        setRewardGranted(false)
                        ToastUtil.showToast(activity, R.string.toast_ad_reward_incomplete)
                    }
                }

                override fun onHandle(code: Int, map: Map<String, Any>) {
                    // Missing keys default to false, 0 and an empty string.
                    val adReward = map.containsKey("adReward") && map["adReward"] as Boolean
                    val adPlat = if (map.containsKey("adPlat")) map["adPlat"] as Int else 0
                    val adId = if (map.containsKey("adId")) map["adId"] as String? else ""

                    Logger.d("WatchVideoHelper", "onHandle: adReward = $adReward")
                    when (code) {
                        // ACTION_AD_SHOW makes the next button click load a new ad with condition
                        // 1 instead of reusing this one. ACTION_AD_REWARD records the ids and
                        // starts the server report chain.
                        AvdSplashCallBackImp.ACTION_AD_SHOW -> rewardEarned = true
                        AvdSplashCallBackImp.ACTION_AD_REWARD -> {
                            lastTransId = map["transId"]?.toString() ?: ""
                            lastAdId = adId ?: ""
                            // The retry count sent here is the value before reportWatch increments
                            // it, which is 0 for a freshly shown ad.
                            reportAdCallbackResult(lastTransId, lastAdId, gamePackageName, reportRetryCount)
                            reportWatch()
                        }
                    }
                    Logger.d(
                        "WatchVideoHelper",
                        "onHandle: $code, adReward = $adReward, adPlat = $adPlat, adId = $adId" +
                            ", transId = $lastTransId"
                    )
                }

                override fun onRemember() {
                    Logger.d("WatchVideoHelper", "onRemember: ")
                }
            }
        )
    }

    /**
     * 处理activity结果回调
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Forwards activity results to the VIP view's coupon handler.
        vipGoodView.onActivityResultCoupon(requestCode, resultCode, data)
    }

    /**
     * 释放广告、倒计时和重试任务
     */
    fun release() {
        // Removing retryRunnable is a no-op when reportWatch never created the handler.
        rewardAdManager?.destory()
        countdownTimer?.stop()
        handler?.removeCallbacks(retryRunnable)
    }

    fun resumeVipGoodView() {
        vipGoodView.onDetach()
    }

    // ========== 广告实现细节 ==========

    private val retryRunnable = Runnable { reportWatch() }

    /**
     * Confirms the latest reward with the server: it saves the ids, sends the request, then either
     * finishes or schedules another try. An empty transaction id or a count already at 8 ends the
     * call at once.
     */
    private fun reportWatch() {
        Logger.d("WatchVideoHelper", "reportWatch lastTransId=$lastTransId")
        if (TextUtils.isEmpty(lastTransId)) return
        if (reportRetryCount >= 8) return
        if (handler == null) {
            handler = Handler(Looper.getMainLooper())
        }

        // The attempt number is fixed before moving to the IO thread, so the last-attempt checks
        // below use this attempt's number.
        val retryCount = ++reportRetryCount
        ThreadPool.io {
            // Read once when the attempt runs, so saving, the request and every report use the
            // same ids even if a newer reward overwrites the fields meanwhile.
            val snapshotTransId = lastTransId
            val snapshotAdId = lastAdId
            // Saved before the request, so if the process ends mid-attempt, reportLastFailure can
            // still retry this transaction on a later setupViews.
            saveRewardAd(activity, snapshotTransId, snapshotAdId, gamePackageName)
            var exceptionMsg = ""

            try {
                val response = Api.getAppService()
                    .reportWatchAd(snapshotTransId).execute()

                if (response?.isSuccessful() == true) {
                    response.body()?.data()?.let { data ->
                        Logger.d(
                            "WatchVideoHelper",
                            "reportWatch status=${data.watch_ad_key_status}, " +
                                "watch_num=${data.watch_num}"
                        )
                        val watchNum = data.watch_num
                        val speedDuration = FreeSpeedConfig.getWatchVideoDuration(watchNum)

                        // Status 1 means the time was granted: the flag is cleared, progress is
                        // refetched, the saved transaction is dropped and success is reported,
                        // with no further retries.
                        if (data.watch_ad_key_status == 1) {
                            accelerating = false
                            FreeSpeedConfig.refreshWatchProgressAsync()
                            clearSavedAd(activity, snapshotTransId)
                            reportRewardSuccess(
                                true,
                                speedDuration.toString(),
                                watchNum.toString(),
                                snapshotTransId,
                                snapshotAdId,
                                gamePackageName
                            )
                            return@io
                        }

                        // Any other status means the grant is still pending, so the countdown
                        // keeps showing the in-progress label while the chain retries.
                        accelerating = true
                        countdownTimer?.start()

                        // On the eighth attempt, a pending status ends the chain with a failed
                        // report and a toast. It returns before the generic failure report below,
                        // so only one failure is sent.
                        if (retryCount == 8) {
                            accelerating = false
                            reportRewardSuccess(
                                false,
                                (watchNum + 1).toString(),
                                speedDuration.toString(),
                                snapshotTransId,
                                snapshotAdId,
                                gamePackageName
                            )
                            ToastUtil.showToast(activity, "服务器异常，请重新观看")
                            return@io
                        }
                    }
                }
            } catch (e: Exception) {
                // An exception, an unsuccessful response or a missing body all fall through to the
                // last-attempt check or to a delayed retry.
                exceptionMsg = e.toString()
            }

            // 未领取成功：最后一次重试时上报失败，否则延迟重试
            if (retryCount == 8) {
                accelerating = false
                reportRewardFailure(
                    snapshotTransId,
                    snapshotAdId,
                    exceptionMsg,
                    gamePackageName
                )
                ToastUtil.showToast(activity, "服务器异常，请重新观看")
                return@io
            }

            // After attempts 1 to 7 the waits are 1, 2, 3, 5, 5, 5 and 5 seconds, so the eighth
            // attempt starts about 26 seconds after the first plus request times.
            handler?.postDelayed(retryRunnable, getRetryDelay(retryCount))
        }
    }

    // ========== 辅助方法 ==========

    private fun showAccDurationPopup() {
        // The popup is created once and reused. A click while it is showing does nothing.
        if (dropdownPopup == null) {
            dropdownPopup = AccelerateDurationPopup(activity, gamePackageName)
        }
        val popup = dropdownPopup ?: return
        if (!popup.isShowing) {
            popup.showDuration(
                FreeSpeedConfig.watchVideoProgress.value,
                gamePackageName
            )
            // Anchored below the info icon, shifted 220 dp left and 2 dp down.
            popup.showAsDropDown(
                accDurationInfoIcon,
                -DisplayUtils.dpToPxInt(220.0f),
                DisplayUtils.dpToPxInt(2.0f),
                Gravity.TOP or Gravity.START
            )
        }
    }

    /**
     * Called with isClicked true from the button and false from RewardLoadCallback when a load
     * finishes. It first resets the retry state for a new reward, then picks a case from the
     * manager's cached ad and rewardEarned.
     */
    fun showRewardAd(isClicked: Boolean, entry: String) {
        accelerating = false
        reportRetryCount = 0
        val bestAd = rewardAdManager?.bestSplashAd
        val bestParallelAd = rewardAdManager?.bestParallelAdBean
        Logger.d(
            "WatchVideoHelper",
            "showRewardAd, isClicked=$isClicked, bestSplashAd=$bestAd, " +
                "bestParallelAdBean=$bestParallelAd"
        )

        // A click with a cached ad that has not yet shown reloads with condition 2 and auto-shows.
        // A click with no ad, or after the ad has shown, reloads with condition 1 and reports the
        // click. A non-click plays the ad only while it is still valid.
        if (bestAd != null && !rewardEarned) {
            if (isClicked) {
                loadRewardAd(2, true, entry)
            } else if (bestAd.isValid) {
                // In debug mode, a toast shows the chosen platform, id, tag, strategy and price
                // before playback.
                if (DataInfo.isShowAdDebugInfo()) {
                    ToastUtil.showToast(
                        activity,
                        "激励视频广告-平台:${bestParallelAd?.adPlat}, Id:${bestParallelAd?.adId}, " +
                            "tag:${rewardAdManager?.adTag}, ty:${rewardAdManager?.strategyType}, " +
                            "price:${bestParallelAd?.price}"
                    )
                }
                rewardAdManager?.showAd(activity)
                rewardAdActive = true
            } else {
                ToastUtil.showToast(activity, R.string.toast_ad_reward_video_invalid)
                rewardAdActive = false
            }
        } else if (isClicked) {
            loadRewardAd(1, true, entry)
            reportVipButtonClick(
                "${BiReporter.getCurrentPage()}_领取时长按钮",
                "观看激励视频"
            )
        } else {
            // Reached only from a finished load that yielded no ad or an ad already shown.
            ToastUtil.showToast(activity, R.string.toast_ad_reward_video_failed)
            rewardAdActive = false
        }
    }

    @SuppressLint("DefaultLocale")
    private fun refreshDurationTextView() {
        // Remaining VIP time and remaining ad time are each clamped at zero and then summed.
        // VIP-only packages count no ad time.
        val vipEndMs = VipManager.getInstance(activity).getLastHighSpeedExpireTimeStamp()
        val vipLeftMs = maxOf(0L, vipEndMs - System.currentTimeMillis())

        val adLeftMs = if (FreeSpeedConfig.isOnlyVipSpeedPkg(gamePackageName)) {
            0L
        } else {
            maxOf(0L, FreeSpeedConfig.getRemainingFreeSpeedMillis())
        }

        val endMs = vipLeftMs + adLeftMs
        // For example, 90061000 ms splits into 1 day, 1 hour, 1 minute and 1 second. Under a full
        // day, the day field is left out of the format.
        val dayF = endMs / 86400000
        val hourF = (endMs % 86400000) / 3600000
        val minuteF = (endMs % 3600000) / 60000
        val secondF = (endMs % 60000) / 1000

        val timeText = if (dayF > 0) {
            String.format("%d天%02d小时%02d分%02d秒", dayF, hourF, minuteF, secondF)
        } else {
            String.format("%02d小时%02d分%02d秒", hourF, minuteF, secondF)
        }

        val loadingText = if (accelerating) " 时长发放中..." else ""
        // VIP-only packages use the template that also includes the game name from GameInfoCache.
        val text = if (FreeSpeedConfig.isOnlyVipSpeedPkg(gamePackageName)) {
            val cache = GameInfoCache.getGameInfo(activity, gamePackageName)
            activity.getString(R.string.game_acc_duration_text2, cache.name, timeText, loadingText)
        } else {
            activity.getString(R.string.game_acc_duration_text, timeText, loadingText)
        }
        tvAccDuration.text = text
    }

    private fun updateWatchButton(durationBean: WatchVideoListBean?) {
        // A null bean counts as not done. The button is only dimmed, and the click handler
        // enforces the limits.
        dailyTaskDone = durationBean != null && durationBean.cannotWatch()
        if (FreeSpeedConfig.isOnlyVipSpeedPkg(gamePackageName) || dailyTaskDone) {
            watchVideoText.alpha = 0.3f
        } else {
            watchVideoText.alpha = 1.0f
        }
    }

    /**
     * Any attempt number above 3, or below 1, maps to 5000 ms.
     */
    private fun getRetryDelay(retryCount: Int): Long = when (retryCount) {
        1 -> 1000L
        2 -> 2000L
        3 -> 3000L
        else -> 5000L
    }

    // ========== 回调类 ==========

    /**
     * 广告加载回调
     */
    private class RewardLoadCallback(
        private val autoShow: Boolean,
        private val helper: WatchVideoHelper,
        private val entry: String
    ) : RewardAdManager.CallBack {
        /**
         * Only auto-show loads act on the result: the loading dialog is dismissed and showRewardAd
         * decides whether the loaded ad can play. Other loads just log.
         */
        override fun call(bestSplashAd: RewardAvd?) {
            Logger.d(
                "WatchVideoHelper",
                "loadRewardAd, ad = $bestSplashAd, autoShow = $autoShow"
            )
            if (autoShow) {
                helper.loadingHelper.dismiss()
                helper.showRewardAd(false, entry)
            }
        }
    }

    // ========== 伴生对象：统计上报与失败重试 ==========

    companion object {
        // ========== 全局状态 ==========
        private var rewardAdActive = false

        /**
         * Process-wide flag shared by all helpers. It is raised when an ad is loading for display
         * or is shown, and lowered when showing fails; outside code can read and reset it.
         */
        fun setRewardActive(active: Boolean) {
            rewardAdActive = active
        }

        fun getRewardAdActive(): Boolean = rewardAdActive

        /**
         * 异步重试上一个上报失败
         */
        @JvmStatic
        fun reportLastFailureAsync(context: Context) {
            // Runs the synchronous retry on the IO pool, so setupViews does not wait on the
            // network.
            ThreadPool.io {
                reportLastFailure(context)
            }
        }

        /**
         * Each of these three readers returns null when nothing is saved under its key.
         */
        private fun getSavedAd(context: Context): String? {
            return context.applicationContext
                .getSharedPreferences("sp_reward_ad", Context.MODE_PRIVATE)
                .getString("key_ad", null)
        }

        private fun getSavedAdId(context: Context): String? {
            return context.applicationContext
                .getSharedPreferences("sp_reward_ad", Context.MODE_PRIVATE)
                .getString("key_ad_id", null)
        }

        private fun getSavedPackage(context: Context): String? {
            return context.applicationContext
                .getSharedPreferences("sp_reward_ad", Context.MODE_PRIVATE)
                .getString("key_package", null)
        }

        /**
         * The three keys hold one pending transaction at a time, so each save overwrites the
         * previous one.
         */
        private fun saveRewardAd(
            context: Context,
            transId: String,
            adId: String,
            packageName: String
        ) {
            context.applicationContext
                .getSharedPreferences("sp_reward_ad", Context.MODE_PRIVATE)
                .edit()
                .putString("key_package", packageName)
                .putString("key_ad", transId)
                .putString("key_ad_id", adId)
                .apply()
        }

        /**
         * Clears only when the stored id matches, so confirming an older transaction does not
         * erase a newer one saved since.
         */
        private fun clearSavedAd(context: Context, transId: String) {
            val sharedPref = context.applicationContext
                .getSharedPreferences("sp_reward_ad", Context.MODE_PRIVATE)
            val lastAd = sharedPref.getString("key_ad", null)
            if (lastAd == transId) {
                sharedPref.edit()
                    .remove("key_ad")
                    .remove("key_ad_id")
                    .remove("key_package")
                    .apply()
            }
        }

        /**
         * Click event tagged with the current page, sent when a click has to start a fresh ad
         * load.
         */
        private fun reportVipButtonClick(buttonName: String, buttonFunction: String) {
            val page = BiReporter.getCurrentPage()
            val map = HashMap<String, String>()
            map["page_type"] = page
            map["button_name"] = buttonName
            map["button_function"] = buttonFunction
            BiReporter.reportClick(map)
        }

        /**
         * Records that the ad's reward callback arrived, before any server confirmation.
         */
        private fun reportAdCallbackResult(
            transId: String,
            adId: String,
            packageName: String,
            retryCount: Int
        ) {
            val page = BiReporter.getCurrentPage()
            val map = HashMap<String, String?>()
            map["current_page"] = page
            map["game_packagename"] = packageName
            map["trans_id"] = transId
            map["ad_id"] = adId
            map["situation"] = "看广告完成回调"
            map["retry_count"] = retryCount.toString()
            BiReporter.reportGameAcceleration(map)
        }

        /**
         * Fields are filled from the arguments in the order given, and isSuccess picks the status
         * label.
         */
        private fun reportRewardSuccess(
            isSuccess: Boolean,
            hastenDuration: String,
            numberVideo: String,
            transId: String,
            adId: String,
            packageName: String?
        ) {
            val page = BiReporter.getCurrentPage()
            val map = HashMap<String, String?>()
            map["current_page"] = page
            map["game_packagename"] = packageName
            map["trans_id"] = transId
            map["ad_id"] = adId
            map["situation"] = "领取游戏加速时长"
            map["hasten_duration"] = hastenDuration
            map["number_video"] = numberVideo
            map["reward_duration_status"] = if (isSuccess) "领取成功" else "领取失败"
            BiReporter.reportGameAcceleration(map)
        }

        /**
         * The error field is added only when an exception message exists, so an unsuccessful
         * response without an exception reports no error.
         */
        private fun reportRewardFailure(
            transId: String,
            adId: String,
            exceptionMsg: String?,
            packageName: String?
        ) {
            val page = BiReporter.getCurrentPage()
            val map = HashMap<String, String?>()
            map["current_page"] = page
            map["game_packagename"] = packageName
            map["trans_id"] = transId
            map["ad_id"] = adId
            map["situation"] = "领取游戏加速时长"
            map["reward_duration_status"] = "领取失败"
            if (!exceptionMsg.isNullOrEmpty()) {
                map["error"] = exceptionMsg
            }
            BiReporter.reportGameAcceleration(map)
        }

        /**
         * 重试上一个失败（同步）
         */
        @Synchronized
        private fun reportLastFailure(context: Context) {
            // Synchronized on the companion, so overlapping calls cannot report the saved
            // transaction at the same time. It returns early unless both a transaction id and an
            // ad id are saved; the package may be null.
            val transId = getSavedAd(context) ?: return
            val adId = getSavedAdId(context) ?: return
            val packageName = getSavedPackage(context)
            var exceptionMsg = ""

            try {
                val response = Api.getAppService().reportWatchAd(transId).execute()

                if (response?.isSuccessful() == true) {
                    response.body()?.data()?.let { data ->
                        Logger.d(
                            "WatchVideoHelper",
                            "rewardLastFailure status=${data.watch_ad_key_status}, watch_num=${data.watch_num}"
                        )
                        val watchNum = data.watch_num
                        val speedDuration = FreeSpeedConfig.getWatchVideoDuration(watchNum)

                        // Status 1 clears the saved entry after success. Any other status reports
                        // a failure but keeps the entry, so the next call tries again.
                        if (data.watch_ad_key_status == 1) {
                            FreeSpeedConfig.refreshWatchProgressAsync()
                            clearSavedAd(context, transId)
                            reportRewardSuccess(
                                isSuccess = true,
                                speedDuration.toString(),
                                watchNum.toString(),
                                transId,
                                adId,
                                packageName
                            )
                            return
                        } else {
                            reportRewardSuccess(
                                isSuccess = false,
                                (watchNum + 1).toString(),
                                speedDuration.toString(),
                                transId,
                                adId,
                                packageName
                            )
                            return
                        }
                    }
                }
            } catch (e: Exception) {
                exceptionMsg = e.toString()
            }

            // Network errors and unsuccessful responses also keep the saved entry, and the failure
            // is reported with the exception text if there is any.
            reportRewardFailure(transId, adId, exceptionMsg, packageName)
        }
    }
}
