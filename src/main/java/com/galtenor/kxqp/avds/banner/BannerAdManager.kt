/*
 * Loads one banner ad for a position and hands the winner, or null, to the caller's CallBack.
 * loadAd opens an AdSocketClient on a background thread. The socket listener starts an SDK bidding
 * strategy in loadSdkAd and sets the finish flags. Each path then posts checkAdResult to the main
 * thread, which compares the best SDK ad with the highest-priced API ad once the required flags
 * are set. The winner lives in bestSplashAd and bestParallelAdBean; it is reported through
 * BiReporter and cached with AdConfigCache. showAd later shows the API banner directly or lets the
 * strategy render and show, and destory resets the flags and releases the strategy and socket.
 */
package com.galtenor.kxqp.avds.banner

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log

import ad.version.JsonBuilder

import com.android.admodule.impl.IAdModuleImpl
import com.galtenor.kxqp.avds.AdStatisticUtil
import com.galtenor.kxqp.avds.AvdParallelCallBack
import com.galtenor.kxqp.avds.AvdSplashCallBackImp
import com.galtenor.kxqp.avds.AvdsFactory
import com.galtenor.kxqp.avds.CallBackForAdAction
import com.galtenor.kxqp.avds.NativeAvd
import com.galtenor.kxqp.avds.NativeAvdChild
import com.galtenor.kxqp.avds.config.AdConfig
import com.galtenor.kxqp.avds.constant.AdPosition
import com.galtenor.kxqp.avds.old_parallel.IAdParallelStrategy
import com.galtenor.kxqp.avds.recevier.HomeKeyEventReceiver
import com.galtenor.kxqp.avds.socket.AdConfigCache
import com.galtenor.kxqp.avds.socket.AdSocketClient
import com.galtenor.kxqp.avds.socket.ClientParams
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.info.DataInfo
import com.galtenor.kxqp.splash.bean.ParallelAdBean

import ads.AdControlManager
import ads.report.BiReporter
import ads.splash.SplashManager

import log.Logger

import org.json.JSONObject

import com.android.admodule.manager.AdManager

/**
 * The constructor's entry string becomes entryName. It is sent to the socket client and added to
 * the reports and to the statistic map of every ad event.
 */
class BannerAdManager(entry: String = "") {

    /**
     * This is a var because onGetSessionId appends the session's type, position, tag and strategy,
     * so later log lines carry those details.
     */
    var TAG = "BannerAdManager"
    /**
     * Holds the best ad produced by the SDK strategy. bestSplashAd below is the ad finally chosen,
     * either this one or one built by apiAdWillShow.
     */
    var bestSDKSplashAd: NativeAvd? = null
    var bestSplashAd: NativeAvd? = null

    /**
     * bestParallelAdBean describes the chosen ad. bestSDKParallelAdBean is set only when the SDK
     * strategy actually produced an ad, so a bean without an ad never takes part in the price
     * comparison.
     */
    var bestParallelAdBean: ParallelAdBean? = null
    var bestSDKParallelAdBean: ParallelAdBean? = null

    /**
     * This is non-null only when an API ad won in checkAdResult, and showAd uses it to pick its
     * display path.
     */
    var apiBanner: NativeAvd? = null

    /**
     * destory calls destroy on it when it is non-null.
     */
    var bestBannerCallBack: BannerCallBack? = null

    private var callBack: CallBack? = null
    private var adParallelStrategy: IAdParallelStrategy<NativeAvd>? = null
    /**
     * Makes destory run its body at most once per instance, because nothing resets it to false.
     */
    private var hasDestroy = false
    /**
     * These flags gate checkAdResult. loadSdkFinish is set when the SDK side is done (an empty
     * config list or the strategy's completion callback). onAdApiDoneFinish is set when the socket
     * reports API results. onTimeOutFinish is set on a socket timeout. destory clears all of them.
     */
    var hasCheckAdResult = false
    internal var loadSdkFinish = false

    internal var onAdApiDoneFinish = false

    internal var onTimeOutFinish = false
    /**
     * This is true only when the timeout arrived before onAdApiDone.
     */
    internal var apiLoadTimeOut = false

