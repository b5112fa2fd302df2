/*
 * A Gson-mapped order status; isPaid is true only when isPay equals 1.
 */
package com.galtenor.kxqp.pay.bean

import com.google.gson.annotations.SerializedName

class WechatOrderState{

    @SerializedName("isPay")
    var isPay: Int = 0

    @SerializedName("payTime")
    var payTime = ""

    @SerializedName("ismoney")
    var ismoney: Int = 0

    val isPaid: Boolean get() = isPay == 1
}
