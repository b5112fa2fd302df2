/*
 * Holds VIP days and a gift flag; any positive day count means pre-VIP.
 */
package com.galtenor.kxqp.ui.data.model

import com.google.gson.annotations.SerializedName

data class PreVipBean(@SerializedName("vipDays") var vipDays: Int, @SerializedName("hasGiveVip") var hasGiveVip: Int) {

    fun isPreVip(): Boolean {
        return vipDays > 0
    }
}
