/*
 * Runs the start-game flow for one package: a throttled click, an optional VIP-expiry dialog,
 * then, if the anti-addiction switch in sp_config is on, an anti-addiction request whose result
 * may open real-name dialogs before the installed game is opened. start must be called first: it
 * binds the launcher to an activity, takes the activity-scoped AntiAddictionViewModel and observes
 * its two LiveData, whose emissions go to the companion handlers. The caller gets a single boolean
 * through the callback, though some paths end without calling it. release, also run on ON_DESTROY,
 * unbinds everything, and after it clicks report false.
 */
package com.galtenor.kxqp.support

import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ViewModelProvider
import com.galtenor.kxqp.action.OpenApp
import com.galtenor.kxqp.antiaddiction.AntiAddictionInfo
import com.galtenor.kxqp.antiaddiction.AntiAddictionViewModel
import com.galtenor.kxqp.assistant.SiYuEntryManager
import com.galtenor.kxqp.gs.util.SpUtils
import com.galtenor.kxqp.gs.util.showRealNameLuckyDialogWithCallback
import com.galtenor.kxqp.gs.util.showVipExpiredDialog
import com.galtenor.kxqp.helper.SiYuHelper
import com.galtenor.kxqp.statistics.BiAction
import com.galtenor.kxqp.ui.data.model.GameInfo
import com.galtenor.kxqp.ui.vip.shouldShowExpiredDialog
import com.galtenor.kxqp.util.AppInfoUtils
import com.galtenor.kxqp.util.RealNameDialogHelper
import com.galtenor.kxqp.util.RealNameHelper
import com.galtenor.kxqp.util.ToastUtil
import com.galtenor.user.account.controls.LoadingDialog
import com.mibelor.na.R

class AntiAddictionLauncher {

    /**
     * Null before start and after release; onStartClick and startCheck depend on it.
     */
    private var activity : FragmentActivity? = null
    private var pkgName : String = ""
    /**
     * Replaced on every start. The antiAddictionLiveData observer reads this field at each
     * emission, so the latest callback is used even when the observers are not registered again.
     */
    private var callback : ((launched : Boolean) -> Unit) ? = null
    /**
     * Time of the last accepted click; rejected clicks leave it unchanged.
     */
    private var lastClickTime = 0L

    /**
     * 等待弹窗
     */
    private var accountDialog: LoadingDialog? = null

    /**
     * 防沉迷管理
     */
    private var antiAddictionViewModel : AntiAddictionViewModel?= null

    fun start(
        pkgName: String,
        activity: FragmentActivity,
        callback: ((launched : Boolean) -> Unit)?
    ):AntiAddictionLauncher{
        this.pkgName = pkgName
        this.callback = callback
        // Calling start again with the same activity only swaps pkgName and callback, so the
        // observers are not registered twice.
        if (activity != this.activity) { //同一activity中复用逻辑
            val antiAddictionViewModel = ViewModelProvider(activity)
                .get(AntiAddictionViewModel::class.java)
            this.antiAddictionViewModel = antiAddictionViewModel
            this.activity = activity

            // 防沉迷
            antiAddictionViewModel.gameInfoLiveData.observe(activity) { gameInfo ->
                onGameInfoLoaded(this, activity, antiAddictionViewModel, gameInfo)
            }
            antiAddictionViewModel.antiAddictionLiveData.observe(activity) { antiAddictionInfo->
                onAntiAddictionInfo(activity,antiAddictionViewModel,this,this.callback,antiAddictionInfo)
            }
            // The check lets an older activity be destroyed without clearing a newer binding.
            activity.lifecycle.addObserver(LifecycleEventObserver{ _ , event ->
                if(event == Lifecycle.Event.ON_DESTROY && this@AntiAddictionLauncher.activity == activity) release(activity)
            })
        }
        return this
    }

    /**
     * The dialog is created once and reused on later shows until release drops it.
     */
    private fun showWaitDialog(activity: FragmentActivity) {
        if (accountDialog == null) {
            accountDialog = LoadingDialog(activity)
        }
        accountDialog?.show(activity.getString(R.string.account_please_wait_a_moment))
    }

    private fun dismissWaitDialog(activity: FragmentActivity) {
        if (accountDialog != null && accountDialog!!.isShowing) {
            accountDialog?.dismiss()
        }
    }

