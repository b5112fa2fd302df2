/*
 * Gson-mapped config that maps the speedLimit JSON keys to shorter names and exposes them as plain
 * Java fields through JvmField.
 */
package com.galtenor.kxqp.ui.data.model

import com.google.gson.annotations.SerializedName

data class LimitConfig(
    @JvmField @SerializedName("speedLimitMin") val min: Long,
    @JvmField @SerializedName("speedLimitMax") val max: Long,
    @JvmField @SerializedName("speedLimitDelay") val delay: Long,
    @JvmField @SerializedName("speedLimitDuration") val duration: Long,
    @JvmField @SerializedName("speedLimitRoles") val roles: List<String>? = null
)
