package com.galtenor.kxqp.ui.data.model

/**
 * Only id is in the constructor, so equals, hashCode and copy use id alone; the mutable fields are
 * ignored.
 */
data class CategoryContentItemInfo constructor(val id: String) {
    var buttonStatus: Int = 0
    var price: Float = 0F
    var name: String = ""
    /**
     * game detail desc
     */
    var desc: String = ""
    /**
     * game star
     */
    var star: Float = 5f
    /**
     * app package name
     */
    var pkgname: String = ""
    /**
     * display game icon url
     */
    var icon: String = ""
    /**
     * app min sdk
     */
    var minsdk: String = "21"
    /**
     * display game version
     */
    var ver: String = ""
    /**
     * display button status text
     */
    var buttonText: String = ""
}
