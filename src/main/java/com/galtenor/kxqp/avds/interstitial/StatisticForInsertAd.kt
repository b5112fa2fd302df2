/*
 * Reports interstitial ad lifecycle events (request, fill, failure, timeout, show, click, exposure
 * and self-rendered exposure) to a statistics record built with StatisticsBuilder and to BI events
 * sent through BiReporter, then hands the event to AdBiManager. postStatistic reads the platform,
 * id, tag and price from the callback map, picks a branch by action, collects extra JSON fields,
 * and sends the record either immediately or buffered. The companion flags hasLoadedAd and
 * hasExposureAd are shared by every instance and are reset together by resetHasLoadedAd. A show
 * arms a two-second timer that a later exposure cancels, so a "show failed" event is sent only
 * when no exposure arrives. The companion helpers build BI events from an AdReportBiBaseBean for
 * dismiss, deeplink and no-ad button reports.
 */
package com.galtenor.kxqp.avds.interstitial

import android.content.Context
import android.os.CountDownTimer
import android.text.TextUtils
import android.util.Log
import ads.AdControlManager
import ads.report.BiReporter
import ads.splash.SplashManager
import com.galtenor.kxqp.avds.AdStatisticUtil
import com.galtenor.kxqp.avds.AvdSplashCallBackImp
import com.galtenor.kxqp.avds.AvdsFactory
import com.galtenor.kxqp.avds.bi.AdBiInfo
import com.galtenor.kxqp.avds.bi.AdBiManager
import com.galtenor.kxqp.avds.config.AdReportBiBaseBean
import com.galtenor.kxqp.avds.recevier.HomeKeyEventReceiver
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.info.DataInfo
import com.galtenor.staticslio.use.StatisticsBuilder
import com.galtenor.kxqp.util.JsonFormateUtil
import com.galtenor.kxqp.util.ToastUtil
import log.Logger

/**
 * Holds per-instance state: the pending show-failure timer, the unique id attached to BI events,
 * and a click counter.
 */
class StatisticForInsertAd {

    val TAG = "StatisticForInsertAd"

    /**
     * Replaced on each show and cancelled on exposure, so at most one show-failure check per
     * instance is pending.
     */
    private var mTimer: CountDownTimer? = null

    /**
     * Set by the caller and put into the show, click and exposure BI events; if it is never set,
     * null is put.
     */
    public var adUniqueId: String? = null

    /**
     * Caps click reporting per instance; with a value of 1, only the first click on an instance is
     * reported.
     */
    private val MAX_AD_CLICK_STATISTIC_COUNT = 1

    /**
     * Nothing in this class resets the counter, so it counts clicks for the whole life of the
     * instance.
     */
    private var adClickStatisticCount = 0

