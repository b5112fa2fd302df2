/*
 * Gson-mapped notification payload whose JSON keys differ from the Kotlin property names, so each
 * SerializedName value decides the mapping.
 */
package com.android.socket

import com.google.gson.annotations.SerializedName

data class NotificationInfo(
    @SerializedName("msg_id") val id: Int,
    @SerializedName("title") val title: String,
    @SerializedName("content") val desc: String,
    @SerializedName("small_picture") val largeIcon: String?,
    @SerializedName("big_picture") val bigPicture: String?,
    @SerializedName("click_url") var deeplink: String? = null,
    @SerializedName("click_type") var clickType: String? = null
)
