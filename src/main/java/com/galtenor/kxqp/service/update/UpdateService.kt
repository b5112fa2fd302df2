/*
 * Checks the server for a newer app version when the check-update action arrives, and opens the
 * update screen if the reply carries an md5. onIntent posts MSG_CHECK_UPDATE, and onMessage hands
 * the work to checkVersion on the IO thread pool. checkVersion posts the params, XOR-decodes the
 * reply, parses its "data" object into UpdateInfo and stores vercode and hasUpdate in shared
 * preferences. hasUpdate then decides in exitProcess whether the process is killed after stopSelf.
 */
package com.galtenor.kxqp.service.update

import android.content.Context
import android.content.Intent
import android.os.Message
import android.os.Process.killProcess
import android.os.Process.myPid
import android.text.TextUtils
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.util.SpUtils
import com.galtenor.kxqp.gs.util.XorCipher
import com.galtenor.kxqp.service.BaseBusyService
import com.galtenor.kxqp.ui.activity.UpdateActivity
import com.galtenor.kxqp.ui.data.model.UpdateInfo
import com.google.gson.Gson
import logging.Logger
import app.util.NetworkUtils
import app.util.ServerUrls
import org.json.JSONObject

class UpdateService : BaseBusyService() {
    /**
     * Set only by startUpdateActivity, from the IO thread, and never reset, so it stays true for
     * later checks once a launch has succeeded.
     */
    private var hasUpdate = false
    override fun exitProcess() {
        try {
            stopSelf()
            // With no update screen launched, the whole process is killed. Otherwise the process
            // is left alive for UpdateActivity.
            if (!hasUpdate) {
                killProcess(myPid())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onMessage(msg: Message) {
        when (msg.what) {
            MSG_CHECK_UPDATE -> {
                checkUpdate(context)
            }
        }
    }

    override fun onIntent(intent: Intent) {
        val action: String? = intent.action
        if (action == packageName + ".action_check_update") { //检查更新
            sendIntentMessage(MSG_CHECK_UPDATE, intent)
        }
    }

    private fun checkUpdate(context: Context) {
        val service = this
        // The network call runs off the handler thread. The instance is passed in because
        // checkVersion is a companion function.
        ThreadPool.io { checkVersion(service, context) }
    }

    /**
     * Falls back to an empty UpdateInfo when result is empty or parsing throws. A missing "data"
     * key makes optJSONObject return null, and the resulting exception on data.toString() is
     * caught.
     */
    private fun parseUpdateInfo(result: String?): UpdateInfo {
        var updateInfo = UpdateInfo()
        if (!TextUtils.isEmpty(result)) {
            try {
                val resultObj = JSONObject(result)
                val data = resultObj.optJSONObject("data")
                updateInfo = Gson().fromJson(data.toString(), UpdateInfoTypeToken().type)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return updateInfo
    }

    private fun startUpdateActivity(updateInfo: UpdateInfo) {
        Logger.d(TAG, "startUpdateActivity----updateInfo:$updateInfo")
        val intent = Intent(context, UpdateActivity::class.java)
        intent.putExtra("extra_update_info", updateInfo) //设置信息
        // NEW_TASK is needed because the activity is started from a Service context, not from an
        // activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        try {
            startActivity(intent)
            // Set only if startActivity returned without throwing.
            hasUpdate = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        private const val TAG = "UpdateService"
        private const val MSG_CHECK_UPDATE = 10

        /**
         * 检查版本更新线程
         */
        fun checkVersion(service: UpdateService, context: Context) {
            try {
                Logger.d(TAG, "begin checkVersion.")
                // Paired with removeBusyObject in the finally block, so the marker is cleared even
                // when the request or parsing fails.
                service.addBusyObject("checkVersion")
                val postParams = NetworkUtils.buildPostParams(context)
                postParams.put("pkgName", context.packageName)
                val params = postParams.toString()
                val checkResult: String? = NetworkUtils.postEncryptedDefault(ServerUrls.CHECK_VERSION_URL, params, 10000, 10000)
                if (!TextUtils.isEmpty(checkResult)) {
                    // The reply is XOR-decoded before it can be parsed as JSON.
                    val decodeResult: String? = XorCipher.xorDecodeUtf8(checkResult, "utf-8")
                    Logger.d(TAG, "checkVersion----decodeResult:$decodeResult")
                    val updateInfo = service.parseUpdateInfo(decodeResult)
                    if (updateInfo != null) {
                        if (updateInfo.vercode > 0) {
                            // A zero or negative vercode, as in the empty fallback, is not stored.
                            SpUtils.getInstance(context, "sp_update_config").putInt("sp_main_check_version", updateInfo.vercode)
                        }
                        // The update screen opens only when md5 is non-empty. hasUpdate is set
                        // only when the launch succeeds, which keeps exitProcess from killing the process.
                        if (!updateInfo.md5.isNullOrEmpty()) {
                            service.startUpdateActivity(updateInfo)
                        }
                    }
                }
                // Runs even for an empty reply. It records whatever hasUpdate holds now, including
                // true from an earlier check.
                SpUtils.getInstance(service, "sp_apk_update_").putBoolean("sp_key_apk_update_", service.hasUpdate)
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                service.removeBusyObject("checkVersion")
            }
        }
    }
}
