/*
 * Turns rewarded-video ad callbacks into analytics records. postAdStatistic reads platform, id,
 * price and pull-mode values from the callback map. For show, click, exposure, completion and
 * reward actions it sends a BI event through BiReporter. It then builds one JSON payload and
 * passes it to StatisticsBuilder, unless a repeat click returns early. A per-instance counter lets
 * only the first click on each instance be reported, and reportBiDismissType separately sends one
 * BI event from a saved AdReportBiBaseBean after the ad closes.
 */
package com.galtenor.kxqp.avds.reward

import android.content.Context
import android.text.TextUtils
import ads.AdControlManager
import ads.report.BiReporter
import ads.splash.SplashManager
import com.galtenor.kxqp.avds.AvdSplashCallBackImp
import com.galtenor.kxqp.avds.config.AdReportBiBaseBean
import com.galtenor.kxqp.avds.recevier.HomeKeyEventReceiver
import com.galtenor.staticslio.use.StatisticsBuilder
import com.galtenor.kxqp.util.JsonFormateUtil
import logging.Logger

class RewardStatistic {

    private val TAG = "RewardStatistic"

    /**
     * Counts clicks seen by this instance. postAdStatistic returns early on ACTION_AD_CLICK once
     * this is above zero, and nothing in this class resets it, so a second click on the same
     * instance sends neither the BI event nor the statistic.
     */
    private var adClickStatisticCount = 0

    /**
     * postAdStatistic does not read these constants itself; it reports whatever entryName its
     * caller passes.
     */
    companion object {
        //广告入口
        const val ENTRY_MAIN = "加速页"
        const val ENTRY_DURATION = "游戏加速时长页"
        const val ENTRY_NAV = "加速引导页_看视频加速"
        const val ENTRY_NAV_BTN = "加速引导页_解锁视频加速_按钮"
        const val ENTRY_NAV_CIRCLE = "加速引导页_解锁视频加速_圆圈"
    }

