/*
 * Decides whether a MIUI-specific install warning is needed and, as a side effect of that check,
 * shows it as a confirm dialog. isNoticeNotRequired short-circuits on non-MIUI ROMs. Otherwise
 * showInstallNotice checks a stored opt-out flag, the host's foreground state and the shared
 * noticeDialog, then builds one of four messages from developer-mode state and SDK level. One
 * dialog action finishes a GameUpdateActivity host; the other opens developer settings and writes
 * the opt-out flag. Dismissing the dialog clears noticeDialog.
 */
package app.util

import account.dialog.AccountDialogs
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import app.download5.GlobalDownloadSupport
import com.mibelor.na.R
import com.galtenor.kxqp.gs.util.SpUtils
import com.galtenor.kxqp.ui.activity.GameUpdateActivity
import com.galtenor.kxqp.util.ToastUtil

object MiuiInstallNotice {

    /**
     * Non-null while a notice is on screen, which keeps a second dialog from stacking on top of
     * it.
     */
    private var noticeDialog: Dialog? = null

    /**
     * @return true，当前rom不需要显示此提示框
     */
    @JvmStatic
    fun isNoticeNotRequired(context: Context) = !isMiuiRom() || !showInstallNotice(context)

    @SuppressLint("PrivateApi")
    private fun getSystemProperty(propName: String): String? {
        var value: String? = null
        try {
            value = Class.forName("android.os.SystemProperties")
                .getDeclaredMethod("get", String::class.java)
                .invoke(null, propName) as String
        } catch (e: Exception) {
        }
        return value
    }

    fun isMiuiRom (): Boolean {
        var version = getSystemProperty("ro.miui.ui.version.name")
        return !TextUtils.isEmpty(version)
    }

    private fun showInstallNotice (context: Context): Boolean {
        // bindContext is applied before context is read back, so the method uses whatever
        // GlobalDownloadSupport holds after binding.
        val finalContext = GlobalDownloadSupport.getInstanceWithContext(context).apply { bindContext(context) }.context
        val showNoticeAllowed = SpUtils.getInstance(finalContext, "sp_total_info")
            .getBoolean("sp_key_close_miui_notice", true)
        if (!showNoticeAllowed) {
            return false
        }

        //判断当前页面是否在前置
        if (finalContext.isTopActivity()) {
            return true
        }

        if (noticeDialog?.isShowing == true) {
            return true
        }

        //判断是否开启了开发者模式
        val developerEnabled = Settings.Secure.getInt(
            finalContext.contentResolver,
            Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0
        ) != 0
        val title = finalContext.getString(
            R.string.app_install_title
        )
        // There are four messages: developer mode on or off, crossed with SDK_INT at or above
        // S_V2, or below it.
        val message = if (developerEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2) {
                finalContext.getString(
                    R.string.app_installing_miui_forbid_notice_above_android13_with_enabled_developer_debug
                )
            } else {
                finalContext.getString(
                    R.string.app_installing_miui_forbid_notice_with_enabled_developer_debug
                )
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2) {
                finalContext.getString(
                    R.string.app_installing_miui_forbid_notice_above_android13_with_disabled_developer_debug
                )
            } else {
                finalContext.getString(
                    R.string.app_installing_miui_forbid_notice_with_disabled_developer_debug
                )
            }
        }
        noticeDialog = AccountDialogs.showConfirmDialog(
            finalContext,
            title,
            message,
            {
                finishIfActivity(finalContext)
            },
            {
                openDevSettings(developerEnabled, finalContext)
            }
        )
        // Clearing the field on dismiss lets the next check create a fresh dialog.
        noticeDialog?.setOnDismissListener { noticeDialog = null }
        return true
    }

    private fun finishIfActivity(context: Context) {
        // Only a GameUpdateActivity is closed; any other context is left as it is.
        if (context is GameUpdateActivity) {
            context.finish()
        }
    }

    private fun openDevSettings(developerEnabled: Boolean, context: Context) {
        try {
            if (developerEnabled) { // 开发者模式已开启
                context.startActivity(
                    Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS)
                )
            }
            // False is stored even when developer mode is off and no settings screen was opened,
            // so the notice stops appearing either way.
            SpUtils.getInstance(
                context, "sp_total_info"
            ).putBoolean("sp_key_close_miui_notice", false)
        } catch (e: Exception) {
            // If starting settings throws, the flag is set back to true so the notice returns, and
            // a failure toast is shown.
            SpUtils.getInstance(
                context, "sp_total_info"
            ).putBoolean("sp_key_close_miui_notice", true)
            ToastUtil.showToast(
                context, context.getString(
                    R.string.app_installing_miui_failure
                )
            )
        }
    }
}
