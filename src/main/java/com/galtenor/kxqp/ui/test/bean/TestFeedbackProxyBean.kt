/*
 * Groups three proxy settings, for game, download and login traffic, under the JSON keys shown.
 */
package com.galtenor.kxqp.ui.test.bean

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

class TestFeedbackProxyBean {

    @SerializedName("game")
    var mGameBean: TestProxyBean? = null

    @SerializedName("download")
    var mDownloadBean: TestProxyBean? = null

    @SerializedName("login")
    var mLoginBean: TestProxyBean? = null

    override fun toString(): String {
        // Gson skips null fields by default, so unset sections are left out of the JSON.
        return Gson().toJson(this)
    }
}
