/*
 * Holds one proxy entry that Gson maps to and from JSON under the keys shown. It can check whether
 * its connection fields are blank and print itself as JSON.
 */
package com.galtenor.kxqp.ui.test.bean

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

class TestProxyBean {
    @SerializedName("plugin")
    var plugin: String? = null

    @SerializedName("pluginOptions")
    var pluginOptions: String? = null

    @SerializedName("ip")
    var ip: String? = null

    @SerializedName("port")
    var port: String? = null

    @SerializedName("key")
    var key: String? = null

    @SerializedName("pwd")
    var pwd: String? = null

    constructor()

    /**
     * Leaves plugin and pluginOptions null.
     */
    constructor(ip: String, port: String, key: String, pwd: String) {
        this.ip = ip
        this.port = port
        this.key = key
        this.pwd = pwd
    }

    /**
     * True only when all four connection fields are null or empty; plugin and pluginOptions are
     * ignored.
     */
    fun isEmptyValue(): Boolean {
        return ip.isNullOrEmpty() && port.isNullOrEmpty() && key.isNullOrEmpty() && pwd.isNullOrEmpty()
    }

    override fun toString(): String {
        return Gson().toJson(this)
    }
}
