/*
 * A Gson-mapped payment result that counts as paid only when paysuccess equals 1.
 */
package com.galtenor.kxqp.pay.bean

import com.google.gson.annotations.SerializedName

data class PayResult(
        @SerializedName("paysuccess")
        val paySuccess: Int,
        @SerializedName("paytime")
        var payTime: Long = 0,
        @SerializedName("paymoney")
        var payMoney: Int = 0
) {
    val isPaid: Boolean get() = paySuccess == 1
}
