/*
 * Pulls configuration from the backend and passes the results to local stores and the ad module.
 * pullServerCityIp fetches an IPv4 address through CityIpClient on the IO pool and caches it
 * locally. pullAdFromServer starts five independent IO tasks. Four of them use one lazily built
 * ApiSeverice at BASE_URL, and jar metadata comes from a service at adbaseUrl. Responses arrive
 * through Retrofit callbacks and go to IAdModuleImpl, DownloadManager2 or dedicated callback
 * classes.
 */
package com.galtenor.kxqp.network

import android.content.Context
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import cityip.CityIpClient
import com.android.admodule.impl.IAdModuleImpl
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.splash.bean.ResponseAdJarData
import com.galtenor.kxqp.ui.data.model.ResponseData
import com.google.gson.JsonObject
import app.download4.DownloadManager2
import com.mibelor.gspace.BuildConfig
import logging.Logger
import app.util.ConnectionChecker
import app.util.LocalIpCache
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.io.File

/**
 * 用于拉取服务器的信息。
 */
object ApiSeverManager {
    private const val TAG = "ApiSeverManager"
    val ad_debug_baseUrl = "http://10.0.0.16:8885/"
    val baseUrl = "https://api.booster.example/"

    val adbaseUrl = "https://ad.booster.example/"
    // 已请求过 IPv4 地址时，非强制调用不再重复请求
    var hasRequestIPv4: Boolean = false

    /**
     * Lazily resolves to baseUrl; apiSeverice below is bound to this value.
     */
    internal val BASE_URL by lazy {
        baseUrl
    }

    /**
     * Built once on first use through Api.getService and then held by this lazy, so a later
     * Api.clear does not replace it.
     */
    private val apiSeverice by lazy { Api.getService(BASE_URL, ApiSeverice::class.java) }

    /**
     * 获取后台返回的ipv4地址
     */
    @JvmStatic
    @JvmOverloads
    fun pullServerCityIp(context: Context, force: Boolean = false, callback: (() -> Unit)? = null) {
        // A non-forced call after a request has started skips the network, and the callback still
        // runs on this early return as it does on the other paths.
        if (!force && hasRequestIPv4) {
            callback?.invoke()
            return
        }
        // Returning here leaves hasRequestIPv4 false, so a later call can still try.
        if (ConnectionChecker.isNetworkUsable(context) == false) {
            Log.e(TAG, "pullServerCityIp: netUnusable")
            callback?.invoke()
            return
        }
        // Set before the background fetch starts, so non-forced calls made while it runs return
        // early; nothing resets it whatever the fetch returns.
        hasRequestIPv4 = true
        ThreadPool.io {
            // The result is used directly on the IO thread, with null passed as the second
            // argument.
            val response = CityIpClient().fetch(context, null)

            // Only a successful response with non-empty data replaces the cached IPv4; otherwise
            // the earlier value stays.
            if (response.success && response.data.isNullOrEmpty().not()) {
                    LocalIpCache.setLocalIpv4(context, response.data)
            }
            // Here the callback runs on the IO pool thread, not on the caller's thread.
            callback?.invoke()
        }
    }

    private fun addUploadMediaInfoCallback() {
    }

    /**
     * Starts one download per entry, writing to the jar path from IAdModuleImpl with a .tmp
     * suffix; an empty list starts nothing.
     */
    private fun downloadAdJar(context: Context, dataBeans: List<ResponseAdJarData.DataBean>) {
        for (dataBean in dataBeans) {
            DownloadManager2.startDownload(context,
                    dataBean.getDownloadUrl(),
                    File(IAdModuleImpl.getJarFilePath(context, dataBean.getJarName()) + ".tmp"), object : DownloadManager2.DownloadListener2 {

                        override fun onStart() {

                        }

                        override fun onProgress(progress: Int) {

                        }

                        override fun onSuccess(result: String?) {
                            // The ad module is told about the jar only for a non-empty result;
                            // name and version come from the entry captured by this loop
                            // iteration.
                            if (!result.isNullOrEmpty()) {
                                IAdModuleImpl.downloadAdJarFinish(
                                    context,
                                    dataBean.getJarName(), dataBean.getJarVer(),
                                    result
                                )
                            }
                        }

                        override fun onFailed(state: String?) {
                            Log.e(TAG, "downloadAdJar onFailed: $state")
                        }
                    }, true
                )
        }
    }

    /**
     * Builds the adabtest value from the stored activateGooglePlay timestamp, read as
     * milliseconds. It is the calendar year followed by the day of the year, so a timestamp on day
     * 45 gives the year digits then "45". A missing user bean, an empty timestamp or any parsing
     * error gives "-1".
     */
    private fun getAdABTest(context: Context): String {
        val newUserBean = LocalNewUserManager.getInstance(context).newUserBean.apply {
            Log.d(TAG, "getAdABTest: ${this}")
        }
        return try {
            if (newUserBean != null) {
                if (!TextUtils.isEmpty(newUserBean.activateGooglePlay)) {
                    val date = Date(newUserBean.activateGooglePlay.toLong())
                    val stringBuilder = StringBuilder()
                    val calendar: Calendar = GregorianCalendar()
                    calendar.time = date
                    stringBuilder.append(calendar[Calendar.YEAR].toString() + "")
                    // Pattern "D" formats the day in the year, which is converted to Int before it
                    // is appended.
                    val dateUtils = SimpleDateFormat("D")
                    stringBuilder.append(dateUtils.format(date).toInt())
                    return stringBuilder.toString()
                }
            }
            Log.d(TAG, "getAdABTest: ")
            "-1"
        } catch (e: Exception) {
            "-1"
        }
    }

