/*
 * Loads one splash ad per request and picks the higher-priced of the best SDK ad and the best API
 * ad. loadSplash resets the request flags and connects an ad socket on a background thread. The
 * socket's listener callbacks set completion flags and post to the main thread. From there they
 * either run an SDK parallel strategy or call checkAdResult, which decides at most once per
 * request and passes the chosen SplashAvd, or null, to the SplashCallback. showAd then shows the
 * prepared API ad or defers to the strategy. All state lives in fields of the instance returned by
 * getInstance, and destroy clears most of it and drops that instance.
 */
package ads.splash

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.ViewGroup
import ad.version.JsonBuilder
import ads.AdControlManager
import ads.report.BiReporter
import app.info.DeviceInfo
import com.galtenor.kxqp.avds.AdStatisticUtil
import com.galtenor.kxqp.avds.AvdParallelCallBack
import com.galtenor.kxqp.avds.AvdSplashCallBackImp
import com.galtenor.kxqp.avds.AvdsFactory
import com.galtenor.kxqp.avds.CallBackForAdAction
import com.galtenor.kxqp.avds.SplashAvd
import com.galtenor.kxqp.avds.config.AdConfig
import com.galtenor.kxqp.avds.old_parallel.IAdParallelStrategy
import com.galtenor.kxqp.avds.recevier.HomeKeyEventReceiver
import com.galtenor.kxqp.avds.socket.AdConfigCache
import com.galtenor.kxqp.avds.socket.AdSocketClient
import com.galtenor.kxqp.avds.socket.ClientParams
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.info.DataInfo
import com.galtenor.kxqp.splash.bean.ParallelAdBean
import com.android.admodule.manager.AdManager
import logging.Logger
import org.json.JSONObject

/**
 * Every field is shared by the socket listener, the strategy completion lambda, checkAdResult and
 * showAd of the current request. loadSplash resets only part of them, and destroy resets most of
 * the rest.
 */
open class SplashLoadManager {
    /**
     * Chosen in loadSdkAd from the socket's ty value. It stays null until SDK candidates arrive,
     * and showAd uses it whenever showApiAd is false.
     */
    private var adParallelStrategy: IAdParallelStrategy<SplashAvd>? = null
    /**
     * Rebuilt on each connectSocket call. It supplies ad_tag, ty, entry_name, adDiffLoadTime and
     * the highest-priced API candidate used by checkAdResult.
     */
    private var socketClient: AdSocketClient? = null
    //最终选出的广告
    private var bestParallelAdBean: ParallelAdBean? = null
    /**
     * Despite the name, this holds whichever ad is handed to the SplashCallback: either the
     * strategy's SDK ad or the API ad built in prepareApiAdShow.
     */
    private var bestApiSplashAd: SplashAvd? = null

    //sdk广告
    private var bestSdkSplashAd: SplashAvd? = null
    /**
     * Set only when the strategy actually produced an ad, so non-null here means there is an SDK
     * price to compare against the API candidate.
     */
    private var bestSdkParallelAdBean: ParallelAdBean? = null

    /**
     * These three flags gate checkAdResult. It decides only when loadSdkFinish is true and at
     * least one of API done, timeout or a null factory also holds.
     */
    private var onAdApiDoneFinish = false
    private var loadSdkFinish = false
    private var onTimeOutFinish = false
    /**
     * Set by onTimeOut only if the API result had not arrived yet; cleared by loadSplash, destroy
     * and setTimedOut.
     */
    private var timedOut = false

    /**
     * Becomes true at the end of prepareApiAdShow and makes showAd display bestApiSplashAd
     * directly instead of asking the strategy.
     */
    private var showApiAd = false
    /**
     * Start point for getApiLoadDiffTime, stamped when the API ad is prepared.
     */
    private var apiAdWillShowTime: Long = 0 //广告将要展示的时间点

    /**
     * Keeps checkAdResult from reporting and calling back twice, since onAdApiDone, onAdSdkDone,
     * onTimeOut and the strategy lambda can each call it.
     */
    private var hasCheckAdResult = false

