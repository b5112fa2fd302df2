/*
 * Wraps a JSON object whose "list" value is a list of T; list stays null unless set.
 */
package com.galtenor.kxqp.ui.data.model

import com.google.gson.annotations.SerializedName

data class ListResult<T : Any>(
    @SerializedName("list")
    var list:List<T>? = null
)
