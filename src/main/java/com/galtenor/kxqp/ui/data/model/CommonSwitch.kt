/*
 * Wraps a JSON string and reports whether its "switch" field equals 1.
 */
package com.galtenor.kxqp.ui.data.model

import com.google.gson.annotations.SerializedName

import org.json.JSONObject

data class CommonSwitch(
    @SerializedName("json") val switchJson: String?
) {
    fun isSwitchOpen(): Boolean {
        return try {
            // Null or unparsable JSON throws here and ends as false, and a missing key gives 0,
            // which is also false.
            JSONObject(switchJson!!).optInt("switch") == 1
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}
