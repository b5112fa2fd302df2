/*
 * Reads replication settings from the JSON string in the json field, falling back to fixed
 * defaults on failure.
 */
package com.galtenor.kxqp.ui.data.model

import com.google.gson.annotations.SerializedName
import org.json.JSONObject

// 加速
data class Turbo(
    @SerializedName("json") val config: String?
) {

    /**
     * 加速阈值，取自 replicate_threshold，默认 0.02
     */
    fun getThreshold(): Double {
        return try {
            if (config.isNullOrEmpty()) {
                0.02
            } else {
                // Only a null, empty or unparseable string gives the default; a parsed object
                // without the key gives NaN here, and optInt below gives 0.
                JSONObject(config).optDouble("replicate_threshold")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            0.02
        }
    }

    /**
     * 加速次数，取自 replicate_count，默认 6
     */
    fun getCount(): Int {
        return try {
            if (config.isNullOrEmpty()) {
                6
            } else {
                JSONObject(config).optInt("replicate_count")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            6
        }
    }
}
