/*
 * Loads one rewarded video ad for an ad position and hands the winner, or null, to a CallBack.
 * loadAd starts a background thread that builds and connects an AdSocketClient. The client's
 * listener events are posted to the main thread. When the SDK config list arrives, loadSdkAd picks
 * a parallel strategy from the client's ty and runs it. checkAdResult is synchronized and runs
 * once per cycle. Once the SDK load is finished and the API side is absent, done or timed out, it
 * takes the SDK winner, reports a BI show event, caches the winner and calls the CallBack. showAd
 * goes through the strategy, and destory tears everything down.
 */
package com.galtenor.kxqp.avds.reward

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.galtenor.kxqp.avds.AdStatisticUtil
import com.galtenor.kxqp.avds.AvdSplashCallBackImp
import com.galtenor.kxqp.avds.AvdsFactory
import com.galtenor.kxqp.avds.CallBackForAdAction
import com.galtenor.kxqp.avds.CallBackForRewarAdAction
import com.galtenor.kxqp.avds.RewardAvd
import com.galtenor.kxqp.avds.config.AdReportBiBaseBean
import com.galtenor.kxqp.avds.old_parallel.IAdParallelStrategy
import com.galtenor.kxqp.avds.recevier.HomeKeyEventReceiver
import com.galtenor.kxqp.avds.socket.AdConfigCache
import com.galtenor.kxqp.avds.socket.AdSocketClient
import com.galtenor.kxqp.avds.socket.ClientParams
import com.galtenor.kxqp.gs.thpool.ThreadPool
import app.util2.Md5Util
import com.galtenor.kxqp.info.DataInfo
import com.galtenor.kxqp.splash.bean.ParallelAdBean
import ads.AdControlManager
import app.info.ApkInfo
import app.info.DeviceInfo
import oa.Logger
import org.json.JSONObject
import ads.splash.SplashManager
import ads.report.BiReporter
import com.android.admodule.manager.AdManager

/**
 * The entry name goes into every BI report and into the socket client's entry_name. hasDestroy is
 * set by destory and never cleared, so after destory a later loadAd on the same instance drops its
 * new client on the background thread.
 */
class RewardAdManager(entry: String) {

    /**
     * Null until loadSdkAd runs and again after destory; showAd does nothing while it is null.
     */
    private var adParallelStrategy: IAdParallelStrategy<RewardAvd>? = null
    private var callBack: CallBack? = null
    private var callBackForAdAction: CallBackForAdAction? = null
    private lateinit var adSocketClient: AdSocketClient
    /**
     * Volatile because the background thread in loadAd reads it while destory may write it on
     * another thread.
     */
    @Volatile
    private var hasDestroy = false
    /**
     * This per-instance tag gets a suffix appended on every onGetSessionId.
     */
    private var TAG = "RewardAdManager"
    private var entryName: String = entry

    companion object {
        private var TAG = "RewardAdManager"

        /**
         * 获取媒体额外信息
         */
        @JvmStatic
        fun getMediaExtraInfo(context: Context, adId: String): String {
            // Builds the media extra JSON from package, channels, version code, device id, oaid
            // and user id.
            val json = JSONObject()
            val pgName = context.packageName
            json.put("pkg", pgName)
            json.put("chid", ApkInfo.readMainChannel(context))
            json.put("subchid", ApkInfo.readSubChannel(context))
            json.put("versionCode", ApkInfo.getApkVersionCode(context))
            val aid = DeviceInfo.getDeviceId(context)
            json.put("aid", aid)
            json.put("oaid", DataInfo.getOaid())
            json.put("rid", DataInfo.getUserId())
            // transId is the md5 of adId, device id and current millis joined with no separator,
            // so repeated calls for the same ad give different ids.
            json.put("transId", Md5Util.md5(adId + aid + System.currentTimeMillis()))
            Log.d(TAG, "getMediaExtraInfo: $json")
            return json.toString()
        }
    }

    //结果
    var bestSplashAd: RewardAvd? = null
    /**
     * Winner bean whose plat, id and price are reported and cached by checkAdResult.
     */
    var bestParallelAdBean: ParallelAdBean? = null

    //旧的结果
    var bestSDKSplashAd: RewardAvd? = null
    /**
     * Written by the strategy's finish callback in loadSdkAd and copied into the two fields above
     * only when checkAdResult resolves.
     */
    var bestSDKParallelAdBean: ParallelAdBean? = null

