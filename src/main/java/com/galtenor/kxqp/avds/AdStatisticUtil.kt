/*
 * Records load timestamps, positions and tags for splash, insert and banner ads in process-wide
 * state, and converts ad positions and types to the integer codes used in reports. The
 * set...LoadTime methods stamp the current time and must run before the matching get...Time
 * methods, which return the absolute gap from that stamp. Before any setter runs, the stamp is
 * zero, so the gap equals the current epoch time. scheduleSaveSplashAdMedia builds a JSON string
 * describing a splash ad's media, and uploadSplashMediaInfo passes a string key to the callback
 * held by DataInfo, if one is set.
 */
package com.galtenor.kxqp.avds

import android.content.Context
import android.text.TextUtils
import app.util2.Md5Util
import com.galtenor.kxqp.info.DataInfo
import logging.Logger
import org.json.JSONException
import org.json.JSONObject

/**
 * 广告统一上报
 */
object AdStatisticUtil {

    private val TAG = "AdStatisticUtil"

    const val KEY_AD_POSITION = "ad_pos"
    const val KEY_BEST_AD = "ad_use"
    const val KEY_RULE_ID = "rule_id"
    const val KEY_AD_TYPE = "ad_type"
    const val KEY_AD_TAG = "ad_tag"

    /**
     * Millisecond epoch stamps that stay zero until the matching setter runs.
     */
    private var splashActionTime = 0L
    private var splashLoadTime = 0L
    private var bannerLoadTime = 0L

    private var splashPostion = AD_POSITION.OTHER
    private var insertPostion = AD_POSITION.OTHER
    private var insertLoadTime = 0L

    /**
     * Tags from the most recent load of each kind; each setter overwrites the earlier value.
     */
    var insertTag: String? = null
    var splashTag: String? = null
    var bannerTag: String? = null

    fun uploadSplashShow(context: Context) {
    }

    @JvmStatic
    fun scheduleSaveSplashAdMedia(type: Int, valueBean: Map<String, Any?>?, adItem: JSONObject?): String {
        // If either input is missing, the result is an empty string rather than JSON.
        if (valueBean == null || adItem == null) {
            return ""
        }
        // The value goes through toString and then toInt, so 3 and "3" both give 3, while a
        // missing key becomes "null" and throws NumberFormatException.
        val adPlat = valueBean["adPlat"].toString().toInt()
        val adId = valueBean["adId"].toString()

        Logger.d(TAG, "scheduleSaveSplashAdMedia: $adPlat, $adId, $type")

        // optString returns an empty string for absent keys, and the isEmpty checks below treat
        // that as missing.
        val img = adItem.optString("image")
        val video = adItem.optString("video")
        val adTitle = adItem.optString("title")
        val adDesp = adItem.optString("sub_title")
        val link = adItem.optString("landing_url")

        val json = JSONObject().apply {
            try {
                put("adPlat", adPlat)
                put("adId", adId)
                if (!TextUtils.isEmpty(adTitle)) {
                    put("ad_title", adTitle)
                }
                if (!TextUtils.isEmpty(adDesp)) {
                    put("ad_description", adDesp)
                }
                if (!TextUtils.isEmpty(link)) {
                    put("target_url", link)
                }
                // 优先使用视频素材，没有视频时使用图片
                if (!TextUtils.isEmpty(video)) {
                    put("media_url", video)
                    // The MD5 is computed over the URL string that is passed in.
                    put("media_url_md5", Md5Util.md5(video))
                } else if (!TextUtils.isEmpty(img)) {
                    put("media_url", img)
                    put("media_url_md5", Md5Util.md5(img))
                }
            } catch (e: JSONException) {
                // A failed put only prints the trace, and keys added before it stay in the
                // returned JSON.
                e.printStackTrace()
            }
        }

        return json.toString()
    }

