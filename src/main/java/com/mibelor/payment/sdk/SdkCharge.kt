package com.mibelor.payment.sdk

import com.google.gson.annotations.SerializedName
import payment.Charge

/**
 * @property appPayRequest 所需 orderInfo
 * @property outTradeNo 订单 id
 * @property actualPrice 实付金额
 */
data class SdkCharge(
	@SerializedName("appPayRequest")
	val appPayRequest: String,
	@SerializedName("outTradeNo")
	override val outTradeNo: String,
	@SerializedName("actualPrice")
	val actualPrice: Float
) : Charge {

	override fun getKey(): String {
		return outTradeNo
	}
}
