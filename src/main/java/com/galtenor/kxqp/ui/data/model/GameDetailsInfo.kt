/*
 * Holds one game's detail data, mostly nullable strings that default to empty, plus download
 * progress and button state. Only id is in the constructor, so data-class equality and hashCode
 * compare id alone.
 */
package com.galtenor.kxqp.ui.data.model

data class GameDetailsInfo(
        val id: String
) {
    var apksize: String? = ""
    var compatibility: String? = ""//兼容性
    var content: String? = ""
    var developer: String? = ""
    var publisher: String? = ""
    var icon: String? = ""
    var imglist: String? = ""
    var imgsize: String? = ""
    var name: String? = ""
    var pkgname: String? = ""
    var version: String? = ""
    var download: String? = ""
    var size: String? = ""
    var star: String? = ""
    var video: String? = ""
    var buttonText = ""
    var buttonStatus = 0
    var downState = 0
    var downPath: String? = ""
        get() {
            // Reads back a null assignment as an empty string.
            return field ?: ""
        }
    var downloadPosition = 0L
    val positionRate: Float
        get() {
            // For example, size "200" and downloadPosition 50 give 0.25. A null, non-numeric or
            // zero size gives 0 instead of dividing.
            val fSize = size?.toFloatOrNull()
            return if (fSize == null || fSize == 0f) {
                0f
            } else {
                (downloadPosition.toFloat() / fSize)
            }
        }
    var apkfrom = -1  //大语言参数 from为2时是大语言, 其他时候是普通

    var thirdLink: String? = ""

    var formatTag: MutableList<Tag> = ArrayList()
    var tags: MutableList<String>? = ArrayList()
    var imgs: MutableList<String>? = ArrayList()

    val isMainLanGame: Boolean
        get() {
            return apkfrom == 2
        }

    data class Tag(val id: String) {
        var tag: String? = ""
        var pkg_cnt: String? = ""
    }
}
