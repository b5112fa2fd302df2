/*
 * Holds one server node's string fields and writes them to JSON, which toString reuses. Equality
 * and hashing use nodeId only, while uniqueId appends the constant vipGroup.
 */
package com.github.shadowsocks.node

import org.json.JSONObject

class ServerNode(val nodeId: String) {
    var ip = ""
    var port = ""
    var key = ""
    var sort = ""
    var avail = ""
    var hidden = ""
    var up = ""
    var outUp = ""
    /**
     * Always 0, so the JSON always carries "vipgroup": 0 and uniqueId always ends in "_0".
     */
    private val vipGroup = 0

    /**
     * nodeId is not written into the JSON.
     */
    fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("ip", ip)
        json.put("port", port)
        json.put("key", key)
        json.put("sort", sort)
        json.put("avail", avail)
        json.put("is_hide", hidden)
        json.put("up", up)
        json.put("outup", outUp)
        json.put("vipgroup", vipGroup)
        return json
    }

    /**
     * For example, nodeId "a" gives "a_0".
     */
    val uniqueId: String
        get() = nodeId + "_" + vipGroup

    override fun toString(): String {
        return toJson().toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ServerNode) return false
        if (nodeId != other.nodeId) return false
        return true
    }

    override fun hashCode(): Int {
        return nodeId.hashCode()
    }
}
