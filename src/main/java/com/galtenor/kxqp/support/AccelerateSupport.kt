package com.galtenor.kxqp.support

import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import app.accelerate.AccelerateViewModel
import app.boot.SiYuHelper
import app.download5.GameInfoCache
import app.stats3.BiReporter
import app.util.AppInfoUtils
import app.util.RealNameDialog
import app.util.RealNameVerifier
import com.mibelor.na.R
import com.galtenor.kxqp.action.OpenApp
import com.galtenor.kxqp.gs.util.SpUtils
import com.galtenor.kxqp.gs.util.showRealNameSuccessDialog
import com.galtenor.kxqp.gs.util.showVipExpiredDialog
import com.galtenor.kxqp.ui.data.model.GameInfo
import com.galtenor.kxqp.ui.widget.GameInfoProgressView
import com.galtenor.kxqp.util.ToastUtil
import ui.loading.LoadingDialog
import vip.shouldShowExpiredDialog
import wx.assistant.SiYuEntryManager
import kotlin.math.abs

/**
 * AccelerateSupport
 *
 * Launches a game from the accelerate page, depending on [AccelerateViewModel]:
 *
 *  1. clicks within 500ms of the previous one are filtered
 *
 *  2. if the anti-addiction switch is on, the anti-addiction info is fetched before launching,
 *     and real-name verification is asked for when needed
 *
 *  3. if the anti-addiction info is null, the callback receives false
 */
class AccelerateSupport {

    /**
     * Null until bind and again after unbind; clicks while it is null report false.
     */
    private var activity: FragmentActivity? = null

    private var accViewModel: AccelerateViewModel? = null

    private var packageName: String = ""

    // accelerate result listener
    private var callback: ((Boolean) -> Unit)? = null

    /**
     * Starts at 0, so the first click always passes the 500ms filter.
     */
    private var lastClickTime = 0L

    /**
     * Launches only when both install checks agree; the callback gets whether the launch happened.
     */
    private fun launchApp(info: GameInfo, activity: FragmentActivity,
                          callback: ((Boolean) -> Unit)?) {
        val pkgName = info.packageName
        val installed = AppInfoUtils.isInstalledCompat(activity, pkgName) && info.isInstalled()
        if (installed) {
            OpenApp(pkgName).launch(activity)
        }
        callback?.invoke(installed)
    }

    fun onAccelerateClick() {
        val act = activity ?: run {
            callback?.invoke(false)
            return
        }
        if (act.isFinishing) {
            callback?.invoke(false)
            return
        }
        // abs also drops clicks after the clock moves backwards. With clicks at 1000 and 1400 ms,
        // the second is dropped, and the callback is not invoked.
        if (abs(System.currentTimeMillis() - lastClickTime) <= 500) {
            ToastUtil.showToast(act, act.resources.getString(R.string.click_filter))
            return
        }
        // Only accepted clicks move the window, so dropped clicks never extend it.
        lastClickTime = System.currentTimeMillis()

        // Launches only when the dialog returns 1; any other choice ends without invoking the
        // callback.
        if (shouldShowExpiredDialog(act)) {
            showVipExpiredDialog(act, packageName) {
                if (it == 1) launchGame()
            }
        } else {
            launchGame()
        }
    }

    private fun launchGame() {
        // The dialog can answer after unbind, so a missing activity ends quietly here.
        val act = activity ?: return
        val gameInfo = GameInfoCache.getInfo(act, packageName)
        // if the anti-addiction switch is on, fetch the anti-addiction info first;
        // the game is launched from its observer
        val antiAddictionEnable = SpUtils.getInstance(act, "sp_config")
            .getBoolean("sp_key_anti_addiction_system_switch", false)
        // With the switch on, the callback fires from the anti-addiction observer rather than
        // here.
        if (antiAddictionEnable) {
            accViewModel?.fetchAntiAddictionInfo(gameInfo, act)
        } else {
            launchApp(gameInfo, act, callback)
        }
    }

