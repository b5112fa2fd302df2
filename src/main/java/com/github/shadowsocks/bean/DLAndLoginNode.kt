/*
 * Parses a per-package node description into two maps keyed by NodeType: entries under "d_area"
 * fill loginNode and entries under "x_area" fill dlNode. The secondary constructor keeps the
 * source object, so toJsonString returns that object rather than rebuilding it from the maps. Only
 * keys that match a NodeType value are kept, and other keys or non-object values are skipped.
 */
package com.github.shadowsocks.bean

import org.json.JSONObject

/**
 * Data-class equality and hashing use only pkg, so instances with the same package but different
 * nodes compare equal.
 */
data class DLAndLoginNode(val pkg: String) {
    var jsonObject: JSONObject = JSONObject()
    var loginNode: MutableMap<NodeType, NetNode> = mutableMapOf()

    var dlNode: MutableMap<NodeType, NetNode> = mutableMapOf()

    constructor(jsonObject: JSONObject) : this(
        jsonObject.optString("pkgname") ?: ""
    ) {
        this.jsonObject = jsonObject
        var nodeJson: JSONObject?

        nodeJson = jsonObject.optJSONObject("d_area")
        // Elvis binds tighter than >, so an absent or empty area counts as 0 and leaves the map
        // empty.
        if(nodeJson?.length()?: 0 > 0) {
            val it: Iterator<String> = nodeJson!!.keys()
            while (it.hasNext()) {
                val key = it.next()
                val netJson: JSONObject = nodeJson.optJSONObject(key) ?: continue
                val netNode = parseNetNode(netJson)

                if(NodeType.common.value == key) {
                    this.loginNode[NodeType.common] = netNode
                }
                else if(NodeType.vip.value == key) {
                    this.loginNode[NodeType.vip] = netNode
                }
            }
        }

        nodeJson = jsonObject.optJSONObject("x_area")
        if(nodeJson?.length()?: 0 > 0) {
            val it: Iterator<String> = nodeJson!!.keys()
            while (it.hasNext()) {
                val key = it.next()
                val netJson: JSONObject = nodeJson.optJSONObject(key) ?: continue
                val netNode = parseNetNode(netJson)

                if(NodeType.common.value == key) {
                    this.dlNode[NodeType.common] = netNode
                }
                else if(NodeType.vip.value == key) {
                    this.dlNode[NodeType.vip] = netNode
                }
            }
        }

    }

    fun toJsonString(): String {
        return jsonObject.toString()
    }

    private fun parseNetNode(netJson: JSONObject) : NetNode{
        // Absent fields become empty strings.
        val netNode = NetNode(netJson.optString("")?:"")
        netNode.ip = netJson.optString("")?:""
        netNode.port = netJson.optString("port")?:""
        netNode.key = netJson.optString("key")?:""
        netNode.sort = netJson.optString("sort")?:""
        netNode.avail = netJson.optString("avail")?:""
        netNode.is_hide = netJson.optString("is_hide")?:""
        netNode.up = netJson.optString("")?:""
        netNode.outup = netJson.optString("outUp")?:""
        return netNode
    }
}