    /**
     * Stamped by uploadAdConfigStart; uploadAdConfigSize reports the time elapsed since it.
     */
    private var startTime: Long = 0

    /**
     * Used by the API ad callbacks in prepareApiAdShow and forwarded to the strategy by
     * setCallBackForAdAction.
     */
    private var callBackForAdAction: CallBackForAdAction? = null

    /**
     * Extended in onGetSessionId with the ad type, position, adTag and strategy type so later log
     * lines identify the request.
     */
    private var tag = "SplashLoadManager"

    /**
     * Both stay "#" until onGetSessionId copies ad_tag and ty from the socket client into them.
     */
    private var adTag = "#"
    private var strategyType = "#"

    /**
     * Holds -1 before loadSplash and after destroy. The API click handler can rewrite 4 to 8.
     */
    private var splashPosition = -1
    /**
     * Mapped from positions 1 to 4 in loadSplash. Any other position leaves the previous value,
     * which starts as OTHER.
     */
    private var adPosition = AdStatisticUtil.AD_POSITION.OTHER

    fun getAdTag(): String {
        return adTag
    }

    fun getStrategyType(): String {
        return strategyType
    }

    fun getTag(): String {
        return tag
    }

    fun getAdPosition(): AdStatisticUtil.AD_POSITION {
        return adPosition
    }

    fun getSocketClient(): AdSocketClient? {
        return socketClient
    }

    fun getBestParallelAdBean(): ParallelAdBean? {
        return bestParallelAdBean
    }

    /**
     * Returns the chosen ad whatever its source, not only API ads.
     */
    fun getBestApiSplashAd(): SplashAvd? {
        return bestApiSplashAd
    }

    fun getSplashPosition(): Int {
        return splashPosition
    }

    companion object {
        /**
         * Cleared by destroy, so the next getInstance call builds a fresh manager.
         */
        private var instance: SplashLoadManager? = null

        @JvmStatic
        fun getInstance(): SplashLoadManager? {
            // Double-checked creation: the outer check skips the lock once an instance exists, and
            // the inner check stops two threads that passed the outer check from both creating
            // one.
            if (instance == null) {
                synchronized(SplashLoadManager::class.java) {
                    if (instance == null) {
                        instance = SplashLoadManager()
                    }
                }
            }
            return instance
        }
    }

    /**
     * Starts one load: it checks the network, resets per-request state, maps the position, reports
     * the start, then connects on a new thread. For example, position 3 sets adPosition to SHORT
     * and later registers the tag under "splash_3".
     */
    fun loadSplash(context: Context, position: Int, splashCallback: SplashCallback?) {
        val networkConnected = DeviceInfo.isActiveNetworkConnected(context)
        if (!networkConnected) {
            Log.e(tag, "loadSplash: no network")
            // The return sits inside let, so with no network and a null callback execution falls
            // through and the load proceeds anyway.
            splashCallback?.let {
                it.call(null)
                destroy()
                return
            }
        }
        SplashManager.getInstance().resetAdClickStatisticCount(position)
        // Clears the completion flags and SDK result left by an earlier request so that
        // checkAdResult waits for this request's events.
        hasCheckAdResult = false
        timedOut = false
        loadSdkFinish = false
        onAdApiDoneFinish = false
        onTimeOutFinish = false
        bestSdkSplashAd = null
        bestSdkParallelAdBean = null
        showApiAd = false
        this.splashPosition = position
        when (position) {
            1 -> adPosition = AdStatisticUtil.AD_POSITION.MAIN
            2 -> adPosition = AdStatisticUtil.AD_POSITION.APP
            3 -> adPosition = AdStatisticUtil.AD_POSITION.SHORT
            4 -> adPosition = AdStatisticUtil.AD_POSITION.HOME
        }

        // Must run after splashPosition is set, so the report carries the new position. It also
        // stamps startTime, which uploadAdConfigSize later subtracts.
        uploadAdConfigStart()

        // Socket work runs off the caller's thread; results come back through the listener, which
        // posts to the main thread.
        Thread { connectSocket(position, context, splashCallback) }.start()
    }