    /**
     * 广告统计
     */
    fun postAdStatistic(
        context: Context, action: Int, map: Map<String, Any>, type: Int,
        immediate: Boolean, tag: String, ty: String, entryName: String, diffLoadTime: Long
    ) {
        // adPlat must be present and numeric: a missing key prints as "null" and toInt throws
        // NumberFormatException before anything is reported. adId never fails here and simply
        // becomes "null" when absent.
        val adPlat = map["adPlat"].toString().toInt()
        val adId = map["adId"].toString()

        var price = 0
        // A price is worked out only for the listed actions; request, failure and timeout actions
        // keep 0.
        when(action) {
            AvdSplashCallBackImp.ACTION_REQUEST_AD_SUCCESS, AvdSplashCallBackImp.ACTION_AD_SHOW, AvdSplashCallBackImp.ACTION_AD_CLICK, AvdSplashCallBackImp.ACTION_AD_EXPOSURE, AvdSplashCallBackImp.ACTION_FEED_AD_EXPOSURE, AvdSplashCallBackImp.ACTION_AD_UI_EXPOSURE, AvdSplashCallBackImp.ACTION_AD_COMPLETE, AvdSplashCallBackImp.ACTION_AD_REWARD -> {
                //优先取竞价成交价, 其次取价格, 最后取价格参数
                var priceObj = map["price"]
                var pricePObj = map["price_param"]
                val winPrice = map["win_price"]
                // Priority is win_price, then price, then price_param. For example, win_price
                // "120" with price "80" gives 120; no win_price with price "80" gives 80; both
                // missing with price_param "50" gives 50, because an absent value prints as "null"
                // and fails both checks.
                if (!TextUtils.isEmpty(winPrice.toString()) && TextUtils.isDigitsOnly(winPrice.toString())) {
                    priceObj = winPrice
                }
                // price only has to be non-empty and not "null" to replace price_param. A price
                // such as "8.5" therefore wins here, then fails the digits check below and leaves
                // the result at 0 instead of falling back to price_param.
                if (!TextUtils.isEmpty(priceObj.toString()) && !"null".equals(priceObj.toString(), ignoreCase = true)) {
                    pricePObj = priceObj
                }
                if (!TextUtils.isEmpty(pricePObj.toString()) && TextUtils.isDigitsOnly(pricePObj.toString())) {
                    // A digit string longer than an Int can hold makes parseInt throw
                    // NumberFormatException.
                    price = Integer.parseInt(pricePObj.toString())
                }
            }
        }

        // Pull mode defaults to real-time when the map has no is_real_pull key; when the key is
        // present its value must be a Boolean or the cast throws. A reason is read only for
        // real-time pulls, so prefetched ads always report a null reason.
        var isRealTimePull = true
        var realPullReason: String? = null
        if (map.containsKey("is_real_pull")) {
            isRealTimePull = map["is_real_pull"] as Boolean
            if (true == isRealTimePull) {
                if (map.containsKey("real_pull_reason")) {
                    realPullReason = map["real_pull_reason"].toString()
                }
            }
        }

        // The builder stays open through the when below so branches can add bidding_price or
        // win_price before it is built.
        val rwJsonBuilder: JsonFormateUtil = JsonFormateUtil.getInstance().builder()
            .addElements("adType", type)
            .addElements("adPlat", adPlat)
            .addElements("adId", adId)
            .addElements("tag", tag)
            .addElements("ty", ty)
            .addElements("action", action)

        // Stays null for ACTION_FEED_AD_EXPOSURE and for any action not matched below, so the
        // description and log then end in the text "null".
        var actionName: String? = null
        when (action) {
            AvdSplashCallBackImp.ACTION_REQUEST_AD -> {
                actionName = "请求"
            }

            AvdSplashCallBackImp.ACTION_REQUEST_AD_SUCCESS -> {
                actionName = "请求成功"
                val priceObject =map["price"]
                val priceParamObject =map["price_param"]
                val acm=AdControlManager
                // This local price shadows the one computed above and is parsed by
                // AdControlManager.parseInt, not by the digit checks. bidding_price is added only
                // when price_param parses to -1 and price to zero or more.
                val price = acm.parseInt(priceObject)
                val priceParam = acm.parseInt(priceParamObject)
                if(priceParam == -1 && price >= 0) {
                    rwJsonBuilder.addElements("bidding_price", price)
                }
            }

            AvdSplashCallBackImp.ACTION_REQUEST_AD_FAILD -> {
                actionName = "请求失败"
            }

            AvdSplashCallBackImp.ACTION_REQUEST_AD_OUT_TIME -> {
                actionName = "请求超时"
            }

            // Show, platform exposure, UI exposure, completion and reward all send the same
            // 99_ad_event_show event, told apart only by 99_ad_pull_status. Only show and platform
            // exposure add the foreground flag, and only show adds the load-time difference.
            AvdSplashCallBackImp.ACTION_AD_SHOW -> {
                actionName = "展示"

                // win_price goes into the JSON only for a positive price, so a fallback 0 is left
                // out.
                if (price > 0) {
                    rwJsonBuilder.addElements("win_price", price)
                }

                //记录分广告类型的展示数
                BiReporter.getInstance()
                    .putString("99_ad_position_new", AdControlManager.getPositionName(type))
                    .putString("99_ad_type_new", AdControlManager.getAdTypeName(9))
                    .putString("99_entry_name", entryName)
                    .putString("99_ad_start_mode", if (SplashManager.isCodeLaunch()) "冷启动" else "热启动")
                    .putString("99_ad_pull_status", "广告jar展示回调")
                    .putBoolean("99_ad_app_is_foreground", HomeKeyEventReceiver.isUIForeground())
                    .putString("99_ad_pull_mode", if (isRealTimePull) "实时拉取" else "预拉取")
                    .putString("99_ad_real_time_pull_reason", if (isRealTimePull) realPullReason else null)
                    .putInt("99_ad_plat", adPlat)
                    .putString("99_ad_id", adId)
                    .putString("99_tag", tag)
                    .putString("99_strategy_type", ty)
                    .putInt("99_ad_price", price)
                    .putLong("99_ad_diff_load_time", diffLoadTime)
                    .apply("99_ad_event_show")
            }

            AvdSplashCallBackImp.ACTION_AD_CLICK -> {
                //点击只上报一次
                if (adClickStatisticCount > 0) {
                    // Returning here also skips the StatisticsBuilder report at the end, not just
                    // the BI event.
                    return
                }
                // Incremented before any reporting, so the click counts as reported even if a
                // later call throws.
                adClickStatisticCount++
                actionName = "点击"

                // The click event carries no pull status, foreground flag or load time, unlike the
                // show event.
                BiReporter.getInstance()
                    .putString("99_ad_position_new", AdControlManager.getPositionName(type))
                    .putString("99_ad_type_new", AdControlManager.getAdTypeName(9))
                    .putString("99_entry_name", entryName)
                    .putString("99_ad_start_mode", if (SplashManager.isCodeLaunch()) "冷启动" else "热启动")
                    .putString("99_ad_pull_mode", if (isRealTimePull) "实时拉取" else "预拉取")
                    .putString("99_ad_real_time_pull_reason", if (isRealTimePull) realPullReason else null)
                    .putInt("99_ad_plat", adPlat)
                    .putString("99_ad_id", adId)
                    .putString("99_tag", tag)
                    .putString("99_strategy_type", ty)
                    .putInt("99_ad_price", price)
                    .apply("99_ad_event_click")
            }

            AvdSplashCallBackImp.ACTION_AD_EXPOSURE -> {
                actionName = "广告内容曝光"

                //记录分广告类型的展示数
                BiReporter.getInstance()
                    .putString("99_ad_position_new", AdControlManager.getPositionName(type))
                    .putString("99_ad_type_new", AdControlManager.getAdTypeName(9))
                    .putString("99_entry_name", entryName)
                    .putString("99_ad_start_mode", if (SplashManager.isCodeLaunch()) "冷启动" else "热启动")
                    .putString("99_ad_pull_status", "广告平台展示回调")
                    .putBoolean("99_ad_app_is_foreground", HomeKeyEventReceiver.isUIForeground())
                    .putString("99_ad_pull_mode", if (isRealTimePull) "实时拉取" else "预拉取")
                    .putString("99_ad_real_time_pull_reason", if (isRealTimePull) realPullReason else null)
                    .putInt("99_ad_plat", adPlat)
                    .putString("99_ad_id", adId)
                    .putString("99_tag", tag)
                    .putString("99_strategy_type", ty)
                    .putInt("99_ad_price", price)
                    .apply("99_ad_event_show")
            }

            // Feed exposure gets a price but no BI event and no action name; it still reaches the
            // StatisticsBuilder report below.
            AvdSplashCallBackImp.ACTION_FEED_AD_EXPOSURE -> {}
            AvdSplashCallBackImp.ACTION_AD_UI_EXPOSURE -> {
                actionName = "广告页面曝光"

                //记录分广告类型的展示数
                BiReporter.getInstance()
                    .putString("99_ad_position_new", AdControlManager.getPositionName(type))
                    .putString("99_ad_type_new", AdControlManager.getAdTypeName(9))
                    .putString("99_entry_name", entryName)
                    .putString("99_ad_start_mode", if (SplashManager.isCodeLaunch()) "冷启动" else "热启动")
                    .putString("99_ad_pull_status", "广告页面曝光")
                    .putString("99_ad_pull_mode", if (isRealTimePull) "实时拉取" else "预拉取")
                    .putString("99_ad_real_time_pull_reason", if (isRealTimePull) realPullReason else null)
                    .putInt("99_ad_plat", adPlat)
                    .putString("99_ad_id", adId)
                    .putString("99_tag", tag)
                    .putString("99_strategy_type", ty)
                    .putInt("99_ad_price", price)
                    .apply("99_ad_event_show")
            }

            // Completion and reward differ from UI exposure only in the 99_ad_pull_status label
            // they send.
            AvdSplashCallBackImp.ACTION_AD_COMPLETE -> {
                actionName = "广告播放完成"

                //记录分广告类型的展示数
                BiReporter.getInstance()
                    .putString("99_ad_position_new", AdControlManager.getPositionName(type))
                    .putString("99_ad_type_new", AdControlManager.getAdTypeName(9))
                    .putString("99_entry_name", entryName)
                    .putString("99_ad_start_mode", if (SplashManager.isCodeLaunch()) "冷启动" else "热启动")
                    .putString("99_ad_pull_status", "广告播放完成")
                    .putString("99_ad_pull_mode", if (isRealTimePull) "实时拉取" else "预拉取")
                    .putString("99_ad_real_time_pull_reason", if (isRealTimePull) realPullReason else null)
                    .putInt("99_ad_plat", adPlat)
                    .putString("99_ad_id", adId)
                    .putString("99_tag", tag)
                    .putString("99_strategy_type", ty)
                    .putInt("99_ad_price", price)
                    .apply("99_ad_event_show")
            }

            AvdSplashCallBackImp.ACTION_AD_REWARD -> {
                actionName = "奖励发放"

                //记录分广告类型的展示数
                BiReporter.getInstance()
                    .putString("99_ad_position_new", AdControlManager.getPositionName(type))
                    .putString("99_ad_type_new", AdControlManager.getAdTypeName(9))
                    .putString("99_entry_name", entryName)
                    .putString("99_ad_start_mode", if (SplashManager.isCodeLaunch()) "冷启动" else "热启动")
                    .putString("99_ad_pull_status", "广告奖励发放")
                    .putString("99_ad_pull_mode", if (isRealTimePull) "实时拉取" else "预拉取")
                    .putString("99_ad_real_time_pull_reason", if (isRealTimePull) realPullReason else null)
                    .putInt("99_ad_plat", adPlat)
                    .putString("99_ad_id", adId)
                    .putString("99_tag", tag)
                    .putString("99_strategy_type", ty)
                    .putInt("99_ad_price", price)
                    .apply("99_ad_event_show")
            }
        }

        // Built only after the when, so it includes whatever the branches added; setStringKey1
        // receives the result as is, even if it is null.
        val rwJson: String? = rwJsonBuilder.build()
        val builder = StatisticsBuilder.getInstance().builder()
            .setDescription("激励视频广告-" + actionName)
            .setPriKey1(36000)
            .setStringKey1(rwJson)
        // The log labels only type 1; every other type shows an empty label.
        Logger.d(
            TAG,
            "postRewardAdStatistic: " + "\t" + adPlat + ", " + "\t" + adId + ", " + "\t\t" + action + ":" + actionName + ", " + "\t\t" + type + ":" + (if (type == 1) "主界面" else "") + ", price = " + price + ", " + rwJson + ", " + "\t\t" + (if (immediate) "实时" else "非实时")
        )
        // If builder() returned null nothing is sent. Otherwise immediate picks buildImmediate
        // over build, and both get the application context rather than the caller's context.
        builder?.let {
            if (immediate) {
                it.buildImmediate(context.applicationContext)
            } else {
                it.build(context.applicationContext)
            }
        }
    }