    /**
     * Stays -1 until loadAd runs. The public entry points use 2, 3 and 5, and destory puts it back
     * to -1.
     */
    var adPosition = -1

    private var entryName: String = entry

    /**
     * Assigned on the background thread started by loadAd, before connect is called.
     */
    internal var adSocketClient: AdSocketClient? = null

    /**
     * loadSdkAd sets realTimePull to true and sets the lateinit reason. Reports read the reason
     * only when realTimePull is true, so a path that never reaches loadSdkAd reports the pre-pull
     * mode and never reads the reason.
     */
    private var realTimePull = false
    private lateinit var realTimePullReason: String

    /**
     * staticForStartLoadConfig records this time, and staticForLoadConfigFinish subtracts it to
     * report how long loading the config took.
     */
    private var startloadConfigTime: Long = 0

    internal lateinit var positionType: AdStatisticUtil.AD_POSITION

    /**
     * Both stay "#" until onGetSessionId copies ad_tag and ty from the socket client.
     */
    var strategyType = "#"
        internal set
    var adTag = "#"
        internal set

    private var callBackForAdAction: CallBackForAdAction? = null

    /**
     * Set when apiAdWillShow prepares an API ad. adDiffSuccessTime is the absolute gap in
     * milliseconds: set at 10000 and read at 12500 gives 2500. If it was never set, the value
     * equals the current epoch time.
     */
    private var adActionSuccessTime: Long = 0

    val adDiffSuccessTime: Long
        get() = Math.abs(System.currentTimeMillis() - adActionSuccessTime)

    /**
     * The fixed type value is passed to the socket client and to the report type name lookups.
     */
    val adType: Int
        get() = 4

