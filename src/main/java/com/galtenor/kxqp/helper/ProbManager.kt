/*
 * Fetches a probe configuration from a common-switch endpoint and returns detect URLs, or their
 * hosts, by probe type. init starts a background fetch that saves the returned switchJson in the
 * sp_config preferences under node_prob_cfg. Every getter re-reads and re-parses that stored JSON
 * on each call, so a newly saved fetch takes effect at once. A failed fetch registers a
 * RetryOnActiveHelper whose callback reruns the fetch, and a successful fetch unregisters it.
 */
package com.galtenor.kxqp.helper

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.util.Log
import com.galtenor.kxqp.gs.util.GsonUtil
import com.galtenor.kxqp.gs.util.SpUtils
import com.galtenor.kxqp.util.RetryOnActiveHelper
import com.google.gson.annotations.SerializedName
import app.AppContextHolder
import com.galtenor.kxqp.network.api.HttpApiFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import account.dialog.ApiConfig

object ProbManager {
    /**
     * Guards against overlapping fetches. It is volatile so that the reset made on the IO thread
     * is seen by the next caller.
     */
    @Volatile
    private var initStarted = false
    @SuppressLint("StaticFieldLeak")
    private var retryHelper: RetryOnActiveHelper? = null

    @JvmStatic
    fun getDownloadHost(): String? {
        return resolveHost("download")
    }
    /**
     * Keeps only the host of the stored URL and drops the scheme, port and path. Returns null when
     * no URL is stored or the URL does not parse as http or https.
     */
    private fun resolveHost(ptype: String): String? {
        val detectUrl = getDetectUrl(ptype)
        if (detectUrl.isNullOrBlank()) {
            return null
        }
        return detectUrl.toHttpUrlOrNull()?.host
    }
    /**
     * 获取下载探测地址原始值（含协议+端口+路径等）
     */
    @JvmStatic
    fun getDownloadDetectUrl(): String? {
        return getDetectUrl("download")
    }

    @JvmStatic
    fun getGameDetectUrl(): String? {
        return getDetectUrl("game")
    }

    @JvmStatic
    fun getLoginHost(): String? {
        return resolveHost("login")
    }

    @JvmStatic
    fun getLoginDetectUrl(): String? {
        return getDetectUrl("login")
    }

    /**
     * Returns the url of the first probeUrl entry whose ptype matches exactly. Returns null when
     * nothing is stored, when probe is not 1, when no entry matches, or when parsing throws; a
     * thrown error is logged.
     */
    private fun getDetectUrl(ptype: String): String? {
        val json = SpUtils.getInstance(
            AppContextHolder.getContext(),
            "sp_config"
        ).getString("node_prob_cfg", null)
        if (json.isNullOrBlank()) {
            return null
        }
        return try {
            val cfg = GsonUtil.getGson().fromJson(json, DetectCfg::class.java)
            if (cfg.probe != 1) {
                return null
            }
            for (item in cfg.probeUrl) {
                if (item.ptype == ptype) {
                    return item.url
                }
            }
            null
        } catch (ex: Exception) {
            Log.e("ProbManager", "getDetectUrl $ptype: $ex")
            null
        }
    }

    @JvmStatic
    fun init(app: Application) {
        initProb(app)
    }

    /**
     * Builds the helper once, with a callback that reruns initProb, and registers it again after
     * every failed fetch.
     */
    private suspend fun startRetryActive(context: Context) {
        if (retryHelper == null) {
            retryHelper = RetryOnActiveHelper(context) { initProb(context) }
        }
        retryHelper?.register()
    }
    private suspend fun resumeRetryActive() {
        retryHelper?.unregister()
    }

    private fun initProb(context: Context) {
        if (initStarted) {
            return
        }
        initStarted = true
        // The flag is reset in finally so that a later call, such as the retry callback, can start
        // a new fetch whether this one succeeded or failed.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val respone = HttpApiFactory.createService(context, 5000L, 5000L, baseUrl = ApiConfig.baseUrl)
                    .getCommonSwitch("opSsProbCfg").execute()
                // Only a successful response with non-null data overwrites the stored config. Any
                // other result keeps the previous value and arms the retry.
                if (respone != null && respone.isSuccessful && respone.body()?.data != null) {
                    SpUtils.getInstance(
                        context,
                        "sp_config"
                    ).putString("node_prob_cfg", respone.body()?.data?.switchJson)
                    resumeRetryActive()
                } else {
                    startRetryActive(context)
                }
            } catch (e: Exception) {
                Log.e("ProbManager", "initProb ${e.message}", e)
                startRetryActive(context)
            } finally {
                // allow a later retry to fetch the config again
                initStarted = false
            }
        }
    }

    /**
     * Gson shape of node_prob_cfg. probe must equal 1 for any URL to be returned, and probeUrl is
     * searched in list order.
     */
    data class DetectCfg(
        @SerializedName("probe")
        val probe: Int,
        @SerializedName("probeMethod")
        val probeMethod: String,
        @SerializedName("probeUrl")
        val probeUrl: MutableList<DetectUrl>
    )
    data class DetectUrl(
        @SerializedName("ptype")
        val ptype: String,
        @SerializedName("url")
        val url: String
    )
}
