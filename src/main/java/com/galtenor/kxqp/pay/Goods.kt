package com.galtenor.kxqp.pay

import com.google.gson.annotations.SerializedName

/**
 * One of the goods of a combined order, as the create-order request lists them.
 */
data class Goods(
    @SerializedName("goods_id")
    private val goodsId: Int,
    @SerializedName("goods_type")
    private val goodsType: Int
)