    /**
     * Builds the socket client, registers the listener that drives the rest of the request, then
     * connects synchronously on this background thread.
     */
    private fun connectSocket(position: Int, context: Context, splashCallback: SplashCallback?) {
        socketClient = AdSocketClient().apply {
            ad_type = "splash"
            setAdTypeValue(4)
            ad_position = ClientParams.getAdPosition(position)
            setOnSocketClientListener(object : AdSocketClient.OnSocketClientListener {
                override fun onGetSessionId() {
                    Logger.d(tag, "OnSocketClientListener onGetSessionId: $socketClient")
                    // Session data arrives here first; until then adTag and strategyType stay "#".
                    // AdControlManager records them under a key such as "splash_2".
                    adTag = socketClient!!.ad_tag
                    strategyType = socketClient!!.ty
                    AdControlManager.setAdTagBean("splash_" + position, adTag, strategyType)
                    // The tag grows to "SplashLoadManager-<ad_type>-<ad_position>-<adTag>-<ty>".
                    tag = "$tag-${socketClient!!.ad_type}-${socketClient!!.ad_position}-$adTag-$strategyType"
                    Logger.d(tag, "onGetSessionId: ${socketClient!!.ad_type}, ${socketClient!!.ad_position}")
                }

                override fun onConnectServerSuccess() {
                    Logger.d(tag, "OnSocketClientListener onConnectServerSuccess: ")
                }

                override fun onDisconnect() {
                    Logger.d(tag, "OnSocketClientListener onDisconnect: ")
                }

                override fun onAdApiDone(parallelAdBeans: List<ParallelAdBean>) {
                    Logger.d(tag, "OnSocketClientListener onAdApiDone: ${parallelAdBeans.size}")
                    // The flag is set on the socket thread, but the check itself is posted to the
                    // main thread.
                    onAdApiDoneFinish = true
                    ThreadPool.mainThread {
                        checkAdResult(context, splashCallback)
                    }
                }

                override fun onAdSdkDone(parallelAdBeans: List<ParallelAdBean>) {
                    Logger.d(tag, "OnSocketClientListener onAdSdkDone: ${parallelAdBeans.size}")

                    Logger.d(tag, "loadSdkAd: pull_type = ${socketClient?.pull_type}")

                    // With no SDK candidates nothing is loaded. loadSdkFinish is set directly so
                    // checkAdResult can decide on the API result alone.
                    if (parallelAdBeans.isEmpty()) {
                        uploadAdConfigSize(0)
                        AdStatisticUtil.setSplashLoadTime(getAdPosition(), adTag)
                        ThreadPool.mainThread {
                            loadSdkFinish = true
                            checkAdResult(context, splashCallback)
                        }
                        return
                    } else {
                        // With candidates, the strategy is built and started on the main thread;
                        // its completion lambda later sets loadSdkFinish.
                        uploadAdConfigSize(parallelAdBeans.size)
                        ThreadPool.mainThread {
                            loadSdkAd(context, position, parallelAdBeans, splashCallback)
                        }
                    }
                }

                override fun onTimeOut() {
                    Logger.d(tag, "OnSocketClientListener onTimeOut: ")
                    // onTimeOutFinish alone lets checkAdResult decide once the SDK side has
                    // finished; timedOut is set only when the API result had not come in.
                    onTimeOutFinish = true
                    if (!onAdApiDoneFinish) {
                        setTimedOut(true)
                    }
                    ThreadPool.mainThread {
                        checkAdResult(context, splashCallback)
                    }
                }

            })
        }

        // If connect returns false, no listener events follow, so the request ends here with a
        // null callback via fallbackOut.
        val connect = socketClient!!.connect(context)
        Logger.d(tag, "loadSplash: connect = $connect")
        if (!connect) {
            ThreadPool.mainThread { fallbackOut(splashCallback) }
        }
    }