    /**
     * Each pull is its own IO task, so the five requests keep no order and a failure in one does
     * not stop the others.
     */
    @JvmStatic
    fun pullAdFromServer(context: Context) {
        ThreadPool.io { pullAdAppIdConfig(context) }
        ThreadPool.io { pullAdDelBtnConfig(context) }
        ThreadPool.io { pullAdFrequencyConfig(context) }
        ThreadPool.io { pullAutoPubCnt(context) }
        ThreadPool.io { pullAdJarConfigFromServer(context) }
    }

    @JvmStatic
    fun pullAdJarConfigFromServer(context: Context) {
        // Makes no request at all when LocalRequestUtil disallows the current network state.
        if (!LocalRequestUtil.isAllowNetStateRequest(context)) {
            return
        }

        val version = BuildConfig.VERSION_CODE
        val request = AdJarReq()

        // previousAPKSign is set only when a signature is found for this package; otherwise it
        // keeps its default.
        PkgInfoManager.getPkgSignature(context, context.packageName)?.let {
            request.previousAPKSign = LocalCommonUtils.shaEncrypt(it)
        }

        request.previousAPKPkg = BuildConfig.APPLICATION_ID
        request.souce_code_ver = "${version}"
        request.country_code = LocalCommonUtils.getCountryIso(context, context.packageName)
        request.setAdabtest(getAdABTest(context))

        // Uses adbaseUrl rather than BASE_URL; Api.getService caches this instance per base URL
        // and interface.
        val client: ApiSeverice = Api.getService(adbaseUrl, ApiSeverice::class.java)
        Log.d(TAG, "pullAdJarConfigFromServer: ${request.getHeaderContent()}")
        // The request's header content fills the ad_jar_ver_array query, and the version code
        // fills souce_code_ver.
        val dataBeanCall = client.getAdJarInfo(request.getHeaderContent(), version)
        dataBeanCall.enqueue(object :
            Callback<ResponseAdJarData> {
            override fun onFailure(call: Call<ResponseAdJarData>, t: Throwable) {
                Log.e(TAG, "pullAdJarConfigFromServer: onFailure, ${t.message}")
            }

            override fun onResponse(call: Call<ResponseAdJarData>, response: Response<ResponseAdJarData>) {
                // Only a successful response with a non-null body and non-null data reaches
                // downloadAdJar; every other case is only logged.
                if (response.isSuccessful) {
                    val body = response.body()
                    val data = body?.data
                    Log.d(TAG, "onResponse: data = $body")
                    if (body != null) {
                        if (data != null) {
                            downloadAdJar(context, data)
                        } else {
                            Log.e(TAG, "pullAdJarConfigFromServer: data is empty")
                        }
                    } else Log.e(TAG, "pullAdJarConfigFromServer: body is empty")
                } else {
                    Log.e(TAG, "pullAdJarConfigFromServer: isSuccessful us false, ${response.message()}")
                }
            }
        })
    }

    /**
     * onResponse does not check isSuccessful. When the body or its data is null, Kotlin's toString
     * passes the text "null" to updateConstantConfig, and onFailure drops errors without logging.
     */
    fun pullAdAppIdConfig(context: Context) {
        //app id 配置接口调用
        Log.d(TAG, "pullAdAppIdConfig: ")
        val client: ApiSeverice = apiSeverice
        val call = client.pullAdAppIdConfig()
        call.enqueue(object : Callback<ResponseData<JsonObject>> {

            override fun onFailure(call: Call<ResponseData<JsonObject>>, t: Throwable) {
            }

            override fun onResponse(call: Call<ResponseData<JsonObject>>, response: Response<ResponseData<JsonObject>>) {
                val bean = response.body()
                Logger.d(TAG, "pullAdAppIdConfig onResponse: ${bean?.data}")
                IAdModuleImpl.updateConstantConfig(context, bean?.data.toString())
            }
        })
    }

    /**
     * 去除广告的按钮接口
     */
    fun pullAdDelBtnConfig(context: Context) {
        Log.d(TAG, "pullAdDelBtnConfig: ")
        // Resets the GlideNetErrorManager upload counter before the request is built.
        GlideNetErrorManager.instance().resetUploadTimes()
        var adDelBtn: String? = null
        var axAd: AxAd? = null
        val client: ApiSeverice = apiSeverice
        val call = adDelBtn?.let {
            client.getAdDelBtnBean(
                it, SystemClock.elapsedRealtime(),
                PresetInfo.getInstance().firstAppOpenVer, AxAdUtil.instance().getVipNoAd(),
                BuildConfig.VERSION_CODE
            )
        }
        // The call goes to LocalAdUtil.handleAdDelBtnCallback along with a caller label and both
        // local values.
        app.util.LocalAdUtil.handleAdDelBtnCallback(context, call, "pullAdDelBtnConfig()", adDelBtn, axAd)
    }

    fun pullAdFrequencyConfig(context: Context) {
        Log.d(TAG, "pullAdFrequencyConfig: ")
        val client: ApiSeverice = apiSeverice
        // Two arguments select the POST v1 overload. elapsedRealtime, the milliseconds since boot,
        // is sent as firstTime.
        val call =
            client.pullAdFrequencyConfig(
                SystemClock.elapsedRealtime(),
                BuildConfig.VERSION_CODE
            )
        // AdFrequencyCallback receives both the response and any failure, with the context.
        call.enqueue(AdFrequencyCallback(context))
    }

    fun pullAutoPubCnt(context: Context) {
        Log.d(TAG, "pullAutoPubCnt: ")
        val client: ApiSeverice = apiSeverice
        val call = client.getAutoPubCnt()
        // The raw ResponseBody is left for AutoPubCountCallback to read.
        call.enqueue(AutoPubCountCallback(context))
    }
}
