/*
 * Holds a charge that Gson fills from the toWxAppId, toWxGhId and toWxPath fields plus the order
 * number. getKey returns outTradeNo, so charges for the same order share a key.
 */
package com.mibelor.payment.applet

import com.google.gson.annotations.SerializedName
import payment.Charge

data class AppletCharge(
    @SerializedName("toWxAppId")
    val appId: String,
    @SerializedName("toWxGhId")
    val id: String,
    @SerializedName("toWxPath")
    val deeplink: String,
    @SerializedName("outTradeNo")
    override val outTradeNo: String,
    @SerializedName("actualPrice")
    private val actualPrice: Float
) : Charge {

    override fun getKey(): String {
        return outTradeNo
    }
}