    /**
     * Picks a strategy by the socket's ty: "v1" uses SplashParallelStrategyPlus, anything starting
     * with "v4" uses SplashAdStrategyPlus2, "v3" uses SplashAdStrategyPlus3, "v0" uses
     * SplashParallelStrategy, and any other value, null included, uses SplashAdStrategyPlus2.
     */
    private fun loadSdkAd(context: Context, position: Int, sdkBeans: List<ParallelAdBean>, splashCallback: SplashCallback?) {
        Logger.d(tag, "loadSdkAd:")
        val splashParallelStrategyPlus = SplashParallelStrategyPlus()

        if (TextUtils.equals(socketClient?.ty, "v1")) {
            this.adParallelStrategy = splashParallelStrategyPlus
            Logger.d(tag, "loadSplash: 老并行优化策略")
        } else if (socketClient?.ty?.startsWith("v4") == true) {
            adParallelStrategy = SplashAdStrategyPlus2()
            Logger.d(tag, "loadSplash: 老并行优化策略${socketClient?.ty}")
        } else if (TextUtils.equals(socketClient?.ty, "v3")) {
            adParallelStrategy = SplashAdStrategyPlus3()
            Logger.d(tag, "loadSplash: 老并行优化策略3")
        } else if (TextUtils.equals(socketClient?.ty, "v0")) {
            this.adParallelStrategy = SplashParallelStrategy()
            Logger.d(tag, "loadSplash: 老并行老策略")
        } else {
            this.adParallelStrategy = SplashAdStrategyPlus2()
            Logger.d(tag, "loadSplash: 老并行优化策略${socketClient?.ty}")
        }

        Logger.d(tag, "old loadSdkAd: adParallelStrategy = $adParallelStrategy, postion = $position")
        // The socket client converts the SDK beans into the config list the strategy's init
        // expects.
        val paralleAdConfigList = socketClient!!.getParalleAdConfigList(sdkBeans)
        // The lambda is the strategy's completion hook. If init returns false, or the strategy is
        // null, errorOut ends the request with a null callback.
        val initSuccess = adParallelStrategy?.init(context, position, paralleAdConfigList, socketClient) {
            onSdkAdLoaded(context, splashCallback)
        }
        Logger.d(tag, "loadSdkAd: SplashAdParallelStrategy init = $initSuccess, $adTag")
        if (initSuccess == true) {
            Logger.d(tag, "loadSdkAd: 老策略开屏拉取userTag=$adTag")
            AdStatisticUtil.setSplashLoadTime(adPosition, adTag)
            // Loading is asynchronous; results come back only through the init lambda into
            // onSdkAdLoaded.
            adParallelStrategy?.loadMultiAd(context, null)
        } else {
            errorOut(splashCallback)
        }
    }

    /**
     * bestParallelAdBean is copied even when no ad loaded, but bestSdkParallelAdBean is set only
     * alongside a real ad, so checkAdResult compares prices only for an ad that exists.
     */
    private fun onSdkAdLoaded(context: Context, splashCallback: SplashCallback?) {
        bestSdkSplashAd = adParallelStrategy?.bestParellelAd
        bestParallelAdBean = adParallelStrategy?.bestParellelAdBean
        if (bestSdkSplashAd != null) {
            bestSdkParallelAdBean = adParallelStrategy?.bestParellelAdBean
        }
        loadSdkFinish = true
        checkAdResult(context, splashCallback)
    }

    fun setSplashPosition(splashPosition: Int) {
        this.splashPosition = splashPosition
    }

    //赋值adtag
    fun setAdTag(adTag: String) {
        this.adTag = adTag
    }

    fun setStrategyType(strategyType: String) {
        this.strategyType = strategyType
    }

    fun setTag(tag: String) {
        this.tag = tag
    }

    fun setTimedOut(timedOut: Boolean) {
        this.timedOut = timedOut
    }

    //广告的播放和关闭回调
    fun setCallBackForAdAction(callBackForAdAction: CallBackForAdAction) {
        // Forwarded only to a strategy that already exists; the API ad callbacks read the field
        // itself when they fire.
        this.callBackForAdAction = callBackForAdAction
        adParallelStrategy?.setCallBackForAdActionI(callBackForAdAction)
    }

    private fun fallbackOut(splashCallback: SplashCallback?) {
        errorOut(splashCallback)
    }

    /**
     * Tears down state first, then reports no ad to the caller with null.
     */
    private fun errorOut(splashCallback: SplashCallback?) {
        destroy()
        splashCallback?.let {
            it.call(null)
        }
    }

