/*
 * Asks the server, through DeviceCheckRepo, whether this device is new, and reports app activation
 * to a report endpoint, keeping both results in the "hello" preferences store.
 * requestNewDeviceCheck and startActivationUpload each return early if their stored flag is
 * already set; otherwise they hand the blocking call to ThreadPool.io, where checkNewDevice or
 * uploadActivation writes the flag on success. The stored new-device state, -1 until a check
 * succeeds, gates checkPreVipAfterFirstAcc, which saves pre-VIP days and raises a pending-dialog
 * flag that showPreVipDialog later shows once and clears. startActivationUpload also checks a
 * shared in-memory isUploading flag so it does not start a second upload while one is running.
 */
package app.boot

import abtest.AbUtil
import account.dialog.UserManager
import android.content.Context
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import app.info.ApkInfo
import app.info.DeviceInfo
import app.repository.DeviceCheckRepo
import app.stats3.BiLoader
import app.stats3.BiReporter
import app.util.DeviceUtils
import app.util.NetworkUtils
import attribution.BdVidHelper
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.util.SpUtils
import com.galtenor.kxqp.gs.util.XorCipher
import com.galtenor.kxqp.gs.util.showGiftDialog
import com.galtenor.kxqp.gs.util.showSomeDayDialog
import com.galtenor.kxqp.network.result.ResultHelper
import logging.Logger
import org.json.JSONObject
import vip.getPreVipDaysOnNewDevice
import vip.savePreVipDays

/**
 * Holds no instance state: every member is in the companion object and is called as
 * AppAttributionHelper.x.
 */
class AppAttributionHelper {

