/*
 * Reads fields from a JSON string of server switches on each call; a null or unparsable string
 * makes the readers return false or an empty string.
 */
package com.galtenor.user.account.data

import com.google.gson.annotations.SerializedName
import org.json.JSONObject

data class CommonSwitch(@SerializedName("json") val switchJson: String?) {

    fun phoneLoginOpen(): Boolean {
        return try {
            // A missing key reads as 0, so only 2 opens phone login.
            JSONObject(switchJson).optInt("switch") == 2
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    fun getDnsDomain(): String {
        val url = try {
            JSONObject(switchJson).optString("domain")
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
        return url
    }
}