    /**
     * Builds the native ad for an API bid. It destroys the current bestSplashAd, takes the
     * platform's factory and prepares the info map. It wraps a reporting AvdParallelCallBack in
     * BannerCallBack and starts the ad with the bean's adData. It returns null when the platform
     * has no factory, and checkAdResult then falls back to the SDK ad. bestParallelAdBean is
     * switched to the API bean before the factory is known.
     */
    private fun apiAdWillShow(context: Context, apiParallelAdBean: ParallelAdBean): NativeAvd? {
        Logger.d(TAG, "apiAdWillShow: $bestSplashAd")
        bestSplashAd?.let {
            it.destroy()
        }
        adActionSuccessTime = System.currentTimeMillis()
        this.bestParallelAdBean = apiParallelAdBean
        val adPlat = apiParallelAdBean.adPlat
        val adId = apiParallelAdBean.adId
        // A null factory leaves bestSplashAd null, so the later steps skip onApiLoadSuccess.
        val adFactory: AvdsFactory? = AdManager.initAdFactory(context, adPlat)
        Logger.d(TAG, "apiAdWillShow: adFactory = $adFactory")
        if (adFactory != null) {
            adFactory.ad_source = adPlat
        }
        bestSplashAd = adFactory?.getAD(AvdsFactory.ADTYPE_NATIVE) as NativeAvd?
        StringBuilder().append("apiAdWillShow: bestSplashAd = ").append(bestSplashAd)
        val infoMap: MutableMap<String, Any> = LinkedHashMap()
        // adId must be non-null here, because !! throws NullPointerException otherwise.
        infoMap["adId"] = adId!!
        infoMap["adPlat"] = adPlat
        val oaid = DataInfo.getOaid()
        infoMap["oaid"] = oaid
        // layoutType stays 0 for position 2. Position 3 gives 1 and position 5 gives 2, the same
        // mapping showAd passes to renderAd.
        var layoutType = 0
        if (adPosition == 3) {
            layoutType = 1
            infoMap["layoutType"] = 1
        }

        if (adPosition == 5) {
            layoutType = 2
            infoMap["layoutType"] = 2
        }

        val beanMap = AdConfig.getShakeBeanMap(context)
        Logger.d(TAG, "apiAdWillShow: adPlat = $adPlat , shakeBeanMap = $beanMap")
        val callBack: AvdParallelCallBack = object : AvdParallelCallBack() {
            // Belongs to this callback instance, so only the first click on this particular ad is
            // uploaded.
            var hasReportClick = false
            override fun onAdHandle(action: Int, map: MutableMap<String, Any>) {
                super.onAdHandle(action, map)
                Logger.d(TAG, "onAdHandle: action = $action , $hasReportClick, bestParallelAdBean = $bestParallelAdBean")
                // Once destory has cleared bestParallelAdBean, later events from this ad are
                // ignored entirely.
                if (bestParallelAdBean == null) {
                    return
                }
                try {
                    // win_price is added only on show, only for a compete ad, and only when the
                    // price is not -1.
                    if (AvdSplashCallBackImp.ACTION_AD_SHOW == action && bestParallelAdBean!!.isCompeteAd && bestParallelAdBean!!.price != -1) {
                        map["win_price"] = bestParallelAdBean!!.price
                    }
                    map["tag"] = bestParallelAdBean!!.tag
                    map["price_param"] = bestParallelAdBean!!.price

                    // 1004 reports the show, 1005 reports the first click only
                    if (AvdSplashCallBackImp.ACTION_AD_SHOW == action || AvdSplashCallBackImp.ACTION_AD_CLICK == action) {
                        // Every show uploads with action 1. The first click uploads with action 2
                        // and sets the flag. Later clicks skip the upload but still reach
                        // callBackForAdAction and SplashManager below.
                        if (AvdSplashCallBackImp.ACTION_AD_SHOW == action || !hasReportClick) {
                            val clickType =
                                if (AvdSplashCallBackImp.ACTION_AD_SHOW == action) 1 else 2
                            if (AvdSplashCallBackImp.ACTION_AD_CLICK == action) hasReportClick = true

                            val jsonStr = AdStatisticUtil.scheduleSaveSplashAdMedia(7, map,
                                    if (bestParallelAdBean == null) null else bestParallelAdBean!!.adData)
                            val jsonBuilder: JsonBuilder =
                                JsonBuilder.create().parse(jsonStr).putObject("action", clickType)
                                    .putString("ad_ty", "banner")
                            AdStatisticUtil.uploadSplashMediaInfo(jsonBuilder.toJsonString())
                        }
                    }
                    Logger.d(TAG, "onApiLoadSuccess onAdHandle: $action, map = $map")
                    if (callBackForAdAction != null) {
                        callBackForAdAction!!.onHandle(action, map)
                    }

                    // entry_name is added after callBackForAdAction has run, so only
                    // SplashManager's statistic call sees it in the map.
                    map.put("entry_name",entryName)

                    SplashManager.getInstance().handleSplashStatistic(context, action, map,adPosition,bestParallelAdBean?.getIs_now() ?: false)


                } catch (e: Exception) {
                    // Reporting failures are printed and swallowed, so they do not propagate out
                    // of the ad's callback.
                    e.printStackTrace()
                }
            }
        }
        // BannerCallBack receives this manager along with the ad and the bean. Its map is filled
        // from the shake bean config before the ad is started.
        val bcb = BannerCallBack(context, layoutType, callBack, bestSplashAd, apiParallelAdBean, this)
        bcb.scheduleBannerAdMapWithShakeBean(beanMap, infoMap)
        bestSplashAd?.let {
            it.onApiLoadSuccess(context, bestParallelAdBean?.adData, bcb, null,infoMap )
        }
        return bestSplashAd
    }