    @JvmStatic
    fun uploadSplashMediaInfo(stringKey: String) {
        Logger.d(TAG, "uploadSplashMediaInfo: $stringKey")
        DataInfo.getUploadMediaCallback()?.onMediaUploaded(stringKey)
    }

    fun getAdPosition(position: AD_POSITION): Int {
        // MAIN to SWITCH map to 1 to 5 and OTHER maps to 100; getAdPosition(Int) reverses this,
        // for example HOME gives 4 and 4 gives HOME, while 100 or any unknown code gives OTHER.
        val value = when (position) {
            AD_POSITION.MAIN -> 1
            AD_POSITION.APP -> 2
            AD_POSITION.SHORT -> 3
            AD_POSITION.HOME -> 4
            AD_POSITION.SWITCH -> 5
            else -> 100
        }
        return value
    }

    fun getAdPosition(code: Int): AD_POSITION {

        return when (code) {
            1 -> AD_POSITION.MAIN
            2 -> AD_POSITION.APP
            3 -> AD_POSITION.SHORT
            4 -> AD_POSITION.HOME
            5 -> AD_POSITION.SWITCH
            else -> AD_POSITION.OTHER
        }
    }

    /**
     * 根据广告类型获取广告code
     */
    fun getAdTypeValue(type: AD_TYPE): Int {
        // This when covers all three types, so adding an AD_TYPE value makes this mapping fail to
        // compile until it is extended.
        return when (type) {
            AD_TYPE.SPLASH -> 1
            AD_TYPE.BANNER -> 2
            AD_TYPE.INSERT -> 3
        }
    }

    /**
     * 获取插屏广告上报时间差
     */
    fun getInsertDiffLoadTime(): Long {
        // Math.abs keeps the gap non-negative if the clock moves backwards; for example, a stamp
        // of 1000 and a current time of 1750 give 750.
        return Math.abs(System.currentTimeMillis() - insertLoadTime)
    }

    /**
     * 获取splash从开始到完成的耗时
     */
    fun getSplashActionTime(): Long {
        val diffTime = Math.abs(System.currentTimeMillis() - splashActionTime)
        // The stamp is reset after it is read, so each call measures from the previous call; after
        // a load at 1000, calls at 1200 and 1500 return 200 and then 300.
        splashActionTime = System.currentTimeMillis()
        return diffTime
    }

    /**
     * 获取splash从开始到完成的耗时
     */
    fun getSplashDiffLoadTime(): Long {
        // This does not reset the stamp, so it always measures from the last setSplashLoadTime.
        return Math.abs(System.currentTimeMillis() - splashLoadTime)
    }

    /**
     * 设置banner的加载时间
     */
    fun setBannerLoadTime(userTag: String?) {
        Logger.d(TAG, "setBannerLoadTime: userTag= $userTag")
        bannerLoadTime = System.currentTimeMillis()
        bannerTag = userTag
    }

    /**
     * 设置插屏广告的加载时间
     */
    fun setInserLoadTime(position: AD_POSITION, userTag: String?) {
        Logger.d(TAG, "setInserLoadTime: $position, userTag= $userTag")
        // Only the latest insert load is tracked, because this overwrites any earlier stamp,
        // position and tag.
        insertLoadTime = System.currentTimeMillis()
        insertPostion = position
        insertTag = userTag
    }

    /**
     * 设置splash的加载时间
     */
    fun setSplashLoadTime(position: AD_POSITION, userTag: String?) {
        Logger.d(TAG, "setSplashLoadTime: $position, userTag= $userTag")
        splashLoadTime = System.currentTimeMillis()
        // Both splash stamps start at the same instant, so the first getSplashActionTime returns
        // the full time since loading.
        splashActionTime = splashLoadTime
        splashPostion = position
        splashTag = userTag
    }

    enum class AD_POSITION {
        MAIN, APP, SHORT, HOME, SWITCH, OTHER
    }

    enum class AD_TYPE {
        SPLASH, BANNER, INSERT
    }

}
