/*
 * Runs the launch screen that accelerates one game through the VPN and then opens it. onCreate
 * builds the binding, view model, two endless rotation animators and a main-thread handler. Each
 * onResume reloads the banner ad, icons and VIP state, then does one of three things: it restarts
 * after a completed reward ad, shows a stop button for a game that is already in the proxy list,
 * or starts a fresh run. A fresh run posts ProgressTicker from 0 to 100 while the view model
 * fetches a ReginBean; handleRegin checks the bean and starts the VPN, and onVpnStarted sets
 * speeding. At 100 the rotation spins until a repeat sees speeding, then a shrink animation opens
 * the game unless rewardAdShowing says an ad or the VIP page covers the screen.
 */
package com.galtenor.kxqp.ui.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import com.android.admodule.impl.IAdModuleImpl
import account.viewmodel.GameLaunchViewModel
import app.accelerate.ui.ClickGuard
import app.boot.AppAttributionHelper
import app.dialog.ConfirmDialog as ConfirmDialog2
import app.info.DeviceInfo
import app.stats3.GameEventReporter
import app.util.AppInfoUtils
import app.util.ConnectionChecker
import app.util.DeviceUtils
import app.util.GameInfoUtil
import app.util.GameReturnTracker
import app.util.GameTypeHelper
import com.galtenor.kxqp.avds.AvdSplashCallBackImp
import com.github.shadowsocks.bg.LocalProxyProcess
import lanvezo.TimeUtils
import proxy.AccelerationManager
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.mibelor.gspace.databinding.GameLaunchBinding
import com.galtenor.kxqp.avds.CallBackForAdAction
import com.galtenor.kxqp.avds.CallBackForRewarAdAction
import com.galtenor.kxqp.avds.NativeAvd
import com.galtenor.kxqp.avds.banner.BannerAdManager
import com.galtenor.kxqp.avds.reward.RewardAdManager
import com.galtenor.kxqp.avds.reward.RewardStatistic
import com.galtenor.kxqp.feature.ab.isBranchActive
import com.galtenor.kxqp.feature.ab.helper.getEnterGameText
import com.galtenor.kxqp.feature.ab.helper.getLineName
import com.galtenor.kxqp.feature.ab.helper.getOpeningText
import com.galtenor.kxqp.gs.util.LogUtil2
import com.galtenor.kxqp.gs.util.SpUtils
import com.galtenor.kxqp.info.DataInfo
import com.galtenor.kxqp.proxy.netwatch.ReportNetDataService
import com.galtenor.kxqp.service.update.GameUpdateService
import com.galtenor.kxqp.statistics.BiAction
import com.galtenor.kxqp.thread.BackgroundExecutor
import com.galtenor.kxqp.ui.data.model.NetworkConnectionInfo
import com.galtenor.kxqp.ui.data.model.ReginBean
import account.dialog.UserManager
import com.galtenor.kxqp.gs.util.ProgressDialogHelper
import com.galtenor.kxqp.ui.dialog.ConfirmDialog
import com.galtenor.kxqp.ui.dialog.FlowNetworkContent
import com.galtenor.kxqp.ui.interceptor.Interceptor2
import com.galtenor.kxqp.ui.interceptor.RealChain
import app.launch.intercept.AntiDroppingInterceptor
import com.galtenor.kxqp.ui.intercept.launch.dialogs.AppRatingInterceptor
import com.galtenor.kxqp.ui.vip.VipManager
import vip.openVipPurchase
import com.galtenor.kxqp.util.ToastUtil
import com.github.shadowsocks.LaunchActivity
import com.open.netacc.App
import org.json.JSONObject
import java.io.File
import java.util.Random

/**
 * Handles clicks for all of its own buttons in onClick, and relies on targetPackage, canSpeed and
 * the overridden VPN callbacks of LaunchActivity.
 */
class GameLaunchActivity : LaunchActivity(), View.OnClickListener {

    companion object

    /**
     * Null until the first loadRewardAd; each load destroys the previous manager and replaces it,
     * so showRewardAd treats null as no ad being ready.
     */
    private var rewardAdManager: RewardAdManager? = null

    private lateinit var mDataBinding: GameLaunchBinding

    /**
     * Set to this in onCreate; as a lateinit field it throws if read before onCreate.
     */
    lateinit var mContext: GameLaunchActivity

    lateinit var mViewModel: GameLaunchViewModel

    private lateinit var rotation: ObjectAnimator

    private lateinit var rotationAd: ObjectAnimator

    private lateinit var mHandler: Handler

    /**
     * Recomputed on every onResume as account VIP or per-package reward-ad VIP; it picks the tick
     * speed, the texts and whether ad space is shown.
     */
    private var isVip: Boolean = false

    /**
     * Makes loadBannerAd act once per activity instance even though onResume calls it on every
     * resume.
     */
    private var hasLoadedAd: Boolean = false

    /**
     * Once the user closes the banner, or it may not be shown, updateVipUi for non-VIP users keeps
     * the ad views hidden.
     */
    private var adClosed: Boolean = false

    /**
     * True while a reward ad or the VIP page may be covering the screen; the exit animation then
     * skips the automatic game launch, and onResume clears it.
     */
    private var rewardAdShowing: Boolean = false

    /**
     * Set by the reward ad dismissal callback; the next onResume restarts the launch progress, and
     * resetAnimators clears it again.
     */
    private var rewardValid: Boolean = false

    private var bannerAdManager: BannerAdManager? = null

    /**
     * True once the current reward ad has been shown, so showRewardAd loads a new ad instead of
     * showing a used one.
     */
    private var rewardAdHandled: Boolean = false

    /**
     * Makes scheduleLaunch run the interceptor chain at most once per activity instance.
     */
    private var launchStarted: Boolean = false

    /**
     * True until the first onResume completes, so scheduleLaunch never runs during the first
     * resume.
     */
    private var firstResume: Boolean = true

    /**
     * Shared helper; loadRewardAd sets its context to this activity before showing it.
     */
    internal val loadingHelper: ProgressDialogHelper = ProgressDialogHelper.getInstance()

    // Reports the launch again if the user is still on this page after the VPN started
    private val launchTimeoutTask: Runnable = Runnable {
        this.mViewModel.pingNodes(this.mContext, 3, LocalProxyProcess.isRunning(this))
    }