    /**
     * Synchronized because it is reached both from main-thread posts and from the strategy's
     * completion callback. It needs loadSdkFinish. If the factory for platform code 1000 exists,
     * it also needs API results or a timeout. Example: the SDK finishes first while that factory
     * exists, so the call returns; a later onAdApiDone then lets it proceed.
     */
    @Synchronized
    internal fun checkAdResult(context: Context) {
        if (hasCheckAdResult) {
            Log.e(TAG, "checkAdResult: hasCheckAdResult")
            return
        }
        Logger.d(TAG, "checkAdResult: loadSdkFinish: $loadSdkFinish, onAdApiDoneFinish: $onAdApiDoneFinish, onTimeOutFinish: $onTimeOutFinish, hasCheckAdResult: $hasCheckAdResult")
        val zmAdFactory: AvdsFactory? = AdManager.initAdFactory(context, 1000)
        Logger.d(TAG, "checkAdResult: zmAdFactory = $zmAdFactory")

        // Wait for the api result only when the api factory exists
        if (!loadSdkFinish || (zmAdFactory != null && !onAdApiDoneFinish && !onTimeOutFinish)) {
            return
        }

        // The flag is set before choosing, so any further call for this load returns at the first
        // check.
        hasCheckAdResult = true

        Logger.d(TAG, "checkAdResult: bestSDKBannerAd = $bestSDKSplashAd, lastAd =$bestSplashAd, SDKParallelAdBean = $bestSDKParallelAdBean" )

        // The choice only happens when a socket client exists. A tie goes to the SDK ad because of
        // >=: SDK 80 against API 80 keeps SDK, while SDK 80 against API 100 builds the API ad.
        // With no SDK bean the API ad is used without fallback. With no API bean the SDK ad is
        // used.
        adSocketClient?.let { client ->
            val apiHighestPriceParallelAdBean = client.getApiHighestPriceParallelAdBean(context)
            apiHighestPriceParallelAdBean?.let {
                bestSDKParallelAdBean?.let { sdkBean ->
                    if (sdkBean.price >= apiHighestPriceParallelAdBean.price) {
                        // 使用原始的 sdk中ecpm 最高的广告
                        forBestSdkBanner()
                    } else {
                        // 取api中ecpm 最高的广告
                        apiBanner = apiAdWillShow(context,apiHighestPriceParallelAdBean)
                        apiBanner?:run {
                            forBestSdkBanner()
                        }
                    }
                } ?: run {
                    apiBanner = apiAdWillShow(context,apiHighestPriceParallelAdBean)
                }
            }?:run {
                forBestSdkBanner()
            }

        }



        Logger.d(TAG, "checkAdResult: bestSplash = $bestSplashAd, bestParallelAdBean = $bestParallelAdBean")
        // With no ad, a pull-failure event is reported and the manager is destroyed before the
        // caller receives null.
        if (bestSplashAd == null) {
            Logger.e(TAG, "checkAdResult:结果 无最优广告" )
            BiReporter.create().putString("99_ad_position_new", AdControlManager.getPositionName(adPosition))
                    .putString("99_ad_type_new", AdControlManager.getAdTypeName(adType))
                    .putString("99_entry_name", entryName)
                    .putString("99_ad_start_mode", if (SplashManager.isCodeLaunch()) "冷启动" else "热启动")
                    .putString("99_ad_pull_status", "广告拉取失败")
                    .putBoolean("99_ad_app_is_foreground", HomeKeyEventReceiver.isUIForeground())
                    .putString("99_tag", adTag)
                    .putString("99_ad_pull_mode", if (realTimePull) "实时拉取" else "预拉取")
                    .putString("99_ad_real_time_pull_reason", if (realTimePull) realTimePullReason else null)
                    .putString("99_strategy_type", strategyType)
                    .apply("99_ad_event_show")

            destory()
        } else {
            // Success is reported and cached only when a bean describes the winner.
            if (bestParallelAdBean != null) {
                BiReporter.create().putString("99_ad_position_new", AdControlManager.getPositionName(adPosition))
                        .putString("99_ad_type_new", AdControlManager.getAdTypeName(adType))
                        .putString("99_entry_name", entryName)
                        .putString("99_ad_start_mode", if (SplashManager.isCodeLaunch()) "冷启动" else "热启动")
                        .putString("99_ad_pull_status", "广告拉取成功")
                        .putString("99_ad_pull_mode", if (realTimePull) "实时拉取" else "预拉取")
                        .putBoolean("99_ad_app_is_foreground", HomeKeyEventReceiver.isUIForeground())
                        .putString("99_ad_real_time_pull_reason", if (realTimePull) realTimePullReason else null)
                        .putInt("99_ad_plat", bestParallelAdBean!!.adPlat)
                        .putString("99_ad_id", bestParallelAdBean!!.adId)
                        .putInt("99_ad_price", bestParallelAdBean!!.price)
                        .putString("99_tag", adTag)
                        .putString("99_strategy_type", strategyType)
                        .putLong("99_ad_diff_load_time", adSocketClient!!.adDiffLoadTime)
                        .apply("99_ad_event_show")
                // Stores the winner's platform, id, price, time in seconds, tag and strategy under
                // "splash" and the position's client name.
                val adConfigCache = AdConfigCache(context)
                val restoreJson = JSONObject()
                restoreJson.put("adPlat", bestParallelAdBean!!.adPlat).put("adId", bestParallelAdBean!!.adId).put("price", bestParallelAdBean!!.price).put("time", System.currentTimeMillis() / 1000).put("adTag", adTag).put("ty", strategyType)
                adConfigCache.restoreAdResult("splash", ClientParams.getAdPosition(adPosition), restoreJson)
            }
            Logger.d(TAG, "checkAdResult: 产生最优广告: $bestParallelAdBean")
        }

        // The caller is notified on both paths, with null on failure.
        callBack?.call(bestSplashAd)

    }


