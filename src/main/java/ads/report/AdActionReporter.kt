/*
 * Builds a content-exposure report for a splash ad that has just been shown and passes it to
 * app.stats3.BiReporter. Only show actions with a map, outside splash position 2, are reported.
 * Category 2 replaces the page labels.
 */
package ads.report

import com.galtenor.kxqp.avds.AvdSplashCallBackImp
import com.galtenor.kxqp.avds.bi.AdBiCallback
import com.galtenor.kxqp.avds.bi.AdBiInfo

class AdActionReporter : AdBiCallback {

    override fun onAdAction(info: AdBiInfo?) {
        // Returns early when info or its map is null, so later lines can read info.map directly.
        if (info?.map == null) {
            return
        }
        if (info.splashPosition == 2) {
            return
        }
        if (info.action != AvdSplashCallBackImp.ACTION_AD_SHOW) {
            return
        }

        // A missing key yields the text "null", because toString on a null value gives that
        // string.
        val adPlat = info.map["adPlat"].toString()
        val adId = info.map["adId"].toString()

        val biArgs = HashMap<String, String>()
        biArgs["current_page"] = "\u5f00\u5c4f\u9875"
        biArgs["dialog_type"] = "\u4e3b\u9875"
        biArgs["expose_banner_area"] = "\u5f00\u5c4f\u9875_\u5e7f\u544a\u5c55\u793a\u533a"
        // Overwrites the default labels and also adds dialog_name, which the default case leaves
        // unset.
        if (info.category == 2) {//category 2 报为加速页插屏
            biArgs["current_page"] = "\u52a0\u901f\u9875"
            biArgs["dialog_type"] = "\u5f39\u7a97"
            biArgs["dialog_name"] = "\u52a0\u901f\u9875_\u5e7f\u544a\u63d2\u5c4f"
            biArgs["expose_banner_area"] = "\u52a0\u901f\u9875_\u5e7f\u544a\u63d2\u5c4f"
        }
        biArgs["expose_banner_order"] = "1"
        biArgs["is_request_successfully"] = "\u6210\u529f"
        biArgs["platform_ad"] = adPlat
        biArgs["platform_id"] = adId

        app.stats3.BiReporter.reportContentExposure(biArgs)
    }
}
