package com.galtenor.kxqp.proxy.ip.bean

import com.google.gson.annotations.SerializedName

/**
 * Des：国内加速 profile
 */
data class PelriLioProfile(
    @SerializedName("url")
    val url: String,
    @SerializedName("md5")
    val md5: String,
    @SerializedName("switch")
    val switch: Int,
)