    /**
     * These static handlers get the launcher and activity as parameters instead of capturing them.
     */
    private companion object{

        private fun onGameInfoLoaded(
            launcher: AntiAddictionLauncher,
            activity: FragmentActivity,
            viewModel: AntiAddictionViewModel,
            info : GameInfo?,
        ){
            // Any server result, success or failure, ends the wait dialog that was shown after
            // onCommit.
            launcher.dismissWaitDialog(activity)
            // BI统计：实名认证服务端回调结果
            val extra = HashMap<String, String>().apply {
                this["current_page"] = "加速页"
                this["content_type"] = "实名认证"
                this["current_situation"] = "收到服务端回调"
                // let, not ?.let, also runs on null, so a null info gives the failure value
                // together with the null-info reason.
                this["is_succeed"] = info?.userVerifySuccess.let {
                    if(it == true) "成功" else "失败"
                }
                if (info == null) {
                    this["failure_reason"] = "Gameinfo is null"
                } else if (!info.userVerifySuccess) {
                    this["failure_reason"] = info.userVerifyMsg
                }
            }
            BiAction.reportSendContent(extra)

            if (info?.userVerifySuccess == true) {
                RealNameDialogHelper.getInstance().dismiss()
                Toast.makeText(activity, R.string.real_name_verify_success, Toast.LENGTH_SHORT).show()
                // The lucky dialog needs both checks. A result of 1 requests anti-addiction info
                // again, which leads back to onAntiAddictionInfo; without the dialog it is
                // requested at once.
                if (SiYuEntryManager.getInstance(activity).isEntryEnabled("identification")){
                    if (SiYuHelper.isEnabled(activity)){
                        showRealNameLuckyDialogWithCallback(activity) { result ->
                            if (result == 1){
                                viewModel.requestAntiAddictionInfo(info, activity)
                            }
                        }
                    } else {
                        viewModel.requestAntiAddictionInfo(info, activity)
                    }
                } else {
                    viewModel.requestAntiAddictionInfo(info, activity)
                }
            } else {
                // A failed result shows the server message. A null info shows nothing, and neither
                // path calls the callback.
                info?.let { ToastUtil.showToast(activity, it.userVerifyMsg) }
            }
        }

        private fun onAntiAddictionInfo(
            activity: FragmentActivity,
            accViewModel: AntiAddictionViewModel,
            launcher: AntiAddictionLauncher,
            callback : ((launched : Boolean) -> Unit)?,
            info: AntiAddictionInfo?,
        ) {
            // 防沉迷
            if (info != null) {
                // Looks up the game by the package carried in the anti-addiction result, not by
                // pkgName.
                val gameInfo = GameInfoCache.getOrLoad(activity, info.gameInfo.packageName)
                // Goes to the age check when result is neither 0 nor 2, or when the user is
                // verified. For example, result 1 unverified with age 20 launches the game, age 17
                // reports false, and result 2 unverified opens a dialog.
                if ((info.result != 0 && info.result != 2) || info.isVerified) {
                    // 后台开关关闭或已做实名认证
                    if (info.age >= 18) {
                        // 成年直接走启动游戏流程
                        launcher.launchGame(gameInfo, activity, callback)
                    } else {
                        callback?.invoke(false)
                    }
                } else if (RealNameHelper.isIdCardVerifyEnabled()) {
                    //未做实名认证，展示弹窗，触发实名认证流程
                    RealNameDialogHelper.getInstance().showAntiAddictionDialog(
                        activity,
                        accViewModel,
                        "加速页",
                        info.gameInfo,
                        object : RealNameDialogHelper.AuthCallback {
                            override fun onCommit() {
                                launcher.showWaitDialog(activity)
                            }

                            override fun onUploadFailed() {
                                launcher.dismissWaitDialog(activity)
                            }
                        }
                    )
                } else {
                    // This dialog gets no callbacks, so no wait dialog is shown on this path.
                    RealNameDialogHelper.getInstance().showRealNameDialog(
                        activity,
                        accViewModel,
                        "加速页",
                        info.gameInfo
                    )
                }
            } else {
                callback?.invoke(false)
            }
        }
    }



    /**
     * 开始启动游戏
     */
    fun onStartClick() {
        // With no bound activity, the elvis branch reports false.
        activity?.let { fragmentActivity ->
            if(fragmentActivity.isFinishing) {
                callback?.invoke(false)
                return
            }

            val curTime = System.currentTimeMillis()
            // abs also catches a clock that moved backwards. For example, clicks at 1000 ms and
            // 1400 ms differ by 400, so the second only shows a toast; a click at 1600 ms passes,
            // because it is measured from 1000.
            if (Math.abs(curTime - lastClickTime) <= 500) {
                ToastUtil.showToast(
                    fragmentActivity,
                    fragmentActivity.resources.getString(R.string.click_filter)
                )
                return
            }
            lastClickTime = System.currentTimeMillis()

            if (fragmentActivity.shouldShowExpiredDialog()) {
                // Only a return of 1 continues; any other result ends the flow without calling the
                // callback.
                fragmentActivity.showVipExpiredDialog { returnCall ->
                    if (returnCall == 1) {
                        startCheck()
                    }
                }
            } else {
                startCheck()
            }
        } ?: callback?.invoke(false)
    }

    private fun startCheck() {
        val activity = activity
        // A launcher released between the click and the dialog result stops here without
        // reporting.
        if(activity == null){
            return
        }

        val gameInfo = GameInfoCache.getOrLoad(activity, this.pkgName)
        // 防沉迷（如果开关开启）
        val isEnabled = SpUtils.getInstance(activity, "sp_config")
            .getBoolean("sp_key_anti_addiction_system_switch", false)
        // With the switch on, the result comes back through antiAddictionLiveData to
        // onAntiAddictionInfo. If the view model has been cleared, nothing happens.
        if (isEnabled) {
            antiAddictionViewModel?.requestAntiAddictionInfo(gameInfo, activity)
        } else {
            // 防沉迷开关关闭，直接启动游戏
            launchGame(gameInfo, activity, callback)
        }
    }

    /**
     * 启动游戏
     */
    private fun launchGame(
        gameInfo: GameInfo,
        activity: FragmentActivity,
        callback: ((launched : Boolean) -> Unit)?
    ) {
        // launched is true only when the package is installed on the device and the GameInfo also
        // says it is installed; the callback gets the result either way.
        var launched = false
        if (AppInfoUtils.isInstalled(activity, gameInfo.packageName)
            && gameInfo.isInstalled()
        ) {
            OpenApp(gameInfo.packageName).launch(activity)
            launched = true
        }

        callback?.invoke(launched)
    }

    /**
     * removeObservers drops every observer of these LiveData tied to that activity, not only this
     * launcher's. The cleared fields make later clicks report false.
     */
    fun release(activity: FragmentActivity) {
        antiAddictionViewModel.let {
            it?.gameInfoLiveData?.removeObservers(activity)
            it?.antiAddictionLiveData?.removeObservers(activity)
        }
        this.activity = null
        this.antiAddictionViewModel = null
        this.accountDialog = null
    }

}
