/*
 * Coupon response whose list may be null; the entrance shows only when isShow equals 1.
 */
package com.galtenor.kxqp.ui.data.model

import com.google.gson.annotations.SerializedName

data class ReceiveCoupon(
        @SerializedName("list")
        val coupons: List<Coupon>?,
        @SerializedName("isShow")
        val showCoupon: Int) {

    fun showCouponEntrance(): Boolean {
        return showCoupon == 1
    }

}
