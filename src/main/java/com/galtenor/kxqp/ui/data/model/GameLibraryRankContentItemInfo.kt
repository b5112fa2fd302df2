/*
 * A rank list entry whose data-class equality and hashCode depend only on id, not on the body
 * fields.
 */
package com.galtenor.kxqp.ui.data.model

data class GameLibraryRankContentItemInfo(
        val id: String
) {
    var buttonStatus = 0
    var price = 0f
    var name = ""
    var desc = ""
    var star = 5f
    var icon = ""
    var buttonText = ""
    var thirdLink = ""
    var pkg = ""
    var version = ""
}
