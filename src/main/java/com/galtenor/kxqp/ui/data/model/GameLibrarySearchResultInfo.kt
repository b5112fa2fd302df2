/*
 * A search result entry whose data-class equality and hashCode use only id and ignore the body
 * fields.
 */
package com.galtenor.kxqp.ui.data.model

data class GameLibrarySearchResultInfo(
        val id: Int
){
    var buttonStatus = 0
    var gms = 0
    var online = 0
    var price = 0f
    var icon: String? = ""
    var star = 5f
    var desc: String? = ""
    var pkgname: String? = ""
    var title: String? = ""
    var buttonText = ""
}