    fun postStatistic(context: Context, action: Int, map: Map<String, Any>?, adType: Int, isRealTime: Boolean) {
        // With a null map the call only logs and returns, so neither the statistics record nor any
        // BI event is sent.
        map?: kotlin.run {
            Log.e(TAG, "postStatistic: map is null" )
            return
        }
        val adPlat = map["adPlat"].toString().toInt()
        val adId = map["adId"].toString()
        // toString on a missing key gives the text "null", so a missing tag is reported as that
        // string and not as null.
        val tag = map["tag"].toString()
        // The price is only evaluated for load, show, click and exposure actions
        val priceValue: Int
        // Price priority is win_price if all digits, else price unless empty or "null", else
        // price_param. Example: price "null", price_param "150", win_price "null" gives 150; with
        // win_price "200" it gives 200.
        if (action == AvdSplashCallBackImp.ACTION_REQUEST_AD_SUCCESS || action == AvdSplashCallBackImp.ACTION_AD_EXPOSURE
            || action == AvdSplashCallBackImp.ACTION_AD_SHOW || action == AvdSplashCallBackImp.ACTION_AD_CLICK
            || action == AvdSplashCallBackImp.ACTION_FEED_AD_EXPOSURE) {
            var priceObj = map["price"].toString()
            var pricePObj = map["price_param"].toString()
            val showPrice = map["win_price"].toString()
            if (!TextUtils.isEmpty(showPrice) && TextUtils.isDigitsOnly(showPrice)) {
                priceObj = showPrice
            }
            // The comparison ignores case because a missing or null map value turns into the
            // string "null" through toString.
            if (!TextUtils.isEmpty(priceObj) && !priceObj.equals("null", true)) {
                pricePObj = priceObj
            }
            // A final value that is not all digits, such as "12.5" or "-1", gives 0.
            if (!TextUtils.isEmpty(pricePObj) && TextUtils.isDigitsOnly(pricePObj)) {
                priceValue = pricePObj.toInt()
            } else {
                priceValue = 0
            }
        } else {
            priceValue = 0
        }
        // llsid stays null only when the key is absent; a key mapped to null gives the string
        // "null".
        var llsid: String? = null
        if (map.containsKey("llsid")) {
            llsid = map["llsid"].toString()
        }
        Logger.d(TAG, "postStatistic: llsid = $llsid")
        // Common JSON fields; the load-success and show branches may add bidding_price or
        // win_price before build is called.
        val jsonFormat = JsonFormateUtil.getInstance().builder()
            .addElements("adType", adType)
            .addElements("adPlat", adPlat)
            .addElements("adId", adId)
            .addElements("action", action)
            .addElements("tag", tag)
            .addElements("ty", AdControlManager.getStrategyType("insert_" + adType))

        // The label is used in the statistics description and in the log; an unknown action gives
        // null.
        val actionStr = when(action) {
            AvdSplashCallBackImp.ACTION_REQUEST_AD->{
                "请求"
            }
            AvdSplashCallBackImp.ACTION_REQUEST_AD_SUCCESS->{
                // The flag lives in the companion, so across all instances only the first fill
                // since the last reset sends this BI event.
                if (!hasLoadedAd) {
                    hasLoadedAd = true
                    BiReporter.getInstance()
                        .putString("99_ad_position_new", AdControlManager.getPositionName(adType))
                        .putString("99_ad_type_new", AdControlManager.getAdTypeName(2))
                        .putString("99_ad_start_mode", if (SplashManager.isCodeLaunch()) "冷启动" else "热启动")
                        .putString("99_ad_pull_status", "广告平台填充")
                        .putBoolean("99_ad_app_is_foreground", HomeKeyEventReceiver.isUIForeground())
                        .putInt("99_ad_plat", adPlat)
                        .putString("99_ad_id", adId)
                        .putString("99_tag", tag)
                        .putString("99_llsid", llsid)
                        .putString("99_strategy_type", AdControlManager.getStrategyType("insert_" + adType))
                        .apply("99_ad_event_show")
                }

                val price = map["price"]
                val price_param = map["price_param"]
                val priceInt = AdControlManager.parseInt(price)
                // bidding_price is added only when price_param parses to -1 and price parses to
                // zero or more. Example: price 300 with price_param -1 adds 300.
                if (AdControlManager.parseInt(price_param) == -1 && priceInt >= 0) {
                    jsonFormat.addElements("bidding_price", priceInt)
                }
                "请求成功"
            }
            AvdSplashCallBackImp.ACTION_REQUEST_AD_FAILD->{
                "请求失败"
            }
            AvdSplashCallBackImp.ACTION_REQUEST_AD_OUT_TIME->{
                "请求超时"
            }
            AvdSplashCallBackImp.ACTION_AD_SHOW->{
                val pkgName: String

                // This strategy type is used only in the debug toast.
                val type: String? = AdControlManager.getStrategyType("insert_" + adType)
                if (DataInfo.isShowAdDebugInfo()) {
                    ToastUtil.showToast(
                        context,
                        "插屏-平台:$adPlat, Id:$adId, tag:$tag, $type" + "  , price:$priceValue"
                    )
                }
                if (map.containsKey("win_price")) {
                    jsonFormat.addElements("win_price", map["win_price"] as Int?)
                }

                // Kept in a local so the timer below can resend the same field set with only the
                // status changed.
                val biReport = BiReporter.getInstance()
                    .putString("99_ad_position_new", AdControlManager.getPositionName(adType))
                    .putString("99_ad_type_new", AdControlManager.getAdTypeName(2))
                    .putString("99_ad_start_mode", if (SplashManager.isCodeLaunch()) "冷启动" else "热启动")
                    .putString("99_ad_pull_status", "广告jar展示回调")
                    .putBoolean("99_ad_app_is_foreground", HomeKeyEventReceiver.isUIForeground())
                    .putString("99_ad_unique_id", adUniqueId)
                    .putInt("99_ad_plat", adPlat)
                    .putString("99_ad_id", adId)
                    .putString("99_tag", tag)
                    .putString("99_llsid", llsid)
                    .putString("99_strategy_type", AdControlManager.getStrategyType("insert_" + adType))
                        .putInt("99_ad_price", priceValue)
                    .putLong("99_ad_diff_load_time", AdStatisticUtil.getInsertDiffLoadTime())

                // For platforms at or above S2S_LIMIT, material type and package name are added; a
                // missing pkgName becomes "null", which is not empty and is therefore put.
                if (adPlat >= AvdsFactory.S2S_LIMIT) {
                    val materialType = map["material_type"]
                    pkgName = map["pkgName"].toString()
                    biReport.putString("99_ad_material_type", materialType.toString())
                    if (!TextUtils.isEmpty(pkgName)) {
                        biReport.putString("99_ad_pkgname", pkgName)
                    }
                }

                biReport.apply("99_ad_event_show")

                //广告平台(老坛)展示回调2秒后，若未收到曝光回调，上报”展示失败“事件
                if (adPlat < 1000) {
                    // CountDownTimer posts through a Handler made on the thread that creates it,
                    // so it is built on the main thread; any earlier timer is cancelled first.
                    ThreadPool.mainThread {
                        mTimer?.cancel()
                        mTimer = object : CountDownTimer(2 * 1000, 1000) {
                            override fun onTick(p0: Long) {
                            }

                            // Runs 2000 ms after the start. hasExposureAd is shared, so an
                            // exposure reported by any instance also stops this report.
                            override fun onFinish() {
                                if (!hasExposureAd) {
                                    biReport.putString("99_ad_pull_status", "广告平台展示回调失败")
                                        .apply("99_ad_event_show")
                                }
                            }
                        }
                        mTimer?.start()
                    }
                }
                "展示"
            }
            AvdSplashCallBackImp.ACTION_AD_CLICK->{
                // Returning here skips the statistics record and AdBiManager as well, not only the
                // BI click event.
                if (adClickStatisticCount >= MAX_AD_CLICK_STATISTIC_COUNT) return
                adClickStatisticCount++
                val biReport = BiReporter.getInstance()
                    .putString("99_ad_position_new", AdControlManager.getPositionName(adType))
                    .putString("99_ad_type_new", AdControlManager.getAdTypeName(2))
                    .putString("99_ad_start_mode", if (SplashManager.isCodeLaunch()) "冷启动" else "热启动")
                    .putString("99_ad_unique_id", adUniqueId)
                    .putString("99_pull_status", "广告素材点击")
                    .putInt("99_ad_plat", adPlat)
                    .putString("99_ad_id", adId)
                    .putString("99_tag", tag)
                    .putString("99_llsid", llsid)
                    .putString("99_strategy_type", AdControlManager.getStrategyType("insert_" + adType))
                    .putInt("99_ad_price", priceValue)

                if (adPlat >= AvdsFactory.S2S_LIMIT) {
                    // Each extra field is added only when its key maps to a non-null value.
                    map["material_type"]?.let {
                        biReport.putString("99_ad_material_type", it.toString())
                    }
                    map["pkgName"]?.let { pkgName->
                        val str = pkgName.toString()
                        if (!TextUtils.isEmpty(str)) {
                            biReport.putString("99_ad_pkgname", str)
                        }
                    }
                    // The value is read from its string form, so both an Int and a numeric string
                    // are accepted.
                    map["has_deeplink_click"]?.let {
                        biReport.putInt("99_is_deeplink", it.toString().toInt())
                    }
                    map["load_deeplink_click"]?.let {
                        biReport.putInt("99_load_deeplink", it.toString().toInt())
                    }
                    map["deeplink_pre"]?.let {
                        biReport.putString("99_deeplink_pre", it.toString())
                    }
                }
                biReport.apply("99_ad_event_click")
                "点击"
            }
            AvdSplashCallBackImp.ACTION_AD_EXPOSURE->{
                // Cancelling the timer and setting the flag together stop the pending show-failure
                // report.
                mTimer?.cancel()
                hasExposureAd = true
                BiReporter.getInstance()
                    .putString("99_ad_position_new", AdControlManager.getPositionName(adType))
                    .putString("99_ad_type_new", AdControlManager.getAdTypeName(2))
                    .putString("99_ad_start_mode", if (SplashManager.isCodeLaunch()) "冷启动" else "热启动")
                    .putString("99_ad_pull_status", "广告平台展示回调")
                    .putBoolean("99_ad_app_is_foreground", HomeKeyEventReceiver.isUIForeground())
                    .putString("99_ad_unique_id", adUniqueId)
                    .putInt("99_ad_plat", adPlat)
                    .putString("99_ad_id", adId)
                    .putString("99_tag", tag)
                    .putString("99_llsid", llsid)
                    .putString("99_strategy_type", AdControlManager.getStrategyType("insert_" + adType))
                    .putInt("99_ad_price", priceValue)
                    .apply("99_ad_event_show")
                "曝光"
            }
            AvdSplashCallBackImp.ACTION_FEED_AD_EXPOSURE->{
                // Unlike ACTION_AD_EXPOSURE, this neither cancels the timer nor sets
                // hasExposureAd, and it sends no llsid.
                BiReporter.getInstance()
                    .putString("99_ad_position_new", AdControlManager.getPositionName(adType))
                    .putString("99_ad_type_new", AdControlManager.getAdTypeName(2))
                    .putString("99_ad_start_mode", if (SplashManager.isCodeLaunch()) "冷启动" else "热启动")
                    .putString("99_ad_pull_status", "广告自渲染曝光")
                    .putBoolean("99_ad_app_is_foreground", HomeKeyEventReceiver.isUIForeground())
                    .putString("99_ad_unique_id", adUniqueId)
                    .putInt("99_ad_plat", adPlat)
                    .putString("99_ad_id", adId)
                    .putString("99_tag", tag)
                    .putString("99_strategy_type", AdControlManager.getStrategyType("insert_" + adType))
                    .putInt("99_ad_price", priceValue)
                    .apply("99_ad_event_show")
                "自渲染曝光"
            }
            else ->{
                null
            }
        }

        // The built JSON goes into string key 1 and the action label into the description.
        val statisticsBuilder = StatisticsBuilder.getInstance().builder()
            .setDescription("插屏广告-$actionStr")
            .setPriKey1(35000)
            .setStringKey1(jsonFormat.build())
        // pageName appears only in the log line below.
        val pageName = when (adType) {
            1 -> "主界面"
            4 -> "HOME"
            else -> ""
        }
        val json = jsonFormat.build()
        Logger.d(TAG, "handleInsertAdStatistic: \ttag: $tag, ty: ${AdControlManager.getStrategyType("insert_" + adType)}, adPlat: $adPlat, \t$adId, \t\t$action:$actionStr, \t\t$adType:$pageName, \t\t${if (isRealTime) "实时" else "非实时"}, \t\t$json")
        // Real-time records go through buildImmediate and the others through build; both get the
        // application context.
        if (statisticsBuilder != null) {
            if (isRealTime) {
                statisticsBuilder.buildImmediate(context.applicationContext)
            } else {
                statisticsBuilder.build(context.applicationContext)
            }
        }
        // Every action that gets this far, even one that maps to a null label, is forwarded with
        // the raw map.
        AdBiManager.getInstance().onAdAction(
            AdBiInfo(
                        2,
                        action, map, adType
                )
        )
    }

