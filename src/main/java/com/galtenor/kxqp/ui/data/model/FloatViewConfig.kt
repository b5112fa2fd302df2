/*
 * Holds floating view settings parsed by Gson. isShow is true only when img and redirect are both
 * non-empty, and it ignores txt.
 */
package com.galtenor.kxqp.ui.data.model

import com.google.gson.annotations.SerializedName

data class FloatViewConfig(
    @SerializedName("img") val img: String?,
    @SerializedName("txt") var txt: String?,
    @SerializedName("redirect") var redirect: String?,
    @SerializedName("redirectType") var redirectType: Int,
) {
    fun isShow(): Boolean {
        return !img.isNullOrEmpty() && !redirect.isNullOrEmpty()
    }
}
