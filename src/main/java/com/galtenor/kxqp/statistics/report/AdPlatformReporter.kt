/*
 * Turns ad callback events into a BI ad page-request report: an info with a map and action 1004
 * becomes a string map of page, dialog and banner fields plus the ad platform and id, which is
 * passed to BiAction.reportAdPageRequest.
 */
package com.galtenor.kxqp.statistics.report

import com.galtenor.kxqp.avds.bi.AdBiCallback
import com.galtenor.kxqp.avds.bi.AdBiInfo
import com.galtenor.kxqp.statistics.BiAction

/**
 * @Desc: 广告平台广告请求统计上报。
 */
class AdPlatformReporter : AdBiCallback {

    /**
     * 这个参数可能为空。
     */
    override fun onAdAction(info: AdBiInfo?) {
        // Returns when info or its map is null, so below this line both are non-null.
        info?.map ?: return
        // Events with splashPosition 2 produce no report.
        if (info.splashPosition == 2) return

        when (info.action) {
            // 广告请求
            1004 -> {
                // A missing key reads as null and is sent as the text "null".
                val adPlat = info.map["adPlat"].toString()
                val adId = info.map["adId"].toString()

                val data = HashMap<String, String>().apply {
                    put("current_page", "开屏页")
                    put("dialog_type", "主页")
                    put("expose_banner_area", "开屏页_广告展示区")
                    // HashMap put replaces earlier values, so category 2 overwrites the three
                    // defaults and adds dialog_name; any other category keeps the defaults and has
                    // no dialog_name.
                    if (info.category == 2) {
                        put("current_page", "加速页")
                        put("dialog_type", "弹窗")
                        put("dialog_name", "加速页_广告插屏")
                        put("expose_banner_area", "加速页_广告插屏")
                    }
                    /**
                     * 广告请求的当前位次，固定为1。
                     */
                    put("expose_banner_order", "1")
                    put("is_request_successfully", "成功")
                    put("platform_ad", adPlat)
                    put("platform_id", adId)
                }
                BiAction.reportAdPageRequest(data)
            }
        }
    }

}