    /**
     * Set by onAdApiDone; one of the alternatives that let checkAdResult resolve.
     */
    private var onAdApiDoneFinish = false
    /**
     * Set by onTimeOut; also lets checkAdResult resolve once the SDK side has finished.
     */
    private var onTimeOutFinish = false
    /**
     * Must be true before checkAdResult can resolve; set by the strategy callback or by an empty
     * SDK config list.
     */
    private var loadSdkFinish = false
    /**
     * Once true, later checkAdResult calls return at once until destory resets it, so the CallBack
     * fires at most once per cycle.
     */
    var hasCheckAdResult = false
    private lateinit var positionType: AdStatisticUtil.AD_POSITION
    /**
     * API加载超时
     */
    private var apiLoadTimeOut = false

    /**
     * Only assigned in loadSdkAd. The onAdDismiss wrapper uses it, so it must exist before any
     * dismiss event arrives.
     */
    private lateinit var rewardStatistic: RewardStatistic

    //广告位ID
    private var adPosition = -1

    /** 实时拉取标志 */
    private var realTimePull = false

    /** 实时拉取原因 */
    private var realTimePullReason: String? = null

    /**
     * Stays "#" until onGetSessionId copies the client's ad_tag.
     */
    var adTag = "#"
        private set
    /** 策略类型 */
    var strategyType = "#"
        private set

    /**
     * loadSdkAd overwrites both pull fields, with true and its own reason, so values set here only
     * reach reports when the SDK list is empty.
     */
    fun setRealTimePull(realTimePull: Boolean) {
        this.realTimePull = realTimePull
    }

    fun setRealTimePullReason(realTimePullReason: String?) {
        this.realTimePullReason = realTimePullReason
    }

    /**
     * 检查广告结果, 用于选择赢家广告
     */
    @Synchronized
    private fun checkAdResult(context: Context) {
        // A second trigger, such as a timeout after the API finished, ends here without reporting
        // twice.
        if (hasCheckAdResult) {
            Log.e(TAG, "checkAdResult: hasCheckAdResult")
            return
        }
        Logger.d(TAG, "checkAdResult: loadSdkFinish: $loadSdkFinish, onAdApiDoneFinish: $onAdApiDoneFinish, onTimeOutFinish: $onTimeOutFinish, hasCheckAdResult: $hasCheckAdResult")
        // A null factory means no API competitor is waited for, so the SDK result alone decides.
        val zmSplashAdFactory: AvdsFactory? = AdManager.initAdFactory(context, 1000)
        Logger.d(TAG, "checkAdResult: zmAdFactory = $zmSplashAdFactory")
        // Example: SDK finished, factory present, API not done, no timeout gives false, so nothing
        // happens until onAdApiDone or onTimeOut posts another check.
        if (loadSdkFinish && (zmSplashAdFactory == null || onAdApiDoneFinish || onTimeOutFinish)) {
            hasCheckAdResult = true
            Logger.d(TAG, "checkAdResult: bestSplash = $bestSDKSplashAd")
            bestSplashAd = bestSDKSplashAd
            bestParallelAdBean = bestSDKParallelAdBean
            Logger.d(TAG, "checkAdResult: bestSplash = $bestSplashAd, bestParallelAdBean = $bestParallelAdBean")


            //旧策略在此处打点
            if (bestSplashAd == null) {
                Logger.e(TAG, "checkAdResult:结果 无最优广告")
                BiReporter.create()
                    .putString("99_ad_position_new", AdControlManager.getPositionName(adPosition))
                    .putString("99_ad_type_new", AdControlManager.getAdTypeName(9))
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
                val bestParallelAdBean1 = bestParallelAdBean
                // A winner can exist without a bean; then neither the success report nor the cache
                // entry is written.
                if (bestParallelAdBean1 != null) {
                    BiReporter.create()
                        .putString("99_ad_position_new", AdControlManager.getPositionName(adPosition))
                        .putString("99_ad_type_new", AdControlManager.getAdTypeName(9))
                        .putString("99_entry_name", entryName)
                        .putString("99_ad_start_mode", if (SplashManager.isCodeLaunch()) "冷启动" else "热启动")
                        .putString("99_ad_pull_status", "广告拉取成功")
                        .putBoolean("99_ad_app_is_foreground", HomeKeyEventReceiver.isUIForeground())
                        .putString("99_ad_pull_mode", if (realTimePull) "实时拉取" else "预拉取")
                        .putString("99_ad_real_time_pull_reason", if (realTimePull) realTimePullReason else null)

                        .putInt("99_ad_plat", bestParallelAdBean1.adPlat)
                        .putString("99_ad_id", bestParallelAdBean1.adId)
                        .putInt("99_ad_price", bestParallelAdBean1.price)
                        .putString("99_tag", adTag)
                        .putString("99_strategy_type", strategyType)
                        .putLong("99_ad_diff_load_time", adSocketClient.adDiffLoadTime)
                        .apply("99_ad_event_show")

                    //保存到缓存中
                    val jo = JSONObject()
                    jo.put("adPlat", bestParallelAdBean1.adPlat)
                    jo.put("adId", bestParallelAdBean1.adId)
                    jo.put("price", bestParallelAdBean1.price)
                    // Stored in seconds, not milliseconds.
                    jo.put("time", System.currentTimeMillis() / 1000)
                    jo.put("adTag", adTag)
                    jo.put("ty", strategyType)
                    val adConfigCache = AdConfigCache(context)
                    // The winner is cached under the "splash" key and the client's position
                    // string.
                    adConfigCache.restoreAdResult("splash", ClientParams.getAdPosition(adPosition), jo)
                }
                Logger.d(TAG, "checkAdResult: 产生最优广告: $bestParallelAdBean")
            }
            // Runs while this object's lock is held, with the winner or null.
            if (callBack != null) {
                callBack!!.call(bestSplashAd)
            }
        }
    }