    fun bind(pkgName: String, activity: FragmentActivity,
             callback: ((Boolean) -> Unit)?): AccelerateSupport {
        // Package and callback are replaced on every bind, even for the same activity, so later
        // clicks use the newest ones.
        packageName = pkgName
        this.callback = callback

        // Observers are already registered for this activity; registering again would run each
        // result twice.
        if (this.activity == activity) return this

        // The ViewModel is activity-scoped, so the real-name dialogs below post into the same
        // LiveData.
        val accVm = ViewModelProvider(activity)[AccelerateViewModel::class.java]
        accViewModel = accVm
        this.activity = activity

        val gameInfo = accVm.getGameInfoLiveData()
        gameInfo.observe(activity) {
            // Any result, even null, ends a loading dialog started by the ID-card upload.
            dismissWaitDialog(activity)

            // report realname verification result
            val params = hashMapOf(
                    "current_page" to "加速页",
                    "content_type" to "实名认证",
                    "current_situation" to "收到服务端回调",
                    "is_succeed" to if (it != null && it.userVerifySuccess) "成功" else "失败")
            it ?: let {
                params["failure_reason"] = "Gameinfo is null"
            }
            if (it != null && !it.userVerifySuccess) {
                params["failure_reason"] = it.userVerifyMsg
            }
            BiReporter.reportSendContent(params)

            if (it != null && it.userVerifySuccess) {
                RealNameDialog.getInstance().dismissDialog()
                Toast.makeText(activity, R.string.real_name_verify_success, Toast.LENGTH_SHORT).show()

                // realname authentication is done: show the success dialog and
                // fetch the anti-addiction info when it is confirmed
                if (SiYuEntryManager.getOrCreate(activity).isEntryVisible("identification") &&
                        SiYuHelper.isEligibleForWeComGroup(activity)) {
                    // With the entry visible and the user eligible, launch follows only when the
                    // choice is 1; without the dialog the anti-addiction info is fetched at once.
                    showRealNameSuccessDialog(activity) { choice ->
                        if (choice == 1) {
                            accVm.fetchAntiAddictionInfo(it, activity)
                        }
                    }
                } else {
                    accVm.fetchAntiAddictionInfo(it, activity)
                }
            } else if (it != null) {
                ToastUtil.showToast(activity, it.userVerifyMsg)
            }
        }

        val antiAddi = accVm.getAntiAddictionLiveData()
        antiAddi.observe(activity) {
            if (it != null) {
                val gameInfo = GameInfoCache.getInfo(activity, it.gameInfo.packageName)
                val optResult = it.result
                // already verified or no verification asked for: launch for adults only
                if ((optResult != 0 && optResult != 2) || it.isVerified) {
                    if (it.age >= 18) {
                        launchApp(gameInfo, activity, this.callback)
                    } else {
                        this.callback?.invoke(false)
                    }
                } else {
                    // to verify user info
                    GameInfoProgressView.accelerating = false
                    if (RealNameVerifier.isIdCardVerifyEnabled()) {
                        RealNameDialog.getInstance().showIdCardDialogWithGame(activity, accVm,
                                "加速页", it.gameInfo, object : RealNameDialog.UploadStateListener {
                            override fun hideLoading() {
                                dismissWaitDialog(activity)
                            }

                            override fun showLoading() {
                                showWaitDialog(activity)
                            }
                        })
                    } else {
                        RealNameDialog.getInstance().showRealNameDialogWithGame(activity, accVm,
                                "加速页", it.gameInfo)
                    }
                }
            } else {
                this.callback?.invoke(false)
            }
        }
        // Unbinding on the bound activity's destroy drops both observers and the references, so a
        // later bind with a new activity registers afresh.
        activity.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY && this@AccelerateSupport.activity == activity) {
                    unbind(activity)
                }
            }

        })
        return this
    }

    private fun showWaitDialog(activity: FragmentActivity) {
        loadingDialog = loadingDialog ?: LoadingDialog(activity)
        loadingDialog?.showWithTitle(activity.getString(R.string.account_please_wait_a_moment))
    }

    private fun dismissWaitDialog(activity: FragmentActivity) {
        loadingDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    fun unbind(activity: FragmentActivity) {
        accViewModel?.getGameInfoLiveData()?.removeObservers(activity)
        accViewModel?.getAntiAddictionLiveData()?.removeObservers(activity)
        // clear reference when activity is destroying
        dismissWaitDialog(activity)
        loadingDialog = null
        this.activity = null
        accViewModel = null
    }

    private var loadingDialog: LoadingDialog? = null
}
