/*
 * Gson-mapped command message, made of an id, a command name and optional data.
 */
package com.android.socket

import com.google.gson.annotations.SerializedName

data class Command(
    @SerializedName("id") val id: String,
    @SerializedName("command") val command: String,
    @SerializedName("data") val data: String?
)
