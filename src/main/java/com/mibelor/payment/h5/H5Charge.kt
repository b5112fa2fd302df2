/*
 * Holds a charge that Gson fills with the page URL to open and the order number. getKey returns
 * outTradeNo, so copies of the same order share a key.
 */
package com.mibelor.payment.h5

import com.google.gson.annotations.SerializedName
import payment.Charge

data class H5Charge(
    @SerializedName("toUrl")
    val url: String,
    @SerializedName("outTradeNo")
    override val outTradeNo: String,
    @SerializedName("actualPrice")
    private val actualPrice: Float
) : Charge {

    override fun getKey(): String {
        return outTradeNo
    }
}