    /**
     * Destroys first, so any state read from the CallBack is already reset.
     */
    private fun errorOut(callBack: CallBack?) {
        Log.d(TAG, "errorOut: $callBack")
        destory()
        if (callBack != null) {
            callBack.call(null)
        }
    }

    /**
     * 在老广告策略中拉取广告
     */
    private fun loadSdkAd(context: Context, adPosition: Int, paralleAdConfigs: List<ParallelAdBean?>?) {
        Logger.d(TAG, "loadSdkAd:")
        Log.d(TAG, "loadSdkAd: ty = " + adSocketClient.ty)
        rewardStatistic = RewardStatistic()
        // A ty of "v2" selects the Plus2 strategy; any other value, including before a session id
        // exists, selects the default one.
        adParallelStrategy = if (TextUtils.equals(adSocketClient.ty, "v2")) {
            RewardAdParallelStrategyPlus2(rewardStatistic)
        } else {
            RewardAdParallelStrategy(rewardStatistic)
        }
        Logger.d(TAG, "old loadSdkAd: adParallelStrategy = $adParallelStrategy, postion = $adPosition")
        // Loading here always counts as a real-time pull with its fixed reason, replacing earlier
        // setter values.
        realTimePull = true
        realTimePullReason = "无缓存"
        adParallelStrategy?.setRealTimePull(realTimePull)
        adParallelStrategy?.setRealTimePullReason(realTimePullReason)
        adParallelStrategy?.setCallBackForAdActionI(callBackForAdAction)
        // The client reworks the received list before the strategy sees it.
        val paralleAdConfigs1 = adSocketClient.getParalleAdConfigList(paralleAdConfigs)
        // The lambda runs when the strategy finishes loading. It copies the strategy's winner into
        // the SDK fields, marks the SDK side done and tries to resolve.
        val isLoadAdParalleInit = adParallelStrategy?.init(
            context,
            adPosition,
            paralleAdConfigs1,
            adSocketClient
        ) {
            bestSDKSplashAd = adParallelStrategy?.bestParellelAd
            bestParallelAdBean = adParallelStrategy?.bestParellelAdBean
            // The SDK bean is only replaced when an ad was found, so the bean stays paired with a
            // real ad.
            if (bestSDKSplashAd != null) {
                bestSDKParallelAdBean = adParallelStrategy?.bestParellelAdBean
            }
            Log.d(TAG, "old loadSdkAd:结束 bestSDKSplashAd = $bestSDKSplashAd, bestSDKParallelAdBean = $bestSDKParallelAdBean")
            loadSdkFinish = true
            checkAdResult(context)
        }
        Logger.d(TAG, "loadSdkAd: SplashAdParallelStrategy init = $isLoadAdParalleInit, $adTag")
        // init returns Boolean?; both false and null (no strategy) end in errorOut with a null
        // result.
        if (isLoadAdParalleInit == true) {
            Logger.d(TAG, "loadSdkAd: 老策略开屏拉取userTag=$adTag")
            AdStatisticUtil.setSplashLoadTime(positionType, adTag)
            adParallelStrategy?.loadMultiAd(context, null)
        } else {
            errorOut(callBack)
        }
    }

