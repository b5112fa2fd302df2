/*
 * Holds one category list item, and only id takes part in equals and hashCode because every other
 * field is a mutable body property with a default.
 */
package com.galtenor.kxqp.ui.data.model

data class CategoryItemBean(val id: String) {
    var name: String = ""
    var desc: String = ""
    var star: Float = 5f
    var icon: String = ""
    var pkg: String = ""
    var version: String = ""
    var buttonStatus = 0
    var price: Float = 0f
    var buttonText: String = ""
}