    companion object {

        /**
         * Set by the first fill and checked before sending the fill BI event.
         */
        var hasLoadedAd = false

        /**
         * Set by ACTION_AD_EXPOSURE and read by the show-failure timer.
         */
        var hasExposureAd = false

        @JvmStatic
        public fun resetHasLoadedAd(isLaunchAd: Boolean){
            // Both flags take the same value; passing true blocks the fill BI event and the
            // show-failure report until a later reset with false.
            hasLoadedAd = isLaunchAd
            hasExposureAd = isLaunchAd
        }

        @JvmStatic
        fun reportBiDismissType(bean: AdReportBiBaseBean?, dismissType: String){
            // A null bean means no event is sent.
            bean ?: return
            getBaseReportBiBean(bean).putString("99_pull_status", dismissType)
                .apply("99_ad_event_click")
        }

        @JvmStatic
        fun reportDeepLinkSuccess(bean: AdReportBiBaseBean?, map: Map<String, Any>, isCovered: Boolean){
            bean ?: return
            val reportBiBean = getBaseReportBiBean(bean)
            // isCovered picks between the two deeplink status strings.
            if (isCovered)
                reportBiBean.putString("99_pull_status", "deeplink离开app完全遮盖")
            else
                reportBiBean.putString("99_pull_status", "deeplink离开app")
            val materialType = map["material_type"]
            val pkgName = map["pkgName"].toString()
            // A missing material_type is sent as the string "null".
            reportBiBean.putString("99_ad_material_type", materialType.toString())
            if (!TextUtils.isEmpty(pkgName)) {
                reportBiBean.putString("99_ad_pkgname", pkgName)
            }
            map["has_deeplink_click"]?.let {
                reportBiBean.putInt("99_is_deeplink", it.toString().toInt())
            }
            map["load_deeplink_click"]?.let {
                reportBiBean.putInt("99_load_deeplink", it.toString().toInt())
            }
            map["deeplink_pre"]?.let {
                reportBiBean.putString("99_deeplink_pre", it.toString())
            }
            reportBiBean.apply("99_ad_event_click")
        }

        @JvmStatic
        fun reportNoAdBtn(bean: AdReportBiBaseBean?, action: String) {
            bean ?: return
            val reportBiBean = getBaseReportBiBean(bean)
            // The action string is both the event name and the switch for the status field; any
            // other action is sent with the base fields only.
            if (TextUtils.equals(action, "99_ad_event_show")) {
                reportBiBean.putString("99_ad_pull_status", "去广告按钮曝光")
                    .putLong("99_ad_diff_load_time", AdStatisticUtil.getInsertDiffLoadTime())
            }
            if (TextUtils.equals(action, "99_ad_event_click")) {
                reportBiBean.putString("99_pull_status", "会员去广告按钮点击")
            }
            reportBiBean.apply(action)
        }

        private fun getBaseReportBiBean(bean: AdReportBiBaseBean) : BiReporter{
            // A price made only of digits is parsed; an empty or non-numeric priceObj gives 0.
            val priceVal = if (!TextUtils.isEmpty(bean.priceObj)
                && TextUtils.isDigitsOnly(bean.priceObj)) bean.priceObj.toInt() else 0
            // Fields shared by the companion reports; each caller adds its status before calling
            // apply.
            return BiReporter.getInstance()
                .putString("99_ad_position_new", AdControlManager.getPositionName(bean.splashPosition))
                .putString("99_ad_type_new", AdControlManager.getAdTypeName(2))
                .putString("99_ad_start_mode", if (SplashManager.isCodeLaunch()) "冷启动" else "热启动")
                .putInt("99_ad_plat", bean.adPlat)
                .putString("99_ad_id", bean.adId)
                .putInt("99_ad_price", priceVal)
                .putString("99_tag", bean.adTag)
                .putString("99_strategy_type", AdControlManager.getStrategyType("insert_" + bean.splashPosition))
        }

    }

}