    /**
     * 销毁
     */
    fun destory() {
        Log.d(TAG, "destory: $this, hasDestroy: $hasDestroy")
        // Makes repeated calls harmless; the CallBack paths and callers may all call it.
        if (hasDestroy) {
            return
        }
        hasDestroy = true
        adPosition = -1
        adParallelStrategy?.destroySelf()
        adParallelStrategy = null

        bestParallelAdBean = null
        bestSplashAd = null

        // The client is assigned on the background thread, so destory can run before it exists.
        if (this::adSocketClient.isInitialized) {
            adSocketClient.destroy()
        }

        // Resets the result flags so checkAdResult could resolve again; hasDestroy itself stays
        // true.
        hasCheckAdResult = false
        loadSdkFinish = false
        onAdApiDoneFinish = false
        onTimeOutFinish = false
        apiLoadTimeOut = false
    }

    /**
     * 加载广告
     */
    fun loadAd(context: Activity, callBack: CallBack?, callBackForAdAction: CallBackForRewarAdAction) {
        // Position 1 maps to MAIN below.
        loadAd(context, 1, callBack, callBackForAdAction)
    }

    fun showAd(activity: Activity) {
        // show is null when no strategy exists, for example before loading or after destory.
        val show = adParallelStrategy?.showAd2(activity)
        Log.d(TAG, "showAd: $activity, showAd = $show")
    }

