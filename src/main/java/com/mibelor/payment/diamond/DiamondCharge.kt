/*
 * Holds a diamond charge that Gson fills from the diamond field. Its key comes from the identity
 * hash, so two equal instances still get different keys.
 */
package com.mibelor.payment.diamond

import com.google.gson.annotations.SerializedName
import payment.Charge

data class DiamondCharge(
    @SerializedName("diamond")
    private val diamond: Int
) : Charge {

    override fun getKey(): String {
        return "diamond-${super.hashCode()}"
    }
}
