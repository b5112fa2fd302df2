/*
 * Gson fills gameList from "list", and it stays null when that field is absent.
 */
package com.galtenor.kxqp.ui.data.model

import com.google.gson.annotations.SerializedName

class RecommendGameList {
    @SerializedName("list")
    var gameList: List<RecommendGameInfo>? = null
}