    /**
     * Launch percentage. 0 means idle or reset, 1 to 99 means a run is in progress, 100 means
     * done; onResume uses this range to avoid restarting a run, and icon clicks only act at 0 or
     * 100.
     */
    private var progress: Int = 0

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // The layout must be bound before initViews, because everything after it reads views
        // through mDataBinding.
        this.mDataBinding = DataBindingUtil.setContentView(this, com.mibelor.na.R.layout.activity_game_launch)
        this.mContext = this
        // initViews creates mViewModel, and the observers registered next call into it, so this
        // order must stay.
        initViews()
        initObservers()
        updateButtonVisibility()
    }

    private fun initViews() {
        // Scoped to this activity, so the same view model instance is returned across
        // configuration changes.
        this.mViewModel = ViewModelProvider(this).get(GameLaunchViewModel::class.java)
        this.mViewModel.loadGameInfo(this.mContext, this.targetPackage)
        this.mViewModel.ensureAppIdLoaded(this.mContext, this.targetPackage)

        GameTypeHelper.getInstance().init(this)

        // repeatCount -1 is ValueAnimator.INFINITE, so this rotation only stops through end() in
        // its repeat listener or through cancel(); each turn takes 2 seconds.
        val animator1 = ObjectAnimator.ofFloat(this.mDataBinding.ivAnim, "rotation", 360.0f)
        this.rotation = animator1
        animator1.repeatCount = -1
        this.rotation.duration = 2000L

        // Mirror animator for the ad-layout copy of the icon; it has no listener and follows the
        // main rotation.
        val animator2 = ObjectAnimator.ofFloat(this.mDataBinding.ivAnimAd, "rotation", 360.0f)
        this.rotationAd = animator2
        animator2.repeatCount = -1
        this.rotationAd.duration = 2000L

        this.mDataBinding.tvGameName.text = this.mViewModel.gameInfo.name

        // Built last; it only reacts to message 1 and reschedules itself from there.
        createHandler()
    }

    private fun initObservers() {
        // updateVipUi reads the isVip field, which only onResume recomputes, so this observer
        // redraws with the value cached at the last resume.
        VipManager.getInstance(this).getVipStateLiveData().observe(this) { vipState ->
            LogUtil2.d("GameLaunchActivity", "VipState Observer: $vipState")
            this.updateVipUi()
        }
        // Receives the result of requestReginBean issued by startLaunchProgress.
        this.mViewModel.reginBeanLiveData.observe(this) { bean ->
            this.handleRegin(bean)
        }
        // the view model posts success when the game is not to go through the proxy (its sign check)
        this.mViewModel.successLiveData.observe(this) { show ->
            if (!show) {
                return@observe
            }
            val dialog = FlowNetworkContent()
            dialog.setButtonConfig(SignFailedCallback(this, this.mContext))
            // FragmentManager refuses to commit a dialog after state is saved, so the dialog is
            // only shown from STARTED on; the failure is reported either way.
            if (this.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                dialog.show(this.supportFragmentManager, "")
            }
            this.mViewModel.reportLaunchFailure("")
            // LiveData redelivers its last value to new observers, for example after rotation;
            // posting false makes that redelivery a no-op.
            this.mViewModel.postSuccess(false)
        }
        this.mViewModel.failureLiveData.observe(this) { failed ->
            if (!failed) {
                return@observe
            }
            val dialog = FlowNetworkContent()
            // Unlike the success path, the restart callback is also handed the dialog itself.
            dialog.setButtonConfig(RestartCallback(dialog, this, this.mContext))
            if (this.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                dialog.show(this.supportFragmentManager, "")
            }
            this.mViewModel.reportLaunchFailure("")
            this.mViewModel.postFailure(false)
        }
    }

    /**
     * When canSpeed is not 1 the plain panels are shown. When it is 1, the reward panels are shown
     * and the first active branch from 1 to 4 sets the options: 1 shows the panel only, 2 adds the
     * reward option, 3 adds the VIP option without a divider, and 4 shows both with the divider.
     * With no active branch it falls back to the plain panels.
     */
    private fun updateButtonVisibility() {
        val level = canSpeed

        if (level != 1) {
            this.mDataBinding.propPanel.visibility = View.VISIBLE
            this.mDataBinding.propPanelReward.visibility = View.GONE
            this.mDataBinding.mainPanel.visibility = View.VISIBLE
            this.mDataBinding.mainPanelReward.visibility = View.GONE
        } else {
            this.mDataBinding.propPanel.visibility = View.GONE
            this.mDataBinding.propPanelReward.visibility = View.VISIBLE
            this.mDataBinding.mainPanel.visibility = View.GONE
            this.mDataBinding.mainPanelReward.visibility = View.VISIBLE

            if (isAdAvailable(1)) {
                this.mDataBinding.rewardPanel.visibility = View.VISIBLE
                this.mDataBinding.rewardOptionView.visibility = View.GONE
                this.mDataBinding.vipOptionView.visibility = View.GONE
                this.mDataBinding.rewardPanelAd.visibility = View.VISIBLE
                this.mDataBinding.rewardOptionViewAd.visibility = View.GONE
                this.mDataBinding.vipOptionViewAd.visibility = View.GONE
            } else if (isAdAvailable(2)) {
                this.mDataBinding.rewardPanel.visibility = View.VISIBLE
                this.mDataBinding.rewardOptionView.visibility = View.VISIBLE
                this.mDataBinding.vipOptionView.visibility = View.GONE
                this.mDataBinding.rewardPanelAd.visibility = View.VISIBLE
                this.mDataBinding.rewardOptionViewAd.visibility = View.VISIBLE
                this.mDataBinding.vipOptionViewAd.visibility = View.GONE
            } else if (isAdAvailable(3)) {
                this.mDataBinding.rewardPanel.visibility = View.VISIBLE
                this.mDataBinding.rewardOptionView.visibility = View.GONE
                this.mDataBinding.vipOptionView.visibility = View.VISIBLE
                this.mDataBinding.optionDivider.visibility = View.GONE
                this.mDataBinding.rewardPanelAd.visibility = View.VISIBLE
                this.mDataBinding.rewardOptionViewAd.visibility = View.GONE
                this.mDataBinding.vipOptionViewAd.visibility = View.VISIBLE
                this.mDataBinding.optionDividerAd.visibility = View.GONE
            } else if (isAdAvailable(4)) {
                this.mDataBinding.rewardPanel.visibility = View.VISIBLE
                this.mDataBinding.rewardOptionView.visibility = View.VISIBLE
                this.mDataBinding.vipOptionView.visibility = View.VISIBLE
                this.mDataBinding.optionDivider.visibility = View.VISIBLE
                this.mDataBinding.rewardPanelAd.visibility = View.VISIBLE
                this.mDataBinding.rewardOptionViewAd.visibility = View.VISIBLE
                this.mDataBinding.vipOptionViewAd.visibility = View.VISIBLE
                this.mDataBinding.optionDividerAd.visibility = View.VISIBLE
            } else {
                this.mDataBinding.propPanel.visibility = View.VISIBLE
                this.mDataBinding.propPanelReward.visibility = View.GONE
                this.mDataBinding.mainPanel.visibility = View.VISIBLE
                this.mDataBinding.mainPanelReward.visibility = View.GONE
            }
        }
    }

    /**
     * Both conditions must hold: the ad module must report 11 as released and the branch must be
     * active; if the ad is not released, every branch is false and the plain panels win.
     */
    private fun isAdAvailable(branch: Int): Boolean {
        return IAdModuleImpl.isAdReleased(this.mContext, 11) && isBranchActive("", branch)
    }

    override fun onResume() {
        LogUtil2.d("GameLaunchActivity", "onResume")
        super.onResume()
        BiAction.setCurrentPage("")

        // Runs before any ad or icon work, so a game uninstalled while the user was away closes
        // the screen at once.
        if (!AppInfoUtils.isInstalledCompat(this.mContext, this.targetPackage)) {
            this.finish()
            return
        }

        val vipMgr = VipManager.getInstance(this)
        val isVipResult = vipMgr.isVip()
        this.isVip = isVipResult || vipMgr.isRewardAdVip(this.targetPackage)

        loadBannerAd()

        loadIcons()

        updateVipUi()

        // Order of cases: a valid reward restarts the run, now with reward VIP set. Otherwise,
        // when idle or finished, a game already in the proxy list gets the stop button and the
        // interceptor chain, and any other game gets a fresh run. With progress between 1 and 99
        // nothing happens and the ticker keeps going.
        if (this.rewardValid) {
            LogUtil2.d("GameLaunchActivity", "isAdRewardValid = ${this.rewardValid}")
            startLaunchProgress()
        } else if (this.progress !in 1..99) {
            if (this.mViewModel.refreshInProxyList()) {
                showStopButton()
                GameReturnTracker.isBackFromGame(GameLaunchActivity::class.java)
                // On the first resume this is a no-op, because firstResume is only cleared below.
                scheduleLaunch()
            } else {
                startLaunchProgress()
            }
        }

        // Cleared only after the branch above, so the first resume never starts the interceptor
        // chain.
        this.firstResume = false
        // Cleared on return from an ad or the VIP page, so a later exit animation may launch the
        // game again.
        this.rewardAdShowing = false
        this.bannerAdManager?.onResume()
    }

    private fun loadIcons() {
        if (!this.isDestroyed) {
            val gameInfo = this.mViewModel.gameInfo

            // Prefers the local icon file when its path is non-empty and the file exists, and
            // falls back to the remote icon otherwise.
            val iconUrl1 = if (!TextUtils.isEmpty(gameInfo.icon_native) && File(gameInfo.icon_native).exists()) {
                gameInfo.icon_native
            } else {
                gameInfo.icon
            }

            // The same image is loaded into both the normal and the ad-layout icon, with the app
            // icon as placeholder and on error.
            val builder1: RequestBuilder<*> = Glide.with(this.mContext).load(iconUrl1)
                .placeholder(com.mibelor.na.R.mipmap.icon)
                .error(com.mibelor.na.R.mipmap.icon)
            builder1.into(this.mDataBinding.ivIcon as ImageView)

            val builder2: RequestBuilder<*> = Glide.with(this.mContext).load(iconUrl1)
                .placeholder(com.mibelor.na.R.mipmap.icon)
                .error(com.mibelor.na.R.mipmap.icon)
            builder2.into(this.mDataBinding.ivIconAd as ImageView)
        }
    }

    private fun scheduleLaunch() {
        if (!this.launchStarted && !this.firstResume) {
            this.launchStarted = true

            // The chain starts at index 0 with the anti-dropping interceptor, then the rating
            // interceptor, and each receives this activity.
            val interceptors: MutableList<Interceptor2<*>> = ArrayList()
            interceptors.add(AntiDroppingInterceptor(this))
            interceptors.add(AppRatingInterceptor(this))

            val chain: Interceptor2.Chain<String> = RealChain(interceptors, 0, this.targetPackage)
            // The chain proceeds on a background thread, not on the main thread.
            BackgroundExecutor.execute { chain.proceed(this@GameLaunchActivity.targetPackage) }
        }
    }

    /**
     * Brings a run back to zero so startLaunchProgress can begin it again.
     */
    private fun resetAnimators() {
        this.progress = 0
        this.rewardValid = false

        this.mDataBinding.animLayout.visibility = View.INVISIBLE
        this.mDataBinding.animLayoutAd.visibility = View.INVISIBLE

        // Animator.cancel() still delivers onAnimationEnd, so listeners are removed first;
        // otherwise cancelling would trigger the exit animation and launch the game.
        this.rotation.removeAllListeners()
        this.rotationAd.removeAllListeners()
        this.rotation.cancel()
        this.rotationAd.cancel()
    }

    fun startLaunchProgress() {
        // Recorded before the network check, so it is set even when the run is aborted.
        App.accelratingPackage = this.targetPackage

        val hasNetwork = ConnectionChecker.isNetworkConnected(this)
        // Without a connection the run cannot fetch a node: it shows a toast, reports a launch
        // failure and closes.
        if (!hasNetwork) {
            Toast.makeText(this.mContext, com.mibelor.na.R.string.no_internet, Toast.LENGTH_SHORT).show()
            this.mViewModel.reportLaunchFailure("")
            this.finish()
            return
        }

        // Resets progress to 0 first, so a second run after a reward ad counts again from the
        // start.
        resetAnimators()
        updateCanSpeedText()

        val delay: Long
        // 100 ticks at 40 ms take about 4 seconds for VIP, against about 5 seconds at 50 ms for
        // others, plus frame timing.
        if (this.isVip) {
            delay = 40L
        } else {
            delay = 50L
        }

        // Posting through the view runs the ticker on the UI thread, and it keeps reposting itself
        // on the same view.
        this.mDataBinding.tvProgress.post(ProgressTicker(delay))

        // The node request runs alongside the ticker, so the VPN may start before or after
        // progress reaches 100.
        this.mViewModel.requestReginBean(this.mContext)
    }

    private fun updateCanSpeedText() {
        // Only VIP users on canSpeed 1 get the tested opening text; all others get the standard
        // first prompt.
        if (this.isVip && canSpeed == 1) {
            this.mDataBinding.tvSpeedProp.text = getOpeningText(this.mContext)
            this.mDataBinding.tvSpeedPropAd.text = getOpeningText(this.mContext)
        } else {
            this.mDataBinding.tvSpeedProp.setText(com.mibelor.na.R.string.speed_prop1)
            this.mDataBinding.tvSpeedPropAd.setText(com.mibelor.na.R.string.speed_prop1)
        }
    }

    private fun handleRegin(bean: ReginBean) {
        val ip = bean.ip
        // A bean without an IP posts failure, which the failure observer turns into the restart
        // dialog.
        if (ip == null || ip.length == 0) {
            this.mViewModel.postFailure(true)
            return
        }

        // Fills the bean in place with device ID, package and game name before the VPN start reads
        // it.
        bean.andid = DeviceInfo.getDeviceId(this.mContext)
        bean.rid = "0"
        bean.pkgName = this.targetPackage
        bean.appName = this.mViewModel.gameInfo.name

        // Stores bean.outInfo in config_url_key before the VPN is started.
        config_url_key = bean.outInfo

        try {
            // JSONObject throws on a null or malformed node string, which lands in the catch
            // below; optInt yields 0 when attr is missing.
            val jsonObject = JSONObject(bean.dlAndLoginNode)
            val attr = jsonObject.optInt("attr")
            if (!this.checkAdbDebug(attr)) {
                // The VPN is not started; the dialog already shown closes the screen when
                // dismissed.
                return
            }
            LogUtil2.d("GameLaunchActivity", "startVpn()")
            // Defined outside this class; when it succeeds, onVpnStarted follows.
            startVpnIfNeeded()
        } catch (e: Exception) {
            ToastUtil.showToast(this.applicationContext, com.mibelor.na.R.string.launch_faild)
            e.printStackTrace()
            this.finish()
        }
    }

    // Returns false when ADB debugging blocks the launch and a dialog has been shown
    private fun checkAdbDebug(attr: Int): Boolean {
        // Built on every call, even when it ends up not shown.
        val dialog = ConfirmDialog2(this.supportFragmentManager)

        // Any dismissal, confirm or cancel, closes the launch screen.
        dialog.setOnDismissListener { this.finish() }

        // Only attr 8 combined with ADB debugging turned on blocks the launch; any other attr
        // passes.
        if (attr == 8 && DeviceUtils.isAdbDebugEnabled(this)) {
            val msg = this.resources.getString(com.mibelor.na.R.string.adb_debug_enable)
            val confirmDialog = dialog.setMessage(msg).setDismissOnCancel(true).setDismissOnConfirm(true)

            val confirmText = this.resources.getString(com.mibelor.na.R.string.close_adb_debug)
            confirmDialog.setConfirmText(confirmText)
                .setOnConfirmListener { DeviceUtils.openDevelopmentSettings(this.mContext) }
                .showDialog()
            return false
        }
        return true
    }

    override fun onVpnStarted() {
        LogUtil2.d("GameLaunchActivity", "launchVpnSuccess, canSpeed=" + canSpeed + ", firstAcc=" + !GameInfoUtil.isOverseaAccelerated(this))

        // Removing before posting keeps a single pending timeout, even if the VPN reports started
        // more than once.
        this.mHandler.removeCallbacks(this.launchTimeoutTask)
        this.mHandler.postDelayed(this.launchTimeoutTask, 20000L)
        // From here on the rotation's repeat listener may end the spin, and icon clicks may launch
        // the game.
        this.mViewModel.speeding = true
        if (canSpeed != 1) {
            this.mDataBinding.tvLaunch.setText(com.mibelor.na.R.string.launching_app)
        } else {
            this.mDataBinding.tvLaunch.text = getEnterGameText(this.mContext, this.isVip)
        }
        this.mDataBinding.tvLaunch.setBackgroundResource(com.mibelor.na.R.color.speed_tv_switch1)
        // The first-acceleration check must come before markOverseaAccelerated below, which would
        // otherwise make it false on the very first run.
        if (!GameInfoUtil.isOverseaAccelerated(this)) {
            AppAttributionHelper.checkPreVipAfterFirstAcc(this)
        }
        if (canSpeed == 1) {
            startService(Intent(this, ReportNetDataService::class.java))
            GameInfoUtil.markOverseaAccelerated(this)
        }
    }

    override fun onVpnSkipped() {
        // The toast appears only when a connection exists; the screen closes in both cases.
        if (ConnectionChecker.isNetworkConnected(this)) {
            Toast.makeText(this, com.mibelor.na.R.string.launch_faild, Toast.LENGTH_SHORT).show()
        }
        this.finish()
    }

    override fun onVpnDenied() {
        Toast.makeText(this, com.mibelor.na.R.string.vpn_permission_canceled, Toast.LENGTH_SHORT).show()
        this.finish()
    }

    /**
     * Called by ProgressTicker at 100. On each 2-second repeat, a spin without speeding keeps
     * turning; once speeding is set, it fills the speed stats and calls end(), whose
     * onAnimationEnd stops the ad rotation and plays the exit animation.
     */
    private fun startRotationAnimations() {
        // The listener stays attached until resetAnimators or showStopButton removes all
        // listeners.
        this.rotation.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationRepeat(animation: Animator) {
                if (this@GameLaunchActivity.mViewModel.speeding) {
                    LogUtil2.d("GameLaunchActivity", "set rotation animation.end()")
                    this@GameLaunchActivity.updateSpeedInfo()
                    animation.end()
                }
            }

            override fun onAnimationEnd(animation: Animator) {
                LogUtil2.d("GameLaunchActivity", "rotation onAnimationEnd")
                this@GameLaunchActivity.rotationAd.end()
                this@GameLaunchActivity.playExitAnimation()
            }
        })
        this.rotation.start()
        this.rotationAd.start()
    }

    /**
     * Shrinks both icon layouts to zero over one second, but only the first set has a listener, so
     * only it decides whether to launch.
     */
    private fun playExitAnimation() {
        val animatorSet1 = AnimatorSet()
        val builder1 = animatorSet1.play(ObjectAnimator.ofFloat(this.mDataBinding.iconLayout, "scaleX", 0.0f))
        builder1.with(ObjectAnimator.ofFloat(this.mDataBinding.iconLayout, "scaleY", 0.0f))
        animatorSet1.setDuration(1000L)

        animatorSet1.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // A screen that is finishing, or covered by a reward ad or the VIP page, does not
                // launch; the entry animation runs in every case.
                if (!this@GameLaunchActivity.isFinishing) {
                    LogUtil2.d("GameLaunchActivity", "launchApp()")
                    if (!this@GameLaunchActivity.rewardAdShowing) {
                        this@GameLaunchActivity.autoLaunchApp()
                        // The 2 passed here distinguishes the automatic launch from the click
                        // launch, which passes 1.
                        this@GameLaunchActivity.mViewModel.pingNodes(this@GameLaunchActivity.mContext, 2)
                    }
                }
                this@GameLaunchActivity.playEntryAnimation()
            }
        })
        animatorSet1.start()

        val animatorSet2 = AnimatorSet()
        val builder2 = animatorSet2.play(ObjectAnimator.ofFloat(this.mDataBinding.iconLayoutAd, "scaleX", 0.0f))
        builder2.with(ObjectAnimator.ofFloat(this.mDataBinding.iconLayoutAd, "scaleY", 0.0f))
        animatorSet2.setDuration(1000L)
        animatorSet2.start()
    }

    /**
     * Scales both icon layouts back to full size with the default animator duration, so the screen
     * is usable after returning from the game.
     */
    private fun playEntryAnimation() {
        val animatorSet1 = AnimatorSet()

        val builder1 = animatorSet1.play(ObjectAnimator.ofFloat(this.mDataBinding.iconLayout, "scaleX", 1.0f))

        builder1.with(ObjectAnimator.ofFloat(this.mDataBinding.iconLayout, "scaleY", 1.0f))

        val animatorSet2 = AnimatorSet()

        val builder2 = animatorSet2.play(ObjectAnimator.ofFloat(this.mDataBinding.iconLayoutAd, "scaleX", 1.0f))

        builder2.with(ObjectAnimator.ofFloat(this.mDataBinding.iconLayoutAd, "scaleY", 1.0f))

        animatorSet1.start()
        animatorSet2.start()
    }

    /**
     * Does nothing until onVpnStarted has set speeding.
     */
    private fun updateSpeedInfo() {
        if (!this.mViewModel.speeding) {
            return
        }
        setNetworkInfo()
        updateSpeedText()
    }

    /**
     * Stats are cached per package in App.networkConnections, so repeated calls and later visits
     * show the same numbers.
     */
    private fun setNetworkInfo() {
        val info = App.networkConnections[this.targetPackage]

        if (info == null) {
            // When nothing is cached, they are drawn at random by line grade.
            val lineGrade = GameInfoUtil.getLineGrade(this, this.targetPackage)
            var lose = 0
            // Grade 2 or 3 gives delay 8 to 17, acceleration 90 to 97 and loss 0; any other grade
            // gives delay 18 to 29, acceleration 80 to 88 and loss 0 or 1. For example, grade 1
            // might show 23, 85 and 1.
            val isVipArea = lineGrade == 3 || lineGrade == 2
            val nextInt = Random().nextInt(2)
            val time: Int
            val accelerate: Int

            if (isVipArea) {
                time = Random(System.currentTimeMillis()).nextInt(10) + 8
                accelerate = Random(System.currentTimeMillis()).nextInt(8) + 90
                this.mDataBinding.tvDelay.text = time.toString()
                this.mDataBinding.tvAccelerate.text = accelerate.toString()
                this.mDataBinding.tvLoss.text = 0.toString()
            } else {
                time = Random(System.currentTimeMillis()).nextInt(12) + 18
                accelerate = Random(System.currentTimeMillis()).nextInt(9) + 80
                this.mDataBinding.tvDelay.text = time.toString()
                this.mDataBinding.tvAccelerate.text = accelerate.toString()
                this.mDataBinding.tvLoss.text = nextInt.toString()
                lose = nextInt
            }

            LogUtil2.d("GameLaunchActivity", "setNetworkInfo, lineGrade=$lineGrade, isVipArea=$isVipArea, time=$time, accelerate=$accelerate, lose=$lose")

            val networkInfo = NetworkConnectionInfo()
            networkInfo.diff = time.toFloat()
            networkInfo.accelerate = accelerate
            networkInfo.lose = lose
            // Cached for later calls; the handler removes the entry when the allowed game time
            // runs out.
            App.networkConnections[this.targetPackage] = networkInfo
        } else {
            this.mDataBinding.tvDelay.text = info.diff.toString()
            this.mDataBinding.tvAccelerate.text = info.accelerate.toString()
            this.mDataBinding.tvLoss.text = info.lose.toString()
        }
    }

    private fun updateSpeedText() {
        // Clears the percentage text once the spin ends, because speed stats replace it.
        this.mDataBinding.tvProgress.text = ""
        this.mDataBinding.tvProgressAd.text = ""

        // VIP on canSpeed 1 shows the line name, non-VIP on canSpeed 1 shows the peak-effect
        // prompt, and everyone else sees the second standard prompt.
        if (this.isVip && canSpeed == 1) {
            this.mDataBinding.tvSpeedProp.text = getLineName(this.mContext, true)
            this.mDataBinding.tvSpeedPropAd.text = getLineName(this.mContext, true)
        } else if (!this.isVip && canSpeed == 1) {
            this.mDataBinding.tvSpeedProp.setText(com.mibelor.na.R.string.better_peak_effect)
            this.mDataBinding.tvSpeedPropAd.setText(com.mibelor.na.R.string.better_peak_effect)
        } else {
            this.mDataBinding.tvSpeedProp.setText(com.mibelor.na.R.string.speed_prop2)
            this.mDataBinding.tvSpeedPropAd.setText(com.mibelor.na.R.string.speed_prop2)
        }
    }

    /**
     * VIP users get no ad space, badges and a personal welcome; others get the ad space and an
     * upgrade prompt. Whenever canSpeed is not 1, the badges and welcome are hidden afterwards,
     * whatever the VIP state.
     */
    private fun updateVipUi() {
        if (this.isVip) {
            this.mDataBinding.adSpace.visibility = View.GONE
            this.mDataBinding.noAdSpace.visibility = View.VISIBLE
            this.mDataBinding.tvVipTip.visibility = View.GONE
            this.mDataBinding.vipBadge.visibility = View.VISIBLE
            this.mDataBinding.vipBadgeAd.visibility = View.VISIBLE
            val userName = UserManager.getInstance().getNickname(this.mContext)
            var name = userName
            // An empty or null nickname falls back to the generic user string.
            if (userName == null || userName.length == 0) {
                name = this.getString(com.mibelor.na.R.string.user)
            }
            val welcomeText = String.format(this.getString(com.mibelor.na.R.string.welcome_launch_game), name)
            this.mDataBinding.tvWelcome.text = welcomeText
            this.mDataBinding.tvWelcomeAd.text = welcomeText
            this.mDataBinding.tvWelcome.setTextColor(this.resources.getColor(com.mibelor.na.R.color.color_acc_brown_btn))
            this.mDataBinding.tvWelcomeAd.setTextColor(this.resources.getColor(com.mibelor.na.R.color.color_acc_brown_btn))
            // Hides the ad views and swaps the reward panels back to the main panel, overriding
            // updateButtonVisibility.
            this.hideAdViews()
        } else {
            this.mDataBinding.adSpace.visibility = View.VISIBLE
            this.mDataBinding.noAdSpace.visibility = View.GONE
            this.mDataBinding.tvVipTip.visibility = View.VISIBLE
            this.mDataBinding.vipBadge.visibility = View.GONE
            this.mDataBinding.vipBadgeAd.visibility = View.GONE
            this.mDataBinding.tvWelcome.setText(com.mibelor.na.R.string.improve_acc_effect)
            this.mDataBinding.tvWelcomeAd.setText(com.mibelor.na.R.string.improve_acc_effect)
            this.mDataBinding.tvWelcome.setTextColor(this.resources.getColor(com.mibelor.na.R.color.speed_tv_switch1))
            this.mDataBinding.tvWelcomeAd.setTextColor(this.resources.getColor(com.mibelor.na.R.color.speed_tv_switch1))
            // A non-VIP screen keeps the ad views visible unless the banner was closed.
            if (this.adClosed) {
                this.hideAdViews()
            }
        }
        if (canSpeed != 1) {
            this.mDataBinding.mainPanel.background = null
            this.mDataBinding.vipBadge.visibility = View.GONE
            this.mDataBinding.vipBadgeAd.visibility = View.GONE
            this.mDataBinding.tvWelcome.visibility = View.GONE
            this.mDataBinding.tvWelcomeAd.visibility = View.GONE
        }
    }

    /**
     * Used when the game is already in the proxy list. Listeners are removed before start, so the
     * spin never ends by itself and the game is never auto-launched; the launch button becomes a
     * stop button behind a confirm dialog.
     */
    private fun showStopButton() {
        // Only fills the stats if speeding is already set.
        updateSpeedInfo()
        this.mDataBinding.animLayout.visibility = View.VISIBLE
        this.mDataBinding.animLayoutAd.visibility = View.VISIBLE

        this.rotation.removeAllListeners()
        this.rotation.start()

        this.rotationAd.removeAllListeners()
        this.rotationAd.start()

        this.mDataBinding.tvLaunch.setBackgroundResource(com.mibelor.na.R.color.speed_tv_switch1)
        this.mDataBinding.tvLaunch.setText(com.mibelor.na.R.string.stop_vpn)

        this.mDataBinding.tvLaunch.setOnClickListener {
            val dialog = ConfirmDialog()
            val callback = StopAccelerateCallback(this, dialog, this.mContext)
            dialog.setText(this.getString(com.mibelor.na.R.string.acc_stop_confirm))
                .setOnConfirm { callback.onPositiveClick() }.setOnCancel { callback.onNegativeClick() }
            dialog.show(this.supportFragmentManager, "")
        }
    }

    private fun loadBannerAd() {
        LogUtil2.d("GameLaunchActivity", "loadAd: hasLoadedAd = ${this.hasLoadedAd},  isVip = ${this.isVip}")
        // hasLoadedAd is set before the load, so a failed load is not retried on a later resume.
        if (this.hasLoadedAd) {
            return
        }
        val canShow = BannerAdManager.canShowAd(this.mContext, 2, this.isVip)
        if (!canShow) {
            // Marks adClosed and hides the views, so updateVipUi keeps them hidden.
            this.closeBannerAd()
            return
        }
        this.bannerAdManager = BannerAdManager()
        this.hasLoadedAd = true
        this.mViewModel.reportAdExposure("")

        this.bannerAdManager?.loadAd(this.mContext,
            object : BannerAdManager.CallBack {
                override fun call(avd: NativeAvd?) {
                    // A null ad counts as a failed fill, and that failure is what gets reported.
                    if (avd != null) {
                        try {
                            this@GameLaunchActivity.bannerAdManager?.showAd()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        this@GameLaunchActivity.mViewModel.reportAdExposure("", "")
                    }
                }
            },
            object : CallBackForAdAction {
                override fun onAdDismiss(adData: Int) {
                    LogUtil2.d("GameLaunchActivity", "onAdDismiss: $adData")
                }

                override fun onHandle(action: Int, map: Map<String, Any>) {
                    LogUtil2.d("GameLaunchActivity", "onAdHandle: action = $action")
                    // Only the show action that carries a view inserts the banner and its close
                    // button.
                    if (action == AvdSplashCallBackImp.ACTION_AD_SHOW && map.containsKey("ad_view")) {
                        val view = map["ad_view"] as View?
                        LogUtil2.d("GameLaunchActivity", "onAdHandle: view = $view, map = $map")
                        if (view != null) {
                            this@GameLaunchActivity.mDataBinding.adContainer.addView(view)
                            this@GameLaunchActivity.mDataBinding.adLayout.visibility = View.VISIBLE
                            this@GameLaunchActivity.mDataBinding.ivCloseAd.visibility = View.VISIBLE

                            // Any?.toString yields the text null for an absent key, so the report
                            // always receives a string.
                            val adPlat = map["adPlat"].toString()
                            val adId = map[""].toString()
                            val adTag = map["tag"].toString()
                            LogUtil2.d("GameLaunchActivity", "" + adPlat + "" + adId + ", tag:$adTag" + "" + this@GameLaunchActivity.bannerAdManager?.strategyType + ", price:" + this@GameLaunchActivity.bannerAdManager?.bestParallelAdBean?.price)
                            // Debug details are toasted only when ad debug info is turned on.
                            if (DataInfo.isShowAdDebugInfo())
                                ToastUtil.showToast(this@GameLaunchActivity.mContext, "" + adPlat + "" + adId + ", tag:$adTag" + "" + this@GameLaunchActivity.bannerAdManager?.strategyType + ", price:" + this@GameLaunchActivity.bannerAdManager?.bestParallelAdBean?.price)
                            this@GameLaunchActivity.mViewModel.reportAdExposure("", "", adPlat, adId)
                        } else
                            this@GameLaunchActivity.mViewModel.reportAdExposure("", "")
                    }
                }

                override fun onRemember() {
                    LogUtil2.d("GameLaunchActivity", "onAdRemember: ")
                }
            })
    }

    /**
     * condition 0 turns real-time pull off, while 1 and 2 turn it on with a reason; other values
     * keep the manager's default. autoShow puts up the loading dialog and sets rewardAdShowing, so
     * a finishing exit animation will not launch the game meanwhile.
     */
    private fun loadRewardAd(condition: Int, autoShow: Boolean) {
        LogUtil2.d("GameLaunchActivity", "begin loadRewardAd, condition=$condition, autoShow=$autoShow")
        // The old manager is destroyed before the new one is made, so only one reward ad is live
        // at a time.
        this.rewardAdManager?.destory()
        this.rewardAdManager = RewardAdManager(RewardStatistic.ENTRY_NAV)
        this.rewardAdHandled = false

        if (condition == 0) {
            this.rewardAdManager?.setRealTimePull(false)
        } else if (condition == 1) {
            this.rewardAdManager?.setRealTimePull(true)
            this.rewardAdManager?.setRealTimePullReason("")
        } else if (condition == 2) {
            this.rewardAdManager?.setRealTimePull(true)
            this.rewardAdManager?.setRealTimePullReason("")
        }
        if (autoShow) {
            this.loadingHelper.setContext(this.mContext)
            this.loadingHelper.show("on_loading")
            rewardAdShowing = true
        }
        this.rewardAdManager?.loadAd(this.mContext,
            RewardAdCallback(autoShow, this),
            object : CallBackForRewarAdAction {
                override fun onAdDismiss(isRewardValid: Boolean, adPlat: Int, adId: String) {
                    Log.d("GameLaunchActivity", "onAdDismiss: 激励视频关闭退出 isRewardValid = ${if (isRewardValid) "" else ""}, adPlat = $adPlat$adId")
                    // A valid reward sets reward VIP for this package, so the next onResume
                    // computes isVip as true and restarts the run through rewardValid.
                    if (isRewardValid) {
                        this@GameLaunchActivity.rewardValid = true
                        VipManager.getInstance(this@GameLaunchActivity.mContext).setRewardAdVip(this@GameLaunchActivity.targetPackage, true)
                        ToastUtil.showToast(this@GameLaunchActivity.mContext, com.mibelor.na.R.string.toast_ad_reward_completed)
                    } else {
                        this@GameLaunchActivity.rewardValid = false
                        ToastUtil.showToast(this@GameLaunchActivity.mContext, com.mibelor.na.R.string.toast_ad_reward_incomplete)
                    }
                }

                override fun onAdDismiss(adData: Int) {
                    TODO("Not yet implemented")
                }

                override fun onHandle(adData: Int, map: Map<String, Any>) {
                    // Missing keys fall back to false, 0 and the empty string.
                    val adReward = if (map.containsKey("adReward")) map["adReward"] as Boolean else false
                    val adPlat = if (map.containsKey("adPlat")) map["adPlat"] as Int else 0
                    val adTag = if (map.containsKey("")) map[""] as String? else ""
                    Log.d("GameLaunchActivity", "onHandle: adReward = $adReward")
                    // After a show the ad counts as used, so the next showRewardAd loads a fresh
                    // one.
                    if (adData == AvdSplashCallBackImp.ACTION_AD_SHOW) {
                        this@GameLaunchActivity.rewardAdHandled = true
                    }
                    Log.d("GameLaunchActivity", "onHandle: $adData, adReward = $adReward, adPlat = $adPlat$adTag")
                }

                override fun onRemember() {
                    Log.d("GameLaunchActivity", "onRemember: ")
                }
            })
    }

    /**
     * isClicked separates a user tap, which may trigger a fresh load with auto show, from a
     * follow-up call, which only toasts the failure and clears rewardAdShowing.
     */
    fun showRewardAd(isClicked: Boolean) {
        val bestSplashAd = this.rewardAdManager?.bestSplashAd
        val bestParallelAdBean = this.rewardAdManager?.bestParallelAdBean
        LogUtil2.d("GameLaunchActivity", "showRewardAd, isClicked=$isClicked, bestSplashAd=$bestSplashAd, bestParallelAdBean=$bestParallelAdBean")

        // For example, a tap before any load finds bestSplashAd null and calls loadRewardAd with
        // condition 1 and auto show.
        if (bestSplashAd == null || this.rewardAdHandled) {
            if (isClicked) {
                this.loadRewardAd(1, true)
            } else {
                ToastUtil.showToast(this.mContext, com.mibelor.na.R.string.toast_ad_reward_video_failed)
                this.rewardAdShowing = false
            }
            return
        }
        // An ad that exists but is no longer valid gets a reload with condition 2 when tapped.
        if (bestSplashAd.isValid()) {
            if (DataInfo.isShowAdDebugInfo()) {
                ToastUtil.showToast(this, "" + bestParallelAdBean?.adPlat + "" + bestParallelAdBean?.adId
                        + ", tag:" + this.rewardAdManager?.adTag + "" + this.rewardAdManager?.strategyType + ", price:" + bestParallelAdBean?.price)
            }
            this.rewardAdManager?.showAd(this)
            this.rewardAdShowing = true
        } else {
            if (isClicked) {
                this.loadRewardAd(2, true)
            } else {
                ToastUtil.showToast(this.mContext, com.mibelor.na.R.string.toast_ad_reward_video_invalid)
                this.rewardAdShowing = false
            }
        }
    }

    override fun onClick(view: View?) {
        // Rapid double taps on the same view are dropped.
        if (view == null || ClickGuard.isFastDoubleClick(view)) {
            return
        }

        val viewId = view.id

        if (viewId == com.mibelor.na.R.id.back) {
            this.finish()
        } else if (viewId == com.mibelor.na.R.id.ic_feedback) {
            this.mViewModel.reportGuideFeedbackClick(this.mContext)
        } else if (viewId == com.mibelor.na.R.id.iv_close_ad) {
            this.closeBannerAd()
        } else if (viewId == com.mibelor.na.R.id.iv_icon || viewId == com.mibelor.na.R.id.iv_icon_ad) {
            if (this.mViewModel.speeding) {
                // Icon taps launch only when no run is counting, that is at 0 or 100.
                if (progress == 0 || progress == 100) {
                    this.clickLaunchApp()
                }
            }
        } else if (viewId == com.mibelor.na.R.id.ll_prop || viewId == com.mibelor.na.R.id.ll_prop_ad) {
            // Outside canSpeed 1 the prop panel ignores taps.
            if (this.canSpeed == 1) {
                this.openVipPage()
            }
        } else if (viewId == com.mibelor.na.R.id.ll_prop_reward_reward || viewId == com.mibelor.na.R.id.ll_prop_reward_reward_ad) {
            this.mViewModel.reportButtonClick("", "")
            this.showRewardAd(true)
        } else if (viewId == com.mibelor.na.R.id.ll_prop_reward_vip || viewId == com.mibelor.na.R.id.ll_prop_reward_vip_ad) {
            this.openVipPage()
        }
    }

    private fun closeBannerAd() {
        // Keeps the banner hidden for the rest of this screen's life, because hasLoadedAd stops
        // any reload.
        this.adClosed = true
        this.bannerAdManager?.closeAd()
        this.hideAdViews()
    }

    private fun hideAdViews() {
        this.mDataBinding.adContainer.removeAllViews()
        this.mDataBinding.adLayout.visibility = View.GONE
        this.mDataBinding.adSpace.visibility = View.GONE
        this.mDataBinding.noAdSpace.visibility = View.VISIBLE
        // For VIP users the main panel replaces the reward panel, since they need no reward
        // option.
        if (this.isVip) {
            this.mDataBinding.mainPanel.visibility = View.VISIBLE
            this.mDataBinding.mainPanelReward.visibility = View.GONE
        }
    }

    private fun openVipPage() {
        this.mViewModel.reportButtonClick("", "")
        openVipPurchase(this.mContext)
        // Marks the screen as covered, so a finishing exit animation will not launch the game
        // while the purchase page is open; onResume clears the mark.
        this.rewardAdShowing = true
    }

    private fun autoLaunchApp() {
        // The game is updated instead of launched only when the stored flag is on, the game needs
        // an update and canSpeed is 1.
        val bUpdate = SpUtils.getInstance(this, "sp_configuration").getBoolean("SP_KEY_CAN_UPDATE_OVERSEAS_GAMES", false)

        val gameInfo = this.mViewModel.gameInfo
        LogUtil2.d("GameLaunchActivity", "autoLaunchApp, canUpdateOverseasGames=$bUpdate, needUpdate=${gameInfo.needUpdate(this)}")

        // The game entry is recorded before either the update or the launch.
        GameReturnTracker.enterGame(this.targetPackage)

        if (bUpdate && gameInfo.needUpdate(this) && this.canSpeed == 1) {
            GameUpdateService.start(this, this.targetPackage)
        } else {
            this.launchTargetApp()
        }
    }

    /**
     * Same decision as autoLaunchApp, but the launch path also reports a launch from acceleration
     * and pings with 1.
     */
    private fun clickLaunchApp() {
        val canUpdateFlag = SpUtils.getInstance(this, "sp_configuration").getBoolean("SP_KEY_CAN_UPDATE_OVERSEAS_GAMES", false)
        val gameInfo = this.mViewModel.gameInfo
        LogUtil2.d("GameLaunchActivity", "clickLaunchApp, canUpdateOverseasGames=$canUpdateFlag, needUpdate=${gameInfo.needUpdate(this)}")

        GameReturnTracker.enterGame(this.targetPackage)

        if (canUpdateFlag && gameInfo.needUpdate(this) && this.canSpeed == 1) {
            GameUpdateService.start(this, this.targetPackage)
        } else {
            this.launchTargetApp()
            GameEventReporter.getInstance(this.mContext).reportLaunchFromAccel(this.targetPackage)

            this.mViewModel.pingNodes(this.mContext, 1)
        }
    }

    /** Takes this game off the VPN core. */
    fun stopVpnAccelerate() {
        // The false flag together with this package is what takes the game off the VPN core.
        AccelerationManager.startService("", this.targetPackage, false)
    }

    private fun createHandler() {
        this.mHandler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                // Compares the per-package available game time, which defaults to 0, with the
                // total VPN connect time. When the connect time is larger, for example 0 against
                // any positive connect time, it clears the cached stats, stops the VPN and closes;
                // otherwise it checks again in 3 minutes.
                if (msg.what == 1) {
                    val timeLeft = SpUtils.getInstance(this@GameLaunchActivity.mContext, "sp_config")
                        .getLong("minor_available_game_time_" + this@GameLaunchActivity.targetPackage, 0L)
                    val vpnConnectTime = TimeUtils.getTotalConnectTime(this@GameLaunchActivity.targetPackage)
                    Log.d("GameLaunchActivity", "handleMessage: lefTime:$timeLeft,vpnConnectTime:$vpnConnectTime")
                    if (vpnConnectTime > timeLeft) {
                        App.networkConnections.remove(this@GameLaunchActivity.targetPackage)
                        this@GameLaunchActivity.stopVpnAccelerate()
                        this@GameLaunchActivity.finish()
                    } else {
                        this@GameLaunchActivity.mHandler.sendEmptyMessageDelayed(1, 180000L)
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // isInitialized guards cover an onCreate that failed before these fields were set.
        if (this::mHandler.isInitialized) {
            // Removes the pending launch timeout and any scheduled time check together.
            this.mHandler.removeCallbacksAndMessages(null)
        }
        if (this::mViewModel.isInitialized) {
            // Game time is uploaded once the view model exists.
            this.mViewModel.uploadGameTime(this.mContext)
        }
        if (this::rotation.isInitialized) {
            this.rotation.cancel()
        }
        if (this::rotationAd.isInitialized) {
            this.rotationAd.cancel()
        }
        this.bannerAdManager?.destory()
        this.rewardAdManager?.destory()
    }

    // Advances the launch progress by one percent per tick until it reaches 100
    private inner class ProgressTicker(private val delayMillis: Long) : Runnable {
        /**
         * Each tick adds one percent to both progress bars and labels and reposts itself; at 50 ms
         * that takes about 5 seconds. Once progress is 100 it stops reposting and starts the
         * rotation, so a ticker started at 100 spins at once.
         */
        override fun run() {
            if (this@GameLaunchActivity.progress < 100) {
                this@GameLaunchActivity.progress = this@GameLaunchActivity.progress + 1
                this@GameLaunchActivity.mDataBinding.tvProgress.text = "${this@GameLaunchActivity.progress}%"
                this@GameLaunchActivity.mDataBinding.progressBar.progress = this@GameLaunchActivity.progress
                this@GameLaunchActivity.mDataBinding.progressBarAd.progress = this@GameLaunchActivity.progress
                this@GameLaunchActivity.mDataBinding.tvProgressAd.text = "${this@GameLaunchActivity.progress}%"
                this@GameLaunchActivity.mDataBinding.tvProgress.postDelayed(this, delayMillis)
            } else {
                this@GameLaunchActivity.startRotationAnimations()
            }
        }
    }

}
