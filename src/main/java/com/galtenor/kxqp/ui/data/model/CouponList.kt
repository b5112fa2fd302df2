/*
 * Holds a parsed coupon list, which may be null, and the usable count.
 */
package com.galtenor.kxqp.ui.data.model

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class CouponList(
    @SerializedName("list") val coupons: ArrayList<Coupon>?,
    @SerializedName("usableNum") val count: Int
)