    /**
     * Synchronized on this manager, and the hasCheckAdResult guard below makes every call after
     * the first decision return immediately.
     */
    @Synchronized
    private fun checkAdResult(context: Context, splashCallback: SplashCallback?) {
        if (hasCheckAdResult) {
            Log.e(tag, "checkAdResult: hasCheckAdResult")
            return
        }
        Logger.d(tag, "checkAdResult: loadSdkFinish: $loadSdkFinish, onAdApiDoneFinish: $onAdApiDoneFinish, onTimeOutFinish: $onTimeOutFinish, hasCheckAdResult: $hasCheckAdResult")
        // A null factory lets the decision go ahead without waiting for the API result or the
        // timeout.
        val zmAdFactory = AdManager.initAdFactory(context, 1000)
        Logger.d(tag, "checkAdResult: zmAdFactory = $zmAdFactory")
        // Example: SDK done, API not done, no timeout and a non-null factory means it returns
        // without setting hasCheckAdResult, so a later onAdApiDone or onTimeOut retries the check.
        if (loadSdkFinish && (zmAdFactory == null || onAdApiDoneFinish || onTimeOutFinish)) {
            hasCheckAdResult = true //校验过,不再进行校验
            Logger.d(tag, "checkAdResult: bestSplash = $bestSdkSplashAd")
            // With no socket client, neither best field is touched here and the values already
            // stored decide the outcome.
            if (socketClient != null) {
                //sdk广告与api广告谁价格高选谁
                val bestApiSplash = socketClient?.getApiHighestPriceParallelAdBean(context)
                bestApiSplash?.let {
                    val bestSDKSplash = bestSdkParallelAdBean
                    if (bestSDKSplash != null) {
                        val bestSDKPrice = bestSDKSplash.price
                        val bestApiPrice = it.price
                        // Ties go to the SDK ad. For example, SDK 500 against API 500 keeps the
                        // SDK ad, while SDK 400 against API 500 switches to the API ad through
                        // prepareApiAdShow.
                        if (bestSDKPrice >= bestApiPrice) {
                            //sdk优先
                            bestParallelAdBean = bestSdkParallelAdBean
                            bestApiSplashAd = bestSdkSplashAd
                        } else {
                            prepareApiAdShow(context, bestApiSplash)
                        }
                    } else {
                        // No SDK ad loaded, so the API candidate wins whatever its price.
                        prepareApiAdShow(context, bestApiSplash)
                    }
                } ?: run {
                    // No API candidate: the SDK result is used, even when it is null.
                    bestParallelAdBean = bestSdkParallelAdBean
                    bestApiSplashAd = bestSdkSplashAd
                }
            }
            Logger.d(tag, "checkAdResult: bestSplash = $bestApiSplashAd, bestParallelAdBean = $bestParallelAdBean")
            // A null ad means a failure report followed by destroy; the callback below then
            // receives null.
            if (bestApiSplashAd == null) {
                Logger.e(tag, "checkAdResult:结果 无最优广告")
                //上报
                BiReporter.getInstance()
                        .putString("99_ad_position_new", AdControlManager.getPositionName(splashPosition))
                        .putString("99_ad_type_new", AdControlManager.getAdTypeName(4))
                        .putString("99_ad_start_mode", if (SplashManager.isCodeLaunch()) {
                            "冷启动"
                        } else {
                            "热启动"
                        })
                        .putString("99_ad_pull_status", "广告拉取失败")
                        .putBoolean("99_ad_app_is_foreground", HomeKeyEventReceiver.isUIForeground())
                        .putString("99_tag", adTag)
                        .putString("99_strategy_type", strategyType)
                        .apply("99_ad_event_show")

                destroy()
            } else {
                // The success report and the cached result both need the bean, so they are skipped
                // when only the ad is known.
                if (bestParallelAdBean != null) {
                    //上报
                    BiReporter.getInstance()
                            .putString("99_ad_position_new", AdControlManager.getPositionName(splashPosition))
                            .putString("99_ad_type_new", AdControlManager.getAdTypeName(4))
                            .putString("99_ad_start_mode", if (SplashManager.isCodeLaunch()) {
                                "冷启动"
                            } else {
                                "热启动"
                            })
                            .putString("99_ad_pull_status", "广告拉取成功")
                            .putBoolean("99_ad_app_is_foreground", HomeKeyEventReceiver.isUIForeground())
                            .putInt("99_ad_plat", bestParallelAdBean!!.adPlat)
                            .putString("99_ad_id", bestParallelAdBean!!.adId)
                            .putInt("99_ad_price", bestParallelAdBean!!.price)
                            .putString("99_tag", adTag)
                            .putString("99_strategy_type", strategyType)
                            .putLong("99_ad_diff_load_time", socketClient!!.adDiffLoadTime)
                            .apply("99_ad_event_show")

                    // The time is stored in whole seconds, so 1700000000123 ms becomes 1700000000.
                    val adResultJob = JSONObject()
                            .put("adPlat", bestParallelAdBean!!.adPlat)
                            .put("adId", bestParallelAdBean!!.adId)
                            .put("price", bestParallelAdBean!!.price)
                            .put("time", System.currentTimeMillis() / 1000L)
                            .put("adTag", adTag)
                            .put("ty", strategyType)
                    // Caches the winning result under "splash" and the client-side position name.
                    AdConfigCache(context).restoreAdResult("splash", ClientParams.getAdPosition(splashPosition), adResultJob)
                }
                Logger.d(tag, "checkAdResult: 产生最优广告: $bestParallelAdBean")
            }
            // Runs on both branches, passing the chosen ad or null.
            splashCallback?.let {
                it.call(bestApiSplashAd)
            }
        }
    }

