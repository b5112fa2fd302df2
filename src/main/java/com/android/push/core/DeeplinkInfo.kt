/*
 * Holds a push click payload for Gson. SerializedName maps JSON keys such as click_url and msg_id
 * onto differently named properties. from has no annotation, so it binds by its own name. id stays
 * 0 when msg_id is absent.
 */
package com.android.push.core

import com.google.gson.annotations.SerializedName

open class DeeplinkInfo {
    @SerializedName("click_url")
    var deeplink: String? = null

    @SerializedName("click_type")
    var clickType: String? = null

    @SerializedName("msg_id")
    var id: Int = 0

    @SerializedName("title")
    var title: String? = null

    @SerializedName("content")
    var desc: String? = null

    var from: String? = null

    override fun toString(): String {
        return "DeeplinkInfo(deeplink=" + this.deeplink + ", clickType=" + this.clickType + ", id=" + this.id + ", title=" + this.title + ", desc=" + this.desc + ", from=" + this.from + ")"
    }
}
