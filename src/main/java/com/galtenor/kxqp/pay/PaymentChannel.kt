/*
 * Describes one payment channel read by Gson and serves it as PayInfo, mapping type to payTypeId
 * and resultCode to typeId.
 */
package com.galtenor.kxqp.pay

import com.google.gson.annotations.SerializedName

import payment.PayInfo

data class PaymentChannel(
    @SerializedName("paySceneId")
    override val channel: Int,// 支付方式 0、未知 1、google 2、ucpay 3、alipay 4、wx
    @SerializedName("payTypeId")
    val payTypeId: Int,// 支付通道id
    @SerializedName("typeId")
    val typeId: Int,// 支付通道类型id
    @SerializedName("payShowName")
    var name: String,// 支付显示名称
    var iconRes: Int,
    @SerializedName("default")
    val isDefault: Int,// 是否默认 1、是 0、否
    @SerializedName("cornerMark")
    val cornerMark: String?,// 右上角角标
) : PayInfo {

    override val type: Int
        get() = payTypeId

    override val resultCode: Int
        get() = typeId

    @Transient
    var selected: Boolean = false
}