    /**
     * True for any chosen ad, SDK or API.
     */
    fun hasApiSplashAd(): Boolean {
        return bestApiSplashAd != null
    }

    /**
     * 包含广告最终的回调：什么原因时候回调，参考 setCallBackForAdAction
     */
    fun showAd(context: Activity, viewGroup: ViewGroup): Boolean {
        Logger.d(tag, "showAd: ad展示开屏 adTag: $adTag, showApiAd: $showApiAd, adPostion: $splashPosition, context: $context, viewGroup: $viewGroup, bestParallelAdBean: $bestParallelAdBean")
        // Only logs; both display paths still run.
        if (bestParallelAdBean == null) {
            Log.e(tag, "showAd: bestParallelAdBean is null, please check code!!!")
        }
        // The API path returns true without checking whether the ad displayed. The strategy path
        // returns whatever the strategy's showAd reports.
        if (showApiAd) {
            //上报
            AdStatisticUtil.uploadSplashShow(context)

            bestParallelAdBean?.let {
                //上报
                BiReporter.getInstance()
                        .putString("99_ad_position_new", AdControlManager.getPositionName(splashPosition))
                        .putString("99_ad_type_new", AdControlManager.getAdTypeName(4))
                        .putString("99_entry_name", socketClient!!.entry_name)
                        .putString("99_ad_start_mode", if (SplashManager.isCodeLaunch()) {
                            "冷启动"
                        } else {
                            "热启动"
                        })
                        .putString("99_ad_pull_status", "广告即将展示")
                        .putBoolean("99_ad_app_is_foreground", HomeKeyEventReceiver.isUIForeground())
                        .putInt("99_ad_plat", it.adPlat)
                        .putString("99_ad_id", it.adId)
                        .putInt("99_ad_price", it.price)
                        .putString("99_tag", adTag)
                        .putString("99_strategy_type", strategyType)
                        .putLong("99_ad_diff_load_time", socketClient!!.adDiffLoadTime)
                        .putLong("99_ad_diff_success_time", getApiLoadDiffTime())
                        .apply("99_ad_event_show")
            }

            // Swaps in the Activity before display, since prepareApiAdShow built the ad with the
            // load-time context.
            bestApiSplashAd?.setContext(context)
            bestApiSplashAd?.showAd(viewGroup)
            return true
        } else {
            adParallelStrategy?.updateContext(context)
            return adParallelStrategy?.showAd(viewGroup) == true
        }
    }

