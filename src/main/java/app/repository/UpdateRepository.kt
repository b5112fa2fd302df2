/*
 * Looks for a newer app version from two sources, the app's own server and MarketUpdateHelper, and
 * picks one result. If that result is newer than the installed build, it opens UpdateActivity. The
 * server request runs as a FutureTask on the ThreadPool I/O pool while the market check proceeds.
 * The market callback then waits up to 10 seconds for the server answer. The chosen version and
 * whether the update screen was shown are written to preferences. downloadUpdate saves the MD5 and
 * hands the link to ApkInstaller.
 */
package app.repository

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import app.info.ApkInfo
import app.log.Logger
import app.util.ApkInstaller
import app.util.MarketUpdateHelper
import app.util.NetworkUtils
import app.util.ServerUrls
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.util.SpUtils
import com.galtenor.kxqp.gs.util.XorCipher
import com.galtenor.kxqp.ui.activity.UpdateActivity
import com.galtenor.kxqp.ui.data.model.UpdateInfo
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONObject
import java.util.concurrent.Callable
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit

object UpdateRepository {

    /**
     * Blocking encrypted POST. An empty response or one that fails to parse gives null; a reply
     * without "data" (no newer version) gives a blank UpdateInfo.
     */
    private fun requestUpdateInfo(context: Context): UpdateInfo? {
        // Sends the shared post params from NetworkUtils plus this app's package name.
        val paramsObject = NetworkUtils.buildPostParams(context)
        paramsObject.put("pkgName", context.getPackageName())
        val res = NetworkUtils.postEncryptedDefault(
            ServerUrls.CHECK_VERSION_URL,
            paramsObject.toString(),
            10000,
            10000
        )

        if (!TextUtils.isEmpty(res)) {
            // The reply is decoded with XorCipher before it is parsed as JSON.
            val decodeResult = XorCipher.xorDecodeUtf8(res, "utf-8")
            Logger.d("UpdateRepository", "checkVersion----decodeResult:$decodeResult")
            return parseUpdateInfo(decodeResult)
        }

        return null
    }

    /**
     * Runs the same check without a callback.
     */
    fun checkVersion(context: Context) {
        checkVersionWithCallback(context)
    }

    /**
     * 检查版本并回调结果
     * @param callback 检查完成后回调,参数为 UpdateInfo 或 null
     */
    fun checkVersionWithCallback(context: Context, callback: ((UpdateInfo?) -> Unit)? = null) {
        try {
            Logger.d("UpdateRepository", "begin checkVersion")
            // Starting the server request first lets it run alongside the market check.
            val future = FutureTask(Callable { requestUpdateInfo(context) })
            ThreadPool.io(future)

            MarketUpdateHelper.checkUpdate(
                context,
                { marketUpdateInfo ->
                    var serverUpdateInfo: UpdateInfo? = null
                    try {
                        // A timeout, failure or interruption is ignored and leaves
                        // serverUpdateInfo null, so the market answer alone decides.
                        serverUpdateInfo = future.get(10000, TimeUnit.MILLISECONDS)
                    } catch (e: Exception) {
                        //ignore
                    }

                    Log.i("UpdateRepository", "checkVersion: marketUpdateInfo=$marketUpdateInfo,serverUpdateInfo=$serverUpdateInfo")
                    // If both sources answer, example market 120 and server 118, the server info
                    // is merged with the market data; with market 110 and server 118 the server
                    // info is used alone. With only a market answer, a blank UpdateInfo is merged
                    // with it. Otherwise the server result is used, and it may be null.
                    var result: UpdateInfo? = null
                    if (serverUpdateInfo == null || marketUpdateInfo == null) {
                        if (serverUpdateInfo == null && marketUpdateInfo != null) {
                            result = UpdateInfo().mergeMarketUpdateInfo(marketUpdateInfo)
                        } else {
                            result= serverUpdateInfo
                        }
                    } else {
                        if (marketUpdateInfo.versionCode >= serverUpdateInfo.vercode) {
                            result=serverUpdateInfo.mergeMarketUpdateInfo(marketUpdateInfo)
                        } else {
                            result = serverUpdateInfo
                        }
                    }

                    // A null result counts as version 0.
                    val serverVerCode = result?.vercode?:0
                    val localVercode = ApkInfo.getApkVersionCode(context)

                    // Example: chosen 118 and installed 118 land here. The callback still gets the
                    // result, the update flag is reset to false and no screen opens.
                    if(serverVerCode <= localVercode){
                        callback?.invoke(result)
                        val spUtils = SpUtils.getInstance(context,"sp_apk_update_")
                        spUtils.putBoolean("sp_key_apk_update_",false)
                        Log.e("UpdateRepository", "checkVersion: serverVerCode=$serverVerCode less than local($localVercode)")
                        return@checkUpdate
                    }

                    var isShow = false
                    if (result != null) {
                        // Records the newer version under "sp_main_check_version".
                        if (result.vercode > 0) {
                            val spUp = SpUtils.getInstance(context, "sp_update_config")
                            spUp.putInt("sp_main_check_version", result.vercode)
                        }
                        // The screen opens only when there is an MD5 or the result is marked as a
                        // market update; otherwise the flag is saved as false.
                        if (!result.md5.isNullOrEmpty() || result.marketUpdate) {
                            startUpdateActivity(context, result)
                            isShow = true
                        }
                        val spUtils = SpUtils.getInstance(context,"sp_apk_update_")
                        spUtils.putBoolean("sp_key_apk_update_",isShow)
                    }
                    // The callback runs after the preference writes, and also when result is null.
                    callback?.invoke(result)
                }
            )

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Needs both a link and an MD5. If either is blank, it logs and returns without saving or
     * downloading.
     */
    fun downloadUpdate(context: Context, updateInfo: UpdateInfo) {
        val link = updateInfo.link
        val md5=updateInfo.md5
        if (link.isNullOrBlank() || md5.isNullOrBlank()) {
            Log.e("UpdateRepository", "download from dm: link or md5 is null or empty,info=$updateInfo")
            return
        }
        val spUtils = SpUtils.getInstance(context, "download_sp")
        spUtils.putString("MD5", updateInfo.md5)
        ApkInstaller.startOrInstallDownload(context, link)
    }
    /**
     * Empty input or a missing "data" object produce a blank UpdateInfo; bad JSON gives null, so
     * the check counts as failed.
     */
    private fun parseUpdateInfo(decodeResult: String): UpdateInfo? {
        var updateInfo: UpdateInfo? = UpdateInfo()
        if (!TextUtils.isEmpty(decodeResult)) {
            try {
                val jsonObject = JSONObject(decodeResult)
                val dataObject = jsonObject.optJSONObject("data") ?: return updateInfo
                // Gson fills UpdateInfo from the "data" object by field name.
                updateInfo = Gson().fromJson(dataObject.toString(), object : TypeToken<UpdateInfo>(){}.type)
            } catch (e: Exception) {
                e.printStackTrace()
                updateInfo = null
            }
        }
        return updateInfo
    }

    private fun startUpdateActivity(context: Context, updateInfo: UpdateInfo?) {
        Logger.d("UpdateRepository", "startUpdateActivity----updateInfo:$updateInfo")
        val intent = Intent(context, UpdateActivity::class.java)
        intent.putExtra("extra_update_info", updateInfo)
        // Needed because the context may not be an Activity, and starting an activity from a
        // non-Activity context without this flag throws.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // A failed start is printed and ignored, and the caller still records the update as shown.
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
