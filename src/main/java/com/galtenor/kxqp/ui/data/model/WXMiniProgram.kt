/*
 * Describes a mini program entry with display, QR code and jump settings. equals, hashCode and
 * toString use appid alone, so entries that differ only in other fields count as equal in sets and
 * maps.
 */
package com.galtenor.kxqp.ui.data.model

import android.text.TextUtils

data class WXMiniProgram(
    val appid: String
) {
    var key: String = ""
    var name: String = ""
    var deeplink: String = ""
    var icon: String = ""
    var qrcode: String = ""
    var title: String = ""
    var desc: String = ""
    var day: Int = 0
    var miniType: Int = 0
    var miniQrcode: String = ""

    var type: Int = 0
    var link: String = ""

    var jumpType: Int = 0
    var jumpH5: String = ""

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WXMiniProgram) return false

        if (appid != other.appid) return false
        return true
    }

    override fun hashCode(): Int {
        return appid.hashCode()
    }

    /**
     * True only when jumpType is 1 and jumpH5 is not empty.
     */
    fun isJumpH5() = (jumpType == 1 && !TextUtils.isEmpty(jumpH5))

    override fun toString(): String {
        return "WXMiniProgram(appid=$appid)"
    }

}
