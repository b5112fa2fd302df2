/*
 * Holds a host and port pair and overrides its string form.
 */
package com.galtenor.user.account.data

import com.google.gson.annotations.SerializedName
import org.json.JSONObject

data class QuickLoginSwitch(
    @SerializedName("json")
    val switchJson: String?) {

    fun phoneLoginOpen(): Boolean {
        return try {
            val json = JSONObject(switchJson)
            // A missing "switch" reads as 0, so only an explicit 2 counts as open.
            json.optInt("switch") == 2
        } catch (e: Exception) {
            e.printStackTrace()
            // Unparseable JSON counts as closed.
            false
        }
    }
}
