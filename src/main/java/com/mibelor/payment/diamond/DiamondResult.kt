package com.mibelor.payment.diamond

import com.google.gson.annotations.SerializedName

/**
 * 兑换结果
 */
data class DiamondResult(
    @SerializedName("resultCode")
    private val code: Int,
    @SerializedName("goodsUsedDiamond")
    private val goodsUsedDiamond: Float?,
    @SerializedName("diffDiamond")
    private val diffDiamond: Float?
)
