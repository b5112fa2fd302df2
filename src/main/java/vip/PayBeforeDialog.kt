/*
 * Shows a one-time notice before a VIP purchase and remembers, per user id or per device id when
 * there is no user id, whether it was already seen, using a boolean flag in the "sp_configuration"
 * store. Callers ask shouldShowPayBeforeDialog, show the dialog, and set the flag through
 * markPayBeforeDialogShown, because showing the dialog does not set it. Showing reports a display
 * event, and confirming reports a click event before the caller's action runs.
 */
package vip

import account.dialog.UserManager
import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.mibelor.na.R
import com.galtenor.kxqp.gs.util.SpUtils
import app.dialog.ConfirmDialog
import app.info.DeviceInfo
import app.stats3.BiReporter

/**
 * 付费前的提示弹窗
 */
object PayBeforeDialog {

    /**
     * 判断是否需要显示付费前提示弹窗
     * @param context 上下文
     * @return true-需要显示，false-不需要显示
     */
    @JvmStatic
    fun shouldShowPayBeforeDialog(context: Context): Boolean {
        // 获取用户ID，如果没有则使用设备ID
        val userId = UserManager.getUserId(context)
        // A null or blank user id falls back to the device id, so a user id of "42" gives
        // "sp_key_pay_before_dialog_42". The same key is built again in markPayBeforeDialogShown,
        // so both must change together or the flag written there would never be read here.
        val key = if (userId.isNullOrBlank()) {
            val deviceId = DeviceInfo.getDeviceId(context)
            String.format("sp_key_pay_before_dialog_%s", deviceId)
        } else {
            String.format("sp_key_pay_before_dialog_%s", userId)
        }
        
        // 检查是否已经显示过
        val spMain = SpUtils.getInstance2(context, "sp_configuration")
        // A missing key reads as false, so a new user or device gets the dialog.
        val hasShown = spMain.getBoolean(key, false)
        
        return !hasShown
    }

    /**
     * 标记已显示过付费前提示弹窗
     * @param context 上下文
     */
    @JvmStatic
    fun markPayBeforeDialogShown(context: Context) {
        val userId = UserManager.getUserId(context)
        val key = if (userId.isNullOrBlank()) {
            val deviceId = DeviceInfo.getDeviceId(context)
            String.format("sp_key_pay_before_dialog_%s", deviceId)
        } else {
            String.format("sp_key_pay_before_dialog_%s", userId)
        }
        
        // This is the only place the flag is written; showPayBeforeDialog leaves it unset.
        SpUtils.getInstance2(context, "sp_configuration").putBoolean(key, true)
    }

    /**
     * 显示付费前提示弹窗
     * @param mActivity Activity上下文
     * @param runnable 点击"我知道了"后执行的操作
     */
    @JvmStatic
    fun showPayBeforeDialog(mActivity: FragmentActivity, runnable: () -> Unit) {
        // On a finishing activity nothing is shown, and no display event is reported either.
        if (mActivity.isFinishing) return
        
        val message = mActivity.getString(R.string.before_buy_vip_info)
        // Only the confirm button is visible, and the dialog closes on confirm or cancel; the
        // caller's runnable runs only on confirm, so closing by cancel skips it.
        ConfirmDialog(mActivity.supportFragmentManager)
            .setMessage(message)
            .setDismissOnCancel(true)
            .setDismissOnConfirm(true)
            .hideCancel()
            .setTitle(mActivity.getString(R.string.title_prop))
            .setConfirmText(mActivity.getString(R.string.i_know))
            .setOnConfirmListener {
                // The click is reported before the caller's action, so it is still sent if that
                // action throws.
                reportButtonClick("付费前提示弹窗", "我知道了按钮")
                runnable.invoke()
            }
            .showDialog()
        
        // 上报弹窗展示事件
        reportDialogShow("付费前提示弹窗")
    }

    /**
     * 上报弹窗数据- 弹窗按钮点击
     * @param dialogName 弹窗名称
     * @param buttonName 按钮名称
     */
    private fun reportButtonClick(dialogName: String, buttonName: String) {
        // Click events carry the dialog name and button name.
        val params = HashMap<String, String>().apply {
            put("dialog_name", dialogName)
            put("button_name", buttonName)
        }
        BiReporter.reportClickEvent(params)
    }
    
    /**
     * 上报弹窗展示事件
     * @param dialogName 弹窗名称
     */
    private fun reportDialogShow(dialogName: String) {
        // Display events carry a fixed dialog type next to the dialog name.
        val params = HashMap<String, String>().apply {
            put("dialog_type", "弹窗")
            put("dialog_name", dialogName)
        }
        BiReporter.reportDialogShow(params)
    }
}