    /**
     * Makes the API candidate the winner: it stamps the time, builds a splash ad from the factory
     * for its adPlat, fills the info map, applies the shake settings and registers callbacks. If
     * the factory is null, bestApiSplashAd stays null and checkAdResult takes its failure branch.
     */
    private fun prepareApiAdShow(context: Context, bestApiSplashParallelBean: ParallelAdBean) {
        Logger.d(tag, "apiAdWillShow: ")
        apiAdWillShowTime = System.currentTimeMillis()
        bestParallelAdBean = bestApiSplashParallelBean
        val adPlat = bestParallelAdBean!!.adPlat
        val adId = bestParallelAdBean!!.adId
        val adFactory = AdManager.initAdFactory(context, adPlat)
        Logger.d(tag, "apiAdWillShow: adFactory = $adFactory")
        adFactory?.setAd_source(adPlat)
        bestApiSplashAd = adFactory?.getAD(AvdsFactory.ADTYPE_SPLASH) as SplashAvd?
        val adInfoMap: MutableMap<String, Any> = LinkedHashMap()
        adInfoMap["adId"] = adId!!
        adInfoMap["adPlat"] = adPlat
        adInfoMap["oaid"] = DataInfo.getOaid()

        //上报打乱相关的参数
        val shakeBeanMap = AdConfig.getShakeBeanMap(context)
        Logger.d(tag, "apiAdWillShow: adPlat = $adPlat , shakeBeanMap = $shakeBeanMap")

        // Merges the shake settings and the ad's position into adInfoMap before onApiLoadSuccess
        // receives it.
        AdConfig.scheduleSplashAdMapWithShakeBean(bestApiSplashParallelBean, AdStatisticUtil.getAdPosition(adPosition), shakeBeanMap, adInfoMap)

        bestApiSplashAd?.onApiLoadSuccess(context, bestParallelAdBean?.adData, object : AvdParallelCallBack() {
            // Per-callback flag: ACTION_AD_SHOW uploads media info on every call, but
            // ACTION_AD_CLICK uploads only the first time, because it sets this flag.
            private var closeHandled = false
            override fun onAdDismissed() {
                super.onAdDismissed()
                Logger.d(tag, "onApiLoadSuccess onAdDismissed: ")
                // Routes the plain dismissal through the overload below with the default type, so
                // callBackForAdAction is notified.
                onAdDismissed(AvdSplashCallBackImp.DISMISS_TYPE_DEFAULT) //这里统一是0
            }

            override fun onAdHandle(action: Int, map: MutableMap<String, Any>) {
                super.onAdHandle(action, map)

                Logger.d(tag, "onAdHandle: action = $action , bestParallelAdBean = $bestParallelAdBean")
                try {
                    if (bestParallelAdBean != null) {
                        //点击时上报竞价胜出的价格
                        if (AvdSplashCallBackImp.ACTION_AD_SHOW == action) { //点击
                            // win_price is added only on ACTION_AD_SHOW for a compete ad whose
                            // price is not -1.
                            if (bestParallelAdBean!!.isCompeteAd && bestParallelAdBean!!.price != -1) { //若胜出竞价，上报自己胜得的价格
                                map["win_price"] = bestParallelAdBean!!.price
                            }
                        }
                        map["price_param"] = bestParallelAdBean!!.price
                        map["tag"] = bestParallelAdBean!!.tag
                        map["ty"] = strategyType

                        //1004 点击每次都上报，1005 关闭只上报一次
                        if ((AvdSplashCallBackImp.ACTION_AD_SHOW == action || AvdSplashCallBackImp.ACTION_AD_CLICK == action) && !(AvdSplashCallBackImp.ACTION_AD_SHOW != action && closeHandled)) {
                            // This rewrites the field itself, so every later report from this
                            // manager uses 8 until the next loadSplash.
                            if (splashPosition == 4) {
                                splashPosition = 8
                            }
                            // Only show or click reach here, so a click gives 2 and a show gives
                            // 1.
                            val type = if (action != AvdSplashCallBackImp.ACTION_AD_SHOW && action == AvdSplashCallBackImp.ACTION_AD_CLICK) 2 else 1
                            if (AvdSplashCallBackImp.ACTION_AD_CLICK == action) {
                                closeHandled = true
                            }
                            // Builds the media JSON from the enriched map and the ad data, then
                            // tags it with action and ad_ty before uploading.
                            val jsonString = AdStatisticUtil.scheduleSaveSplashAdMedia(splashPosition, map, bestApiSplashParallelBean.adData)
                            val mediaInfoBuilder = JsonBuilder.create().parse(jsonString)
                                    .putObject("action", type)
                                    .putString("ad_ty", "splash")
                            AdStatisticUtil.uploadSplashMediaInfo(mediaInfoBuilder.toJsonString())
                        }

                        Logger.d(tag, "onApiLoadSuccess onAdHandle: $action, map = $map, mCallBackForAdAction = $callBackForAdAction")

                        // Forwarded after enrichment, so the listener sees price_param, tag and ty
                        // in the map.
                        callBackForAdAction?.onHandle(action, map)
                    }
                } catch (e: Exception) {
                    // Any exception is printed and not rethrown, so a failure while reporting does
                    // not propagate back into the ad callback.
                    e.printStackTrace()
                }
            }

            override fun onAdDismissed(action: Int) {
                super.onAdDismissed(action)
                // Passes the dismissal type through to the caller's listener.
                callBackForAdAction?.onAdDismiss(action)
            }
        }, null, adInfoMap)
        // Set last, so showAd takes the API path only after everything above has run.
        showApiAd = true
    }