    /**
     * Swaps in the SDK ad only when one exists, destroying the previous choice. The bean is always
     * replaced by the SDK bean, which may be null.
     */
    private fun forBestSdkBanner(){
        bestSDKSplashAd?.let { sdkAd ->
            bestSplashAd?.let { bestAd ->
                bestAd.destroy()
            }
            bestSplashAd = sdkAd
        }
        bestParallelAdBean = bestSDKParallelAdBean
    }

    /**
     * Destroys first, so the caller's null callback arrives after the flags and the socket are
     * released.
     */
    private fun errorOut(back: CallBack?) {
        StringBuilder().append("errorOut: ").append(back)
        destory()
        back?.call(null)
    }

    /**
     * Runs on the main thread after the socket returns SDK configs. It picks
     * NativeAdAdParallelStrategyPlus2 when the client's ty is "v2" and NativeAdAdParallelStrategy
     * otherwise.
     */
    internal fun loadSdkAd(context: Context, position: Int, splashDataBeans: List<ParallelAdBean>) {
        Logger.d(TAG, "loadSdkAd:")

        StringBuilder().append("loadSdkAd: ty = ").append(adSocketClient?.ty)
        // get广告配置，init
        // 参竞并请求广告，拿到最优广告
        adParallelStrategy = if (TextUtils.equals(adSocketClient?.ty, "v2")) {
            NativeAdAdParallelStrategyPlus2(context,this)
        } else {
            NativeAdAdParallelStrategy(context,this)
        }

        // Resets the click statistic counter for this position before a new load.
        SplashManager.getInstance().resetAdClickStatisticCount(position)
        Logger.d(TAG, "old loadSdkAd: adParallelStrategy = " + adParallelStrategy + ", postion = " + position)

        // 广告位请求类型(实时拉取，预拉取)
        realTimePull = true
        // This path always counts as a real-time pull with the no-cache reason.
        realTimePullReason = "无缓存"

        adParallelStrategy?.setRealTimePull(realTimePull)
        adParallelStrategy?.setRealTimePullReason(realTimePullReason)
        adParallelStrategy?.setCallBackForAdActionI(callBackForAdAction)

        // The client is non-null here because this method is only reached from its own listener.
        val listBeans = adSocketClient!!.getParalleAdConfigList(splashDataBeans)
        // The lambda runs when bidding completes. It copies the strategy's best ad and bean, marks
        // the SDK side done and re-checks the result.
        val initResult = adParallelStrategy?.init(context, position, listBeans, adSocketClient) {
                    bestSDKSplashAd = adParallelStrategy?.bestParellelAd
                    bestParallelAdBean = adParallelStrategy?.bestParellelAdBean
                    if (bestSDKSplashAd != null) {
                        bestSDKParallelAdBean = adParallelStrategy?.bestParellelAdBean
                    }
                    StringBuilder().append("old loadSdkAd:结束 bestSDKSplashAd = ").append(bestSDKSplashAd).append(", bestSDKParallelAdBean = ").append(bestSDKParallelAdBean)
                    loadSdkFinish = true
                    checkAdResult(context)
                }

        Logger.d(TAG, "loadSdkAd: SplashAdParallelStrategy init = $initResult, $adTag")
        // Any result other than true, including null, ends the load through errorOut.
        if (initResult == true) {
            Logger.d(TAG, "loadSdkAd: 老策略开屏拉取userTag=$adTag")
            AdStatisticUtil.setSplashLoadTime(positionType, adTag);
            adParallelStrategy?.loadMultiAd(context,null)
        } else {
            errorOut(callBack)
        }
    }

