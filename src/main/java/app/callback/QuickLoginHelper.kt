/*
 * Runs a one-tap phone-number login through the FlyVerify SDK and opens the regular login activity
 * whenever that flow cannot go on. oneButtonLogin stores the context, checks that the callback is
 * ready and shows a loading dialog. It then asks the repository on an IO coroutine whether phone
 * login is enabled, and back on the main thread either falls back or configures the SDK, builds
 * the auth dialog and starts verification. The verify callbacks end each attempt: success passes
 * the tokens to loginFromServer, while cancel, other-login and failure close the auth page
 * themselves. The single shared instance keeps mContext, the dialog and loginInProgress across
 * these steps, and that flag lets only the first callback of an attempt act.
 */
package app.callback

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import cn.fly.verify.CustomUIRegister
import cn.fly.verify.FlyVerify
import cn.fly.verify.VerifyCallback
import cn.fly.verify.common.exception.VerifyException
import cn.fly.verify.datatype.UiSettings
import cn.fly.verify.datatype.VerifyResult

import com.galtenor.user.account.ActivityLogin
import com.galtenor.user.account.R

import account.dialog.ApiConfig
import account.dialog.AppLogger
import account.dialog.DeviceInfo
import account.dialog.UserManager

import app.quicklogin.QuickLoginRepository

import ui.loading.LoadingDialog

import callback.LoginResultHolder

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The constructor is private, so the only instance comes from getInstance.
 */
class QuickLoginHelper private constructor() {
    private val loginService = QuickLoginRepository.getInstance()

    /**
     * Set only by oneButtonLogin, so methods that read it must run after that call;
     * isActivityAlive checks isInitialized for this reason.
     */
    private lateinit var mContext: Context
    private var loadingDialog: LoadingDialog? = null
    /**
     * True from the start of oneButtonLogin until the readiness check fails, the switch is closed,
     * or the first verify callback arrives. While it is true, repeated oneButtonLogin calls return
     * at once.
     */
    private var loginInProgress = false

    /**
     * Must report isReady as true or the flow falls back. It also receives onResult progress
     * reports.
     */
    var callback: ActionCallback? = null

    /**
     * Reports the privacy-policy grant to the SDK when the single instance is created.
     */
    init {
        FlyVerify.submitPolicyGrantResult(true)
    }

    /**
     * 处理其它登录的情况
     */
    private fun fallbackToOtherLogin() {
        // The dialog is dismissed before the login activity starts so it does not stay over the
        // new screen. The reference is then dropped so later dismiss calls do nothing.
        dismissLoadingDialog()
        // 统一启动登录页
        ActivityLogin.launch(mContext)
        clearLoadingDialog()
    }

    private fun clearLoadingDialog() {
        loadingDialog = null
    }

    /** dp 转 px */
    private fun dpToPx(dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().displayMetrics)



