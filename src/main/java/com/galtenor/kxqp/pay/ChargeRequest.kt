/*
 * Holds the body of a charge request; its private fields are only reached through Gson, which
 * writes them under the snake_case keys given by each annotation.
 */
package com.galtenor.kxqp.pay

import com.google.gson.annotations.SerializedName

data class ChargeRequest(
    @SerializedName("oaid")
    private val oaid: String,
    @SerializedName("goods_id")
    private val goodsId: Int,
    @SerializedName("goods_type")
    private val goodsType: Int,
    @SerializedName("num")
    private val num: Int,
    @SerializedName("pay_type")
    private val payTypeId: Int,
    @SerializedName("coupon_id")
    private val couponId: Int?,
    @SerializedName("multiGoods")
    private val combineGoods: List<Goods>
)