    /**
     * Reports how many configs arrived and the time since staticForStartLoadConfig.
     */
    internal fun staticForLoadConfigFinish(size: Int) {
        BiReporter.create().putString("99_ad_position_new", AdControlManager.getPositionName(adPosition))
                .putString("99_ad_type_new", AdControlManager.getAdTypeName(adType))
                .putString("99_ad_start_mode", if (SplashManager.isCodeLaunch()) "冷启动" else "热启动")
                .putLong("99_ad_diff_load_time", System.currentTimeMillis() - startloadConfigTime)
                .putInt("99_ad_config_size", size)
                .putString("99_ad_pull_status", "广告配置拉取结束")
                .putBoolean("99_ad_app_is_foreground", HomeKeyEventReceiver.isUIForeground())
                .apply("99_ad_event_show")
    }

    private fun staticForStartLoadConfig() {
        startloadConfigTime = System.currentTimeMillis()
        BiReporter.create().putString("99_ad_position_new", AdControlManager.getPositionName(adPosition))
                .putString("99_ad_type_new", AdControlManager.getAdTypeName(adType))
                .putString("99_ad_start_mode", if (SplashManager.isCodeLaunch()) "冷启动" else "热启动")
                .putString("99_ad_pull_status", "广告配置开始拉取")
                .putBoolean("99_ad_app_is_foreground", HomeKeyEventReceiver.isUIForeground())
                .apply("99_ad_event_show")
    }

    /**
     * Receives the final chosen ad, or null when nothing could be loaded.
     */
    interface CallBack {
        fun call(ad: NativeAvd?)
    }

    /**
     * 关闭
     */
    fun closeAd() {
        bestSplashAd?.let {
            it.destroy()
        }
        bestParallelAdBean?.let {
            BiReporter.create().putString("99_ad_position_new", AdControlManager.getPositionName(adPosition))
                    .putString("99_ad_type_new", AdControlManager.getAdTypeName(adType))
                    .putString("99_ad_start_mode", if (SplashManager.isCodeLaunch()) "冷启动" else "热启动")
                    .putString("99_ad_pull_status", "关闭广告")
                    .putString("99_tag", adTag)
                    .putString("99_ad_pull_mode", if (realTimePull) "实时拉取" else "预拉取")
                    .putInt("99_ad_plat", bestParallelAdBean!!.adPlat)
                    .putString("99_ad_id", bestParallelAdBean!!.adId)
                    .putInt("99_ad_price", bestParallelAdBean!!.price)
                    .putString("99_strategy_type", strategyType)
                    .apply("99_ad_event_click")
        }
    }

    /**
     * Clears the flags and releases the strategy and socket but leaves bestSplashAd, apiBanner and
     * bestSDKParallelAdBean set. Because hasDestroy is never cleared, later calls return
     * immediately.
     */
    fun destory() {
        StringBuilder().append("destory: ").append(this)
                .append(", hasDestroy: ")
                .append(hasDestroy)
        if (hasDestroy) {
            return
        }
        hasDestroy = true
        bestBannerCallBack?.destroy()
        adPosition = -1
        adParallelStrategy?.destroySelf()
        adParallelStrategy = null

        bestParallelAdBean = null
        bestSDKSplashAd = null

        adSocketClient?.destroy()

        hasCheckAdResult = false
        loadSdkFinish = false
        onAdApiDoneFinish = false
        onTimeOutFinish = false
        apiLoadTimeOut = false
    }

    /**
     * These wrappers fix the position: 2 here, 3 in loadAdNew and 5 in loadBannerIcon.
     */
    fun loadAd(context: Activity, back: CallBack?, callBackForAdAction: CallBackForAdAction) {
        loadAd(context,2, back, callBackForAdAction)
    }

    fun loadAdNew(context: Activity, back: CallBack?, callBackForAdAction: CallBackForAdAction) {
        loadAd(context,3, back, callBackForAdAction)
    }