    /**
     * 加载广告
     * @param adPosition 广告位
     * @param context 上下文
     */
    fun loadAd(context: Activity, adPosition: Int, callBack: CallBack?,
               callBackForAdAction: CallBackForRewarAdAction) {
        this.callBack = callBack
        // Forwards every event to the caller first, then records the latest ad's report data for
        // the dismiss report.
        this.callBackForAdAction = object : CallBackForRewarAdAction {
            private var mAdReportBiBaseBean: AdReportBiBaseBean? = null
            override fun onHandle(action: Int, msg: Map<String, Any>) {
                callBackForAdAction.onHandle(action, msg)
                when (action) {
                    AvdSplashCallBackImp.ACTION_REQUEST_AD_SUCCESS,
                    AvdSplashCallBackImp.ACTION_AD_SHOW,
                    AvdSplashCallBackImp.ACTION_AD_CLICK,
                    AvdSplashCallBackImp.ACTION_AD_EXPOSURE,
                    AvdSplashCallBackImp.ACTION_FEED_AD_EXPOSURE,
                    AvdSplashCallBackImp.ACTION_AD_UI_EXPOSURE,
                    AvdSplashCallBackImp.ACTION_AD_COMPLETE,
                    AvdSplashCallBackImp.ACTION_AD_REWARD -> {
                        // adPlat must be present and integral; a missing key becomes the text
                        // "null" and toInt throws.
                        val adPlat = "${msg["adPlat"]}".toInt()
                        val adId = "${msg["adId"]}"
                        val priceObj = "${msg["price"]}" // 媒体返回的数据有可能无法转换
                        val winPrice = "${msg["win_price"]}"
                        val pricePObj = "${msg["price_param"]}"
                        Log.d(TAG, "postAdStatistic: action = $action, $adPlat, $adId, priceObj = $priceObj, winPrice = $winPrice, pricePObj = $pricePObj")
                        // Example: win_price "120" is all digits and is used. A win_price of
                        // "null" falls back to price, and a price of "null" or empty falls back to
                        // price_param.
                        var finalPrice = if (!TextUtils.isEmpty(winPrice) && TextUtils.isDigitsOnly(winPrice)) { winPrice } else priceObj
                        if (TextUtils.isEmpty(finalPrice) || finalPrice.equals("null", true)) {
                            finalPrice = pricePObj
                        }
                        mAdReportBiBaseBean = AdReportBiBaseBean(adPosition, adPlat, adId, finalPrice, adTag)
                            .apply {
                                entryName = this@RewardAdManager.entryName
                                ty = this@RewardAdManager.strategyType
                            }
                    }
                }
            }

            override fun onRemember() {
                callBackForAdAction.onRemember()
            }

            override fun onAdDismiss(dismissType: Int) {
                callBackForAdAction.onAdDismiss(dismissType)
            }

            override fun onAdDismiss(isClosed: Boolean, dismissType: Int, dismissMsg: String?) {
                callBackForAdAction.onAdDismiss(isClosed, dismissType, dismissMsg)
                Log.d(TAG, "onAdDismiss: mAdReportBiBaseBean = $mAdReportBiBaseBean")
                // Uses the bean from the last matching event, which is null if none arrived.
                rewardStatistic.reportBiDismissType(mAdReportBiBaseBean, "关闭广告")
            }
        }
        this.adPosition = adPosition
        //广告位
        positionType = when(adPosition) {
            1 -> AdStatisticUtil.AD_POSITION.MAIN
            2 -> AdStatisticUtil.AD_POSITION.APP
            else -> AdStatisticUtil.AD_POSITION.OTHER
        }

        // Building and connecting the client happens off the caller's thread; results come back
        // through ThreadPool.mainThread.
        Thread {
            adSocketClient = AdSocketClient().apply {
                ad_type = "video"
                setAdTypeValue(4)
                ad_position = ClientParams.getAdPosition(this@RewardAdManager.adPosition)
                entry_name = entryName
                setOnSocketClientListener(object : AdSocketClient.OnSocketClientListener {
                    override fun onGetSessionId() {
                        //获取sessionId
                        Logger.d(TAG, "OnSocketClientListener onGetSessionId: $adSocketClient")
                        // Copies tag and strategy type from the session and registers them under
                        // "video_" plus the position.
                        adTag = adSocketClient.ad_tag
                        strategyType = adSocketClient.ty
                        AdControlManager.setAdTagBean("video_${this@RewardAdManager.adPosition}", adTag, strategyType)
                        TAG += "-$ad_type-$ad_position-$adTag-$strategyType"
                        Logger.d(TAG, "onGetSessionId: $ad_type, $ad_position")
                    }

                    override fun onConnectServerSuccess() {
                        Logger.d(TAG, "OnSocketClientListener onConnectServerSuccess: ")
                    }

                    override fun onDisconnect() {
                        Logger.d(TAG, "OnSocketClientListener onDisconnect: ")
                    }

                    override fun onAdSdkDone(paralleAdConfigList: List<ParallelAdBean?>) {
                        Logger.d(TAG, "OnSocketClientListener onAdSdkDone: " + paralleAdConfigList.size)
                        Logger.d(TAG, "loadSdkAd: pull_type = " + adSocketClient.pull_type)
                        // An empty list means no SDK candidates, so the SDK side is marked done
                        // with no winner. The failure path then runs once checkAdResult's other
                        // condition holds.
                        if (paralleAdConfigList.isEmpty()) {
                            AdStatisticUtil.setSplashLoadTime(positionType, adTag)
                            ThreadPool.mainThread {
                                loadSdkFinish = true
                                checkAdResult(context)
                            }
                        } else {
                            ThreadPool.mainThread { loadSdkAd(context, this@RewardAdManager.adPosition, paralleAdConfigList) }
                        }
                    }

                    override fun onAdApiDone(paralleAdConfigList: List<ParallelAdBean?>) {
                        //接口加回来了
                        Logger.d(TAG, "OnSocketClientListener onAdApiDone: " + paralleAdConfigList.size)
                        // The flag is set on the listener's thread; the check runs on the main
                        // thread.
                        onAdApiDoneFinish = true
                        ThreadPool.mainThread { checkAdResult(context) }
                    }


                    override fun onTimeOut() {
                        Logger.d(TAG, "OnSocketClientListener onTimeOut: ")
                        onTimeOutFinish = true
                        // apiLoadTimeOut is only set when the timeout comes before the API result.
                        if (!onAdApiDoneFinish) {
                            apiLoadTimeOut = true
                        }
                        ThreadPool.mainThread { checkAdResult(context) }
                    }
                })
            }
            // If destory ran while the client was being built, the client is released and never
            // connects.
            if (hasDestroy) {
                adSocketClient.destroy()
                return@Thread
            }
            val connect = adSocketClient.connect(context)
            Logger.d(TAG, "loadSdkAd: connect = $connect")
            // A failed connect reports null through errorOut on the main thread.
            if (!connect) {
                ThreadPool.mainThread {
                    errorOut(callBack)
                }
            }
        }.start()
    }

    /**
     * Receives the winning reward ad, or null on any failure.
     */
    interface CallBack {
        fun call(splashAd: RewardAvd?)
    }

}