    private fun getApiLoadDiffTime(): Long {
        // Called only on the API display path, after prepareApiAdShow has stamped the start point.
        return Math.abs(System.currentTimeMillis() - apiAdWillShowTime)
    }

    //广告配置拉取结束上报
    private fun uploadAdConfigSize(adConfigList: Int) {
        //上报
        BiReporter.getInstance()
                .putString("99_ad_position_new", AdControlManager.getPositionName(splashPosition))
                .putString("99_ad_type_new", AdControlManager.getAdTypeName(4))
                .putString("99_ad_start_mode", if (SplashManager.isCodeLaunch()) {
                    "冷启动"
                } else {
                    "热启动"
                })
                .putLong("99_ad_diff_load_time", System.currentTimeMillis() - startTime)
                .putInt("99_ad_config_size", adConfigList)
                .putString("99_ad_pull_status", "广告配置拉取结束")
                .putBoolean("99_ad_app_is_foreground", HomeKeyEventReceiver.isUIForeground())
                .apply("99_ad_event_show")
    }

    private fun uploadAdConfigStart() {
        // Stamped before reporting so that uploadAdConfigSize measures from the start of the
        // config pull.
        startTime = System.currentTimeMillis()
        //上报
        BiReporter.getInstance()
                .putString("99_ad_position_new", AdControlManager.getPositionName(splashPosition))
                .putString("99_ad_type_new", AdControlManager.getAdTypeName(4))
                .putString("99_ad_start_mode", if (SplashManager.isCodeLaunch()) {
                    "冷启动"
                } else {
                    "热启动"
                })
                .putString("99_ad_pull_status", "广告配置开始拉取")
                .putBoolean("99_ad_app_is_foreground", HomeKeyEventReceiver.isUIForeground())
                .apply("99_ad_event_show")
    }

    /**
     * Receives the chosen ad, or null on no network, connect failure, init failure or no winner.
     */
    interface SplashCallback {
        fun call(ad: SplashAvd?)
    }

    /**
     * Destroys the strategy and the socket client and resets the flags and position.
     * bestApiSplashAd and showApiAd are left as they are.
     */
    open fun destroy() {
        splashPosition = -1
        adParallelStrategy?.destroySelf()
        adParallelStrategy = null
        bestParallelAdBean = null
        bestSdkSplashAd = null
        socketClient?.destroy()
        hasCheckAdResult = false
        loadSdkFinish = false
        onAdApiDoneFinish = false
        onTimeOutFinish = false
        timedOut = false
        // Only the singleton reference is dropped; anyone still holding this object keeps its
        // remaining fields.
        instance = null
    }
}