    fun loadBannerIcon(context: Activity, back: CallBack?, callBackForAdAction: CallBackForAdAction) {
        loadAd(context,5, back, callBackForAdAction)
    }

    /**
     * 单个Banner广告位请求
     *
     * @param context
     * @param adPosition
     * @param back
     */
    fun loadAd(context: Activity, adPosition: Int, back: CallBack?, callBackForAdAction: CallBackForAdAction) {
        this.callBack = back
        this.callBackForAdAction = callBackForAdAction
        this.adPosition = adPosition
        positionType = when (adPosition) {
            2 -> {
                AdStatisticUtil.AD_POSITION.APP
            }
            5 -> {
                AdStatisticUtil.AD_POSITION.SWITCH
            }
            else -> {
                AdStatisticUtil.AD_POSITION.SHORT
            }
        }
        staticForStartLoadConfig()

        Thread(Runnable {
            adSocketClient = AdSocketClient().also {
                it.setAd_type("splash")
                it.setAd_position(ClientParams.getAdPosition(this@BannerAdManager.adPosition))
                it.setAdTypeValue(adType)
                it.setEntry_name(entryName)
                it.setOnSocketClientListener(object : AdSocketClient.OnSocketClientListener {
                    override fun onAdSdkDone(dataBeans: List<ParallelAdBean>) {
                        Logger.d(TAG, "OnSocketClientListener onAdSdkDone: " + dataBeans.size)

                        Logger.d(TAG, "loadSdkAd: pull_type = " + adSocketClient?.pull_type)
                        // With no SDK configs the SDK side counts as finished at once, so only an
                        // API ad can win.
                        if (dataBeans.isEmpty()) {
                            staticForLoadConfigFinish(0)
                            AdStatisticUtil.setSplashLoadTime(positionType, adTag)
                            ThreadPool.mainThread {
                                loadSdkFinish = true
                                checkAdResult(context)
                            }
                        } else {
                            staticForLoadConfigFinish(dataBeans.size)
                            ThreadPool.mainThread { loadSdkAd(context, this@BannerAdManager.adPosition, dataBeans) }
                        }
                    }

                    override fun onAdApiDone(dataBeans: List<ParallelAdBean>) {
                        Logger.d(TAG, "OnSocketClientListener onAdApiDone: " + dataBeans.size)
                        // The flag is written on the socket's thread before checkAdResult is
                        // posted to the main thread.
                        onAdApiDoneFinish = true
                        ThreadPool.mainThread { checkAdResult(context) }
                    }

                    override fun onTimeOut() {
                        Logger.d(TAG, "OnSocketClientListener onTimeOut: ")
                        onTimeOutFinish = true
                        // A timeout before API results marks apiLoadTimeOut; a timeout afterwards
                        // leaves it unchanged.
                        if (!onAdApiDoneFinish) {
                            apiLoadTimeOut = true
                        }
                        ThreadPool.mainThread { checkAdResult(context) }
                    }

                    override fun onDisconnect() {
                        Logger.d(TAG, "OnSocketClientListener onDisconnect: ")
                    }

                    override fun onConnectServerSuccess() {
                        Logger.d(TAG, "OnSocketClientListener onConnectServerSuccess: ")
                    }

                    override fun onGetSessionId() {
                        Logger.d(TAG, "OnSocketClientListener onGetSessionId: $adSocketClient")
                        // TAG grows on every call because the session details are appended, not
                        // replaced.
                        adTag = adSocketClient!!.ad_tag
                        strategyType = adSocketClient!!.ty
                        AdControlManager.setAdTagBean("splash_" + this@BannerAdManager.adPosition, adTag, strategyType)
                        TAG += "-" + adSocketClient!!.ad_type + "-" + adSocketClient!!.ad_position + "-" + adTag + "-" + strategyType
                        Logger.d(TAG, "onGetSessionId: " + adSocketClient!!.ad_type + ", " + adSocketClient!!.ad_position)
                    }
                })
            }
            val connect = adSocketClient!!.connect(context)
            Logger.d(TAG, "loadSdkAd: connect = $connect")
            if (!connect) {
                ThreadPool.mainThread { errorOut(back) }
            }
        }).start()
    }

