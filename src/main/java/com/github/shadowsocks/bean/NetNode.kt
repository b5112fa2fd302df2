/*
 * Mutable record of one node's string fields, all defaulting to empty. toJson builds a fresh
 * JSONObject on each call, and toString returns its text. Data-class equality uses only id.
 */
package com.github.shadowsocks.bean

import org.json.JSONObject

data class NetNode(val id: String) {
    var ip: String = ""
    var port: String = ""
    var key: String = ""
    var sort: String = ""
    var avail: String = ""
    var is_hide: String = ""
    var up: String = ""
    var outup: String = ""

    override fun toString(): String {
        return toJson().toString()
    }

    fun toJson(): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put("", ip)
        jsonObject.put("port", port)
        jsonObject.put("key", key)
        jsonObject.put("sort", sort)
        jsonObject.put("avail", avail)
        jsonObject.put("is_hide", is_hide)
        jsonObject.put("", up)
        jsonObject.put("outup", outup)
        return jsonObject
    }

}
