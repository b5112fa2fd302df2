/*
 * Gson-mapped config holding an optional string list under bindBoostList.
 */
package com.galtenor.kxqp.ui.data.model

import com.google.gson.annotations.SerializedName

data class AccConfig(
    @SerializedName("bindBoostList") val bindBoostList: List<String>? = null
)