    /** 构造“登录解锁更多功能”提示 */
    private fun createUnlockHintView(): View {
        // A 16sp grey label, centered horizontally, that the SDK places in the auth dialog as a
        // custom view.
        return TextView(mContext).apply {
            text = "登录解锁更多功能"
            textSize = 16f
            setTextColor(Color.parseColor("#333333"))
            layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                addRule(RelativeLayout.CENTER_HORIZONTAL)
                // dpToPx uses the system display metrics. For example, 20dp at density 3.0 gives
                // 60f, and toInt makes that 60px.
                topMargin = dpToPx(20f).toInt()
            }
        }
    }

    fun dismissLoadingDialog() {
        // Does nothing when no dialog exists, when it is not showing, or when the context is not a
        // live Activity.
        val dialog = loadingDialog ?: return
        if (dialog.isShowing && isActivityAlive()) {
            dialog.dismiss()
        }
    }

    companion object {

        /**
         * Volatile so that the unlocked first read in getInstance sees a fully published instance.
         */
        @Volatile
        private var instance: QuickLoginHelper? = null


        @JvmStatic
        fun getInstance(): QuickLoginHelper {
            var helper = instance
            if (helper == null) {
                // Double-checked locking: the value is read again inside the lock, so two threads
                // that both saw null still create only one helper.
                synchronized(this) {
                    helper = instance
                    if (helper == null) {
                        helper = createInstance()
                        instance = helper
                    }
                }
            }
            return helper!!
        }


        private fun createInstance(): QuickLoginHelper {
            return QuickLoginHelper()
        }
    }

    fun configureFlyVerify() {
        FlyVerify.setDebugMode(false)
        // Automatic closing of the auth page is turned off here, so every outcome path below calls
        // FlyVerify.finishOAuthPage itself.
        FlyVerify.setTimeOut(5000)
        FlyVerify.autoFinishOAuthPage(false)
    }

    private fun configureAuthUi() {
        // Falls back to the app_name resource when DeviceInfo returns null. The name is put into
        // both agreement titles through String.format.
        val appName = DeviceInfo.getAppName(mContext) ?: mContext.resources.getString(R.string.app_name)
        val privacyProtocolName =
            String.format(mContext.resources.getString(R.string.account_privacy_protocol), appName)
        val serviceProtocolName =
            String.format(mContext.resources.getString(R.string.account_service_protocol), appName)

        // The vertical offsets grow from 60 to 110, 170 and 210, which stacks the number, login
        // button, switch link and agreement text in that order inside the 300x320 dialog.
        val builder: UiSettings.Builder = UiSettings.Builder()
            .setDialogTheme(true)                        // 弹窗模式
            .setDialogWidth(300)                         // 宽度
            .setDialogHeight(320)                        // 高度
            .setBackgroundImgId(R.drawable.bg_corner16_white_solid) // 自定义弹窗背景图 id
            .setDialogMaskBackgroundClickClose(true)     // 点击空白处关闭
            .setNavCloseImgHidden(true)
            .setLogoHidden(true)
            .setSloganHidden(true)
            .setNumberBold(true)
            .setNumberSizeId(R.dimen.fly_verify_text_size_l)
            .setNumberColorId(R.color.account_color_333333)
            .setNumberOffsetY(60)
            .setLoginBtnTextId("本机号码一键登录")
            .setLoginBtnTextBold(true)
            .setLoginBtnTextSize(R.dimen.fly_verify_text_size_s)
            .setLoginBtnTextColorId(R.color.fly_verify_text_color_common_white)
            .setLoginBtnImgId(R.drawable.bg_corner24_main_solid)
            .setLoginBtnOffsetY(110)
            .setLoginBtnOffsetX(16)
            .setLoginBtnOffsetRightX(16)
            .setSwitchAccText("其他方式登录")
            .setSwitchAccColorId(R.color.account_color_333333)
            .setSwitchAccTextSize(R.dimen.fly_verify_text_size_s)
            .setSwitchAccOffsetY(170)
            .setSwitchAccTextBold(true)
            // 协议
            .setCheckboxImgId(R.drawable.account_bg_checkbox)  // 协议前的选中按钮的图片id
            .setAgreementTextStart("登录即同意")   // 前缀
            .setAgreementTextEnd("并使用本机号码校验。\r\n未注册手机号验证后将自动注册") // 后缀
            .setAgreementGravityLeft(true)
            .setAgreementBaseTextColorId(R.color.account_color_999999)
            .setAgreementColorId(R.color.account_new_main_color) // 主题色
            .setCusAgreementNameId1(privacyProtocolName)
            .setCusAgreementUrl1("${ApiConfig.wwwBaseUrl}privacy/complete")
            .setCusAgreementNameId2(serviceProtocolName)
            .setCusAgreementUrl2("${ApiConfig.wwwBaseUrl}agreement/")
            .setAgreementCmccText("《中国移动认证服务条款》")
            .setAgreementCuccText("《中国联通认证服务条款》")
            .setAgreementCtccText("《中国电信认证服务条款》")
            .setAgreementOffsetY(210)
            .setAgreementOffsetX(16)
            .setAgreementOffsetRightX(16)

        // The settings and the custom hint view are rebuilt on each attempt, so they always use
        // the current mContext.
        FlyVerify.setUiSettings(builder.build())

        // 自定义控件（“登录解锁更多功能”提示）
        CustomUIRegister.addCustomizedUi(mutableListOf(createUnlockHintView()), null)
    }

    private fun isActivityAlive(): Boolean {
        if (!::mContext.isInitialized) {
            return false
        }
        // Returns false for a non-Activity context such as the application context.
        val activity = mContext as? Activity ?: return false
        return !activity.isFinishing && !activity.isDestroyed
    }

    /**
     * 从后台免密登录
     */
    private fun loginFromServer(
        opToken: String,
        token: String,
        operator: String
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            AppLogger.info("QuickLoginHelper","begin oneLogin")
            // Runs on the IO dispatcher. The result is then handled on the main thread.
            val responseData = loginService.fetchLoginUserInfo(mContext,opToken,token,operator)
            AppLogger.info("QuickLoginHelper","onelogin response: $responseData")

            withContext(Dispatchers.Main) {
                // Non-null data means success: the user is saved and the listener is told with
                // code 3. Otherwise onQuickLoginFailed shows a toast, reports the failure and
                // opens the login activity.
                if (responseData.data != null) {
                    UserManager.getInstance().saveUserInfo(mContext,responseData.data)
                    LoginResultHolder.getListener()?.onLoginSuccess(3)
                } else {
                    // onQuickLoginFailed launches its own main-thread coroutine, so its work runs
                    // after the finishOAuthPage and dismiss calls below.
                    onQuickLoginFailed(true,responseData.msg)
                }
                FlyVerify.finishOAuthPage()
                dismissLoadingDialog()
            }
        }
    }

    /**
     * 快捷登陆失败
     */
    private fun onQuickLoginFailed(isFromServer:Boolean, msg: String) {
        AppLogger.info("QuickLoginHelper", "onQuickLoginFailed: $msg")
        CoroutineScope(Dispatchers.Main).launch {
            // Only a server-side failure shows the toast. SDK failures pass false and skip it.
            if (isFromServer) {
                Toast.makeText(
                    mContext,
                    R.string.account_quick_login_error,
                    Toast.LENGTH_SHORT
                ).show()
            }
            FlyVerify.finishOAuthPage()
            LoginResultHolder.getListener()?.onLoginFailed(3, msg)
            fallbackToOtherLogin()
        }
    }

    /**
     * 一键登陆
     */
    fun oneButtonLogin(context: Context) {
        // Stops a second tap from starting a parallel attempt.
        if (loginInProgress) {
            return
        }
        loginInProgress = true
        this.mContext = context
        AppLogger.info("QuickLoginHelper","begin oneButtonLogin")

        // A null callback counts as not ready. No loading dialog has been created at this point.
        if (callback?.isReady != true) {
            loginInProgress = false
            AppLogger.warn("QuickLoginHelper","has not flow, tryOtherLogin")
            fallbackToOtherLogin()
            return
        }

        // Each attempt gets a new dialog that replaces the previous reference.
        loadingDialog = LoadingDialog(context)
        showLoadingDialog(context)

        CoroutineScope(Dispatchers.IO).launch {
            val isSwitchOpen = loginService.isPhoneLoginOpen(mContext)
            AppLogger.info("QuickLoginHelper","switch: $isSwitchOpen")
            withContext(Dispatchers.Main) {
                // On a closed switch, fallbackToOtherLogin also dismisses the dialog shown above.
                if (!isSwitchOpen) {
                    loginInProgress = false
                    fallbackToOtherLogin()
                } else {
                    configureFlyVerify()
                    configureAuthUi()
                    // The loading dialog stays up behind the auth dialog until a callback
                    // dismisses it.
                    showAuthDialog()
                }
            }
        }

    }

    /**
     * 展示一键登录授权弹窗
     */
    private fun showAuthDialog() {
        AppLogger.info("QuickLoginHelper", "showAuthDialog start")
        // A null flag marks this report as the start, not an outcome.
        callback?.onResult("新一键登录秒验环境检测-token发起", "", null)
        FlyVerify.verify(object : VerifyCallback() {
            override fun onComplete(verifyResult: VerifyResult) {
                // Drops any callback that arrives after the attempt has already ended.
                if (!loginInProgress) {
                    return
                }
                loginInProgress = false

                AppLogger.info("QuickLoginHelper", "showAuthDialog onComplete, operator=${verifyResult.operator}")
                val opToken = verifyResult.opToken
                val token = verifyResult.token
                val operator = verifyResult.operator

                // loginFromServer returns right after launching its coroutine, so onLoginState is
                // reported before the server answers.
                loginFromServer(opToken, token, operator)
                LoginResultHolder.getListener()?.onLoginState(3, "新一键登录秒验环境检测-token", "")
            }

            override fun onUserCanceled() {
                if (!loginInProgress) {
                    return
                }
                loginInProgress = false
                // A cancel closes the page and reports false without opening the login activity.
                FlyVerify.finishOAuthPage()
                dismissLoadingDialog()
                AppLogger.info("QuickLoginHelper", "showAuthDialog onUserCanceled")
                callback?.onResult("新一键登录秒验环境检测-token", "用户取消", false)
            }

            override fun onOtherLogin() {
                if (!loginInProgress) {
                    return
                }
                loginInProgress = false
                AppLogger.info("QuickLoginHelper", "showAuthDialog onOtherLogin")
                FlyVerify.finishOAuthPage()
                // fallbackToOtherLogin runs before the callback is told, so the login activity is
                // already starting when onResult fires.
                fallbackToOtherLogin()
                callback?.onResult("新一键登录秒验环境检测-token", "其他方式登录", false)
            }

            override fun onFailure(e: VerifyException) {
                if (!loginInProgress) {
                    return
                }
                loginInProgress = false
                // The message is built as "code - message" and passed with isFromServer false, so
                // no toast is shown.
                onQuickLoginFailed(false,"${e.code} - ${e.message}")
                LoginResultHolder.getListener()?.onLoginState(3, "新一键登录秒验环境检测-token","${e.code}-${e.message}")
            }
        })
    }

    fun showLoadingDialog(context: Context) {
        // Does nothing when no dialog has been created. The title comes from a string resource.
        loadingDialog?.showWithTitle(context.getString(R.string.account_please_wait_a_moment))
    }
}