    /**
     * When an API ad won, it reports that the ad is about to show and shows it. Otherwise it asks
     * the strategy to render with layout index 1 for position 3, 2 for position 5 and 0 otherwise,
     * then show. With no strategy, nothing happens.
     */
    fun showAd() {
        StringBuilder().append("showAd: ").append(apiBanner)
        apiBanner?.let {
            BiReporter.create().putString("99_ad_position_new", AdControlManager.getPositionName(adPosition))
                    .putString("99_ad_type_new", AdControlManager.getAdTypeName(adType))
                .putString("99_entry_name",entryName)
                    .putString("99_ad_start_mode", if (SplashManager.isCodeLaunch()) "冷启动" else "热启动")
                    .putString("99_ad_pull_status", "广告即将展示")
                    .putBoolean("99_ad_app_is_foreground", HomeKeyEventReceiver.isUIForeground())
                    .putString("99_ad_pull_mode", if (realTimePull) "实时拉取" else "预拉取")
                    .putString("99_ad_real_time_pull_reason", if (realTimePull) realTimePullReason else null)
                    .putInt("99_ad_plat", bestParallelAdBean!!.adPlat)
                    .putString("99_ad_id", bestParallelAdBean!!.adId)
                    .putInt("99_ad_price", bestParallelAdBean!!.price)
                    .putString("99_tag", adTag)
                    .putString("99_strategy_type", strategyType)
                    .putLong("99_ad_diff_load_time", adSocketClient!!.adDiffLoadTime)
                    .putLong("99_ad_diff_success_time", adDiffSuccessTime)
                    .apply("99_ad_event_show")
            apiBanner?.showAd()
        }?:run{
            val position = when(adPosition){
                3 -> {
                    1
                }
                5 -> {
                    2
                }
                else -> {
                    0
                }
            }
            adParallelStrategy?.renderAd(position)
            adParallelStrategy?.showAd(null)
        }

    }

    /**
     * Only ads that are NativeAvdChild receive the resume call.
     */
    fun onResume() {
        bestSplashAd?.let {
            if(it is NativeAvdChild){
                it.onResume()
            }
        }
    }

    companion object {
        /**
         * Reports the start of the check, then returns false for VIP users and false when the
         * position's ads are not released. Otherwise it returns true, and each outcome is reported
         * with its reason.
         */
        fun canShowAd(context: Context, position: Int, isVip: Boolean): Boolean {
            BiReporter.create().putString("99_ad_position_new", AdControlManager.getPositionName(position))
                    .putString("99_ad_type_new", "开屏广告")
                    .putString("99_ad_pull_status", "频控判断开始")
                    .putString("99_ad_start_mode", if (SplashManager.isCodeLaunch()) "冷启动" else "热启动")
                    .apply("99_ad_event_show")

            if (isVip) {
                BiReporter.create().putString("99_ad_position_new", AdControlManager.getPositionName(position))
                        .putString("99_ad_type_new", "开屏广告")
                        .putString("99_ad_pull_status", "频控不满足")
                        .putString("99_ad_start_mode", if (SplashManager.isCodeLaunch()) "冷启动" else "热启动")
                        .putString("99_ad_time_not_ok_reason", "VIP用户")
                        .apply("99_ad_event_show")
                return false
            }

            // 开屏
            if (!IAdModuleImpl.isAdReleased(context, IAdModuleImpl.adaptSplashPositionToAdPosition(position))) {
                BiReporter.create().putString("99_ad_position_new", AdControlManager.getPositionName(position))
                        .putString("99_ad_type_new", "开屏广告")
                        .putString("99_ad_pull_status", "频控不满足")
                        .putString("99_ad_start_mode", if (SplashManager.isCodeLaunch()) "冷启动" else "热启动")
                        .putString("99_ad_time_not_ok_reason", "新用户")
                        .apply("99_ad_event_show")
                return false
            }
            BiReporter.create().putString("99_ad_position_new", AdControlManager.getPositionName(position))
                    .putString("99_ad_type_new", "开屏广告")
                    .putString("99_ad_pull_status", "频控满足")
                    .putString("99_ad_start_mode", if (SplashManager.isCodeLaunch()) "冷启动" else "热启动")
                    .apply("99_ad_event_show")
            return true
        }
    }
}