    /**
     * 广告关闭后上报关闭方式
     */
    fun reportBiDismissType(reportCost: AdReportBiBaseBean?, adPullStatus: String?) {
        // Without a saved bean there is nothing to report, so the call does nothing.
        if (reportCost == null) {
            return
        }
        val pricePObj = reportCost.priceObj
        var price = 0
        // Same digits-only rule as postAdStatistic but with no fallback: a missing, empty or
        // non-numeric priceObj reports 0.
        if (!TextUtils.isEmpty(pricePObj) && TextUtils.isDigitsOnly(pricePObj)) {
            price = Integer.parseInt(pricePObj)
        }

        // Sent as 99_ad_event_click with the caller's adPullStatus under the 99_pull_status key.
        // Unlike postAdStatistic, this is not limited by the click counter and sends nothing to
        // StatisticsBuilder.
        BiReporter.getInstance()
            .putString("99_ad_position_new", AdControlManager.getPositionName(reportCost.splashPosition))
            .putString("99_ad_type_new", AdControlManager.getAdTypeName(9))
            .putString("99_entry_name", reportCost.entryName)
            .putString("99_ad_start_mode", if (SplashManager.isCodeLaunch()) "冷启动" else "热启动")
            .putInt("99_ad_plat", reportCost.adPlat)
            .putString("99_ad_id", reportCost.adId)
            .putInt("99_ad_price", price)
            .putString("99_tag", reportCost.adTag)
            .putString("99_strategy_type", reportCost.ty)
            .putString("99_pull_status", adPullStatus)
            .apply("99_ad_event_click")
    }
}
