/*
 * Holds the WeChat app-payment request fields the server returns, which Gson reads from the keys
 * in each @SerializedName. The order number is exposed through the Charge interface. appId
 * defaults to an empty string, while the other request fields default to null. equals, hashCode
 * and toString each cover all ten fields, so two charges are equal only when every field matches.
 */
package com.mibelor.payment.sdk.wechat

import com.google.gson.annotations.SerializedName
import payment.Charge

class WechatCharge : Charge {
    /**
     * 微信开放平台注册的应用唯一标识
     */
    @SerializedName("appid")
    var appId: String? = ""

    /**
     * 商户号
     */
    @SerializedName("partnerid")
    var partnerId: String? = null

    /**
     * 预支付订单 ID
     */
    @SerializedName("prepayid")
    var prepayId: String? = null

    /**
     * 支付参数 package
     */
    @SerializedName("package")
    var packageValue: String? = null

    /**
     * 随机字符串
     */
    @SerializedName("noncestr")
    var nonceStr: String? = null

    /**
     * 时间戳
     */
    @SerializedName("timestamp")
    var timeStamp: String? = null

    /**
     * 支付签名
     */
    @SerializedName("sign")
    var sign: String? = null

    /**
     * 	订单的附加信息
     */
    @SerializedName("extdata")
    var extData: String? = null

    /**
     * Order number required by Charge; it is non-null with an empty default, so hashCode uses it
     * directly.
     */
    @SerializedName("outTradeNo")
    override var outTradeNo: String = ""

    /**
     * Price kept next to the request fields and included in equality and hashing.
     */
    @SerializedName("actualPrice")
    var actualPrice: Float = 0f

    /**
     * Checks the type first, then compares fields in declaration order and returns false at the
     * first difference.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WechatCharge) return false

        if (appId != other.appId) return false
        if (partnerId != other.partnerId) return false
        if (prepayId != other.prepayId) return false
        if (packageValue != other.packageValue) return false
        if (nonceStr != other.nonceStr) return false
        if (timeStamp != other.timeStamp) return false
        if (sign != other.sign) return false
        if (extData != other.extData) return false
        if (outTradeNo != other.outTradeNo) return false
        if (actualPrice != other.actualPrice) return false

        return true
    }

    /**
     * Starts from appId's hash, or 0 when it is null. For each next field, it multiplies by 31 and
     * adds that field's hash, with null adding 0. It covers the same fields that equals compares.
     */
    override fun hashCode(): Int {
        var result = appId?.hashCode() ?: 0
        result = 31 * result + (partnerId?.hashCode() ?: 0)
        result = 31 * result + (prepayId?.hashCode() ?: 0)
        result = 31 * result + (packageValue?.hashCode() ?: 0)
        result = 31 * result + (nonceStr?.hashCode() ?: 0)
        result = 31 * result + (timeStamp?.hashCode() ?: 0)
        result = 31 * result + (sign?.hashCode() ?: 0)
        result = 31 * result + (extData?.hashCode() ?: 0)
        result = 31 * result + outTradeNo.hashCode()
        result = 31 * result + actualPrice.hashCode()
        return result
    }

    /**
     * Prints every field, sign and nonceStr included.
     */
    override fun toString(): String {
        return "WechatCharge(appId=$appId, partnerId=$partnerId, prepayId=$prepayId, packageValue=$packageValue, nonceStr=$nonceStr, timeStamp=$timeStamp, sign=$sign, extData=$extData, outTradeNo=$outTradeNo, actualPrice=$actualPrice)"
    }


}