    companion object {
        private const val TAG = "AppAttributionHelper"
        /**
         * One preferences file, read through getInstance2, holds both the new-device state and the
         * activation-uploaded flag.
         */
        private const val SP_BOOT_KEY = "hello"
        private const val SP_BOOT_COLUMN_NEW_DEVICE = "new_device"
        private const val SP_VIP_RELATED = "sp_vip_related"
        /**
         * This pending-dialog flag lives in SP_VIP_RELATED, not the boot file;
         * checkPreVipAfterFirstAcc sets it and showPreVipDialog clears it after showing.
         */
        private const val SP_KEY_PRE_VIP_DIALOG_AFTER_FIRST_ACC = "SP_KEY_PRE_VIP_DIALOG_AFTER_FIRST_ACC"

        /**
         * Kept only in memory, so a restart resets it; it is set in startActivationUpload and
         * cleared at the end of uploadActivation, also after a caught exception.
         */
        private var isUploading = false

        fun isUploading(): Boolean = isUploading

        fun setUploading(uploading: Boolean) {
            isUploading = uploading
        }

        /**检查新设备 */
        fun requestNewDeviceCheck(context: Context) {
            // Any value other than -1 means a check already succeeded; a failed check stores
            // nothing, so the next call tries again.
            if (getNewDeviceState(context) != -1) {
                return
            }
            ThreadPool.io {
                checkNewDevice(context)
            }
        }

        fun checkNewDevice(context: Context) {
            // When the call fails or returns no data nothing is written and the state stays -1.
            val result = DeviceCheckRepo.getInstance().checkDevice(context)
            if (ResultHelper.isSuccessful(result)) {
                result.data?.let {
                    Logger.d(TAG, "checkNewDevice: $it")
                    // The server's isNew value becomes the stored state; 1 is the value
                    // checkPreVipAfterFirstAcc requires.
                    SpUtils.getInstance2(context, SP_BOOT_KEY)
                        .commitInt(SP_BOOT_COLUMN_NEW_DEVICE, it.isNew())

                    // 上报最后一次激活时间
                    val lastActiveDate = it.lastActiveDate
                    // A null or blank date is neither sent to BiLoader nor cached, so any date
                    // saved earlier stays.
                    if (lastActiveDate.isNullOrBlank().not()) {
                        BiLoader.setPublicPresetParam(
                            "last_activation_date",
                            it.lastActiveDate
                        )
                        SpUtils.getInstance(
                            context,
                            "sp_total_info"
                        ).putString(
                            "SP_KEY_LAST_ACTIVATION_DATE_V1",
                            it.lastActiveDate
                        )
                    }

                    // 若为新设备，则上报安装类型
                    if (it.isNew() == 1) {
                        // Sent only when the server's isNew is 1.
                        BiReporter.reportNewUser(hashMapOf<String, Any>().apply {
                            put("install_type", "首装")
                        })
                    }
                }
            }
        }

        /**
         * Only a logged-out user on a device whose stored state is exactly 1 gets pre-VIP days; -1
         * (no check yet) and 0 return here.
         */
        fun checkPreVipAfterFirstAcc(context: Context) {
            if (UserManager.isLoggedIn(context)) {
                return
            }
            // 判断是否为新设备
            if (getNewDeviceState(context) != 1) {
                return
            }
            // Maps groups of AB test "AM" to days: group 1 gives 3, groups 2 or 3 give 1, anything
            // else 0; group 1 is tested first, so it wins if several are effective.
            val preVipDays = if (AbUtil.isAbEffective("AM", 1)) {
                3
            } else if (AbUtil.isAbEffective("AM", 2) || AbUtil.isAbEffective("AM", 3)) {
                1
            } else {
                0
            }
            Logger.d(TAG, "checkPreVipAfterFirstAcc: $preVipDays")
            val spUtils = SpUtils.getInstance(context, SP_VIP_RELATED)
            // Days are saved even when 0, but the dialog flag is raised only for a positive count,
            // so a 0 result never leads to a dialog.
            savePreVipDays(context, preVipDays)
            if (preVipDays > 0) {
                spUtils.commitBoolean(SP_KEY_PRE_VIP_DIALOG_AFTER_FIRST_ACC, true)
            }
        }

        /**
         * A dialog needs both a positive day count and the pending flag raised by
         * checkPreVipAfterFirstAcc.
         */
        fun showPreVipDialog(activity: FragmentActivity) {
            val preVipDays = getPreVipDaysOnNewDevice(activity)
            if (preVipDays <= 0) {
                return
            }
            val spUtils = SpUtils.getInstance(activity, SP_VIP_RELATED)
            val show = spUtils.getBoolean(SP_KEY_PRE_VIP_DIALOG_AFTER_FIRST_ACC, false)
            if (show) {
                // Group 3 of "AM" gets the gift dialog; every other case gets the day-count
                // dialog.
                if (AbUtil.isAbEffective("AM", 3)) {
                    showGiftDialog(activity, preVipDays) {

                    }
                } else {
                    showSomeDayDialog(activity, preVipDays) {

                    }
                }
                // Cleared right after showing, so each raise of the flag shows the dialog once.
                spUtils.commitBoolean(SP_KEY_PRE_VIP_DIALOG_AFTER_FIRST_ACC, false)
            }
        }

        /**
         * Returns -1 until checkNewDevice has stored the server's isNew value.
         */
        fun getNewDeviceState(context: Context): Int {
            return SpUtils.getInstance2(context, SP_BOOT_KEY)
                .getInt(SP_BOOT_COLUMN_NEW_DEVICE, -1)
        }

        /**上报应用激活信息 */
        @Synchronized
        fun startActivationUpload(context: Context) {
            // 上报成功后，记录状态，避免多次上报
            if (isActivationUploaded(context)) {
                return
            }
            // @Synchronized on the companion function locks the companion object, so two callers
            // cannot both pass this check before one sets the flag.
            if (isUploading()) {
                return
            }
            setUploading(true)
            ThreadPool.io {
                uploadActivation(context)
            }
        }

        /**
         * Runs on the IO thread started by startActivationUpload; isUploading is cleared after the
         * catch block so it is reset whether the upload succeeds, fails or throws.
         */
        fun uploadActivation(context: Context) {
            try {
                Logger.d(TAG, "handleAppActivation : begin upload")
                val params = NetworkUtils.buildPostParams(context)
                params.put("androidId", DeviceInfo.getDeviceId(context))
                params.put("ua", DeviceUtils.getUserAgent(context))

                // 渠道
                params.put("mainChId", "${ApkInfo.readMainChannel(context)}")
                params.put("subChId", "${ApkInfo.readSubChannel(context)}")
                val vId = BdVidHelper.getBdVid(context);
                if (!TextUtils.isEmpty(vId)) {
                    // 若无 vId,则不上报
                    params.put("bd_vid", vId)
                }

                val result = NetworkUtils.postAuto("https://report.example/project/controller/tou/boostReportAct.php", params.toString())

                Logger.d(TAG, "handleAppActivation : result:$result")
                // 无返回结果则不处理
                if (result != null) {
                    // The body is XOR-encoded; it is decoded as UTF-8 before JSON parsing, and an
                    // empty decode is ignored.
                    val decrypt = XorCipher.xorDecodeUtf8(result, "utf-8")
                    Logger.d(TAG, "handleAppActivation : decrypt=$decrypt")
                    if (!TextUtils.isEmpty(decrypt)) {
                        // Malformed JSON throws, is caught below and leaves the flag unset, so a
                        // later startActivationUpload sends again.
                        val jsonObject = JSONObject(decrypt)
                        val retCode = jsonObject.optInt("code")
                        // optInt gives 0 when "code" is missing, so such a response also marks the
                        // upload done; any code other than 0 or 1 leaves it unset for a retry.
                        when (retCode) {
                            0 -> {
                                // 激活上报成功
                                markActivationUploaded(context)
                            }

                            1 -> {
                                // 重复上报，同样记录为已上报
                                markActivationUploaded(context)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            setUploading(false)
        }

        /**
         * Read by startActivationUpload before any network work.
         */
        fun isActivationUploaded(context: Context): Boolean {
            return SpUtils.getInstance2(context, SP_BOOT_KEY).getBoolean("activation_upload", false)
        }

        fun markActivationUploaded(context: Context) {
            SpUtils.getInstance2(context, SP_BOOT_KEY).commitBoolean("activation_upload", true)
        }

    }
}
