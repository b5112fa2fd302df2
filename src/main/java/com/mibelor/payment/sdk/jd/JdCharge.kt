/*
 * Holds the JD cashier payment parameters the server returns, which Gson reads from the keys in
 * each @SerializedName. The order number is exposed through the Charge interface. equals, hashCode
 * and toString cover all six fields, so two charges are equal only when every field matches.
 */
package com.mibelor.payment.sdk.jd

import com.google.gson.annotations.SerializedName
import payment.Charge

class JdCharge : Charge {
    /**
     * 	京东收银台的应用标识
     */
    @SerializedName("appid")
    var appId: String? = null

    /**
     * 	商户号
     */
    @SerializedName("merchant")
    var merchant: String? = null

    /**
     * 	订单支付信息的数字签名
     */
    @SerializedName("signData")
    var signData: String? = null

    /**
     * 	订单的附加信息
     */
    @SerializedName("extdata")
    var extData: String? = null

    /**
     * Order number required by Charge; it is non-null with an empty default, so hashCode uses it
     * without a null check.
     */
    @SerializedName("outTradeNo")
    override var outTradeNo: String = ""

    @SerializedName("actualPrice")
    var actualPrice: Float = 0f

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is JdCharge) return false

        if (appId != other.appId) return false
        if (merchant != other.merchant) return false
        if (signData != other.signData) return false
        if (extData != other.extData) return false
        if (outTradeNo != other.outTradeNo) return false
        if (actualPrice != other.actualPrice) return false

        return true
    }

    /**
     * A null field adds 0, and the running value is multiplied by 31 before each next field is
     * added.
     */
    override fun hashCode(): Int {
        var result = appId?.hashCode() ?: 0
        result = 31 * result + (merchant?.hashCode() ?: 0)
        result = 31 * result + (signData?.hashCode() ?: 0)
        result = 31 * result + (extData?.hashCode() ?: 0)
        result = 31 * result + outTradeNo.hashCode()
        result = 31 * result + actualPrice.hashCode()
        return result
    }

    override fun toString(): String {
        return "JdCharge(appId=$appId, merchant=$merchant, signData=$signData, extData=$extData, outTradeNo=$outTradeNo, actualPrice=$actualPrice)"
    }


}
