/*
 * Builds, from one application's JSON, at most one ServerNode per area in each of two sections,
 * read from "d_area" and "x_area". The secondary constructor takes the package name from "pkgname"
 * and keeps the whole JSON. It then walks each section's keys, parses each object through
 * parseNode, and stores it under the NodeArea whose label equals the key. Equality and hashing use
 * the package name alone.
 */
package com.github.shadowsocks.node

import org.json.JSONObject

class NodeGroup(private val packageName: String) {
    val dAreaNodes = mutableMapOf<NodeArea, ServerNode>()
    val xAreaNodes = mutableMapOf<NodeArea, ServerNode>()
    /**
     * Stays an empty object when only the primary constructor is used.
     */
    private var rawConfig: JSONObject = JSONObject()

    /**
     * A missing "pkgname" gives an empty package name, so all such groups compare equal.
     */
    constructor(applicationNodeJson: JSONObject) : this(applicationNodeJson.optString("pkgname").orEmpty()) {
        rawConfig = applicationNodeJson

        val dArea: JSONObject? = applicationNodeJson.optJSONObject("d_area")
        if (dArea != null && dArea.length() > 0) {
            // A key other than "common" or "vip" is parsed but dropped, and a key whose value is
            // not an object is skipped.
            for (area in dArea.keys()) {
                val js = dArea.optJSONObject(area) ?: continue
                val node = parseNode(js)
                if (NodeArea.common.label == area) {
                    dAreaNodes[NodeArea.common] = node
                } else if (NodeArea.vip.label == area) {
                    dAreaNodes[NodeArea.vip] = node
                }
            }
        }

        val xArea: JSONObject? = applicationNodeJson.optJSONObject("x_area")
        if (xArea != null && xArea.length() > 0) {
            for (area in xArea.keys()) {
                val js = xArea.optJSONObject(area) ?: continue
                val node = parseNode(js)
                if (NodeArea.common.label == area) {
                    xAreaNodes[NodeArea.common] = node
                } else if (NodeArea.vip.label == area) {
                    xAreaNodes[NodeArea.vip] = node
                }
            }
        }
    }

    /**
     * Every missing field becomes "", and "is_hide" fills hidden.
     */
    private fun parseNode(json: JSONObject): ServerNode {
        val node = ServerNode(json.optString("id").orEmpty())
        node.ip = json.optString("ip").orEmpty()
        node.port = json.optString("port").orEmpty()
        node.key = json.optString("key").orEmpty()
        node.sort = json.optString("sort").orEmpty()
        node.avail = json.optString("avail").orEmpty()
        node.hidden = json.optString("is_hide").orEmpty()
        node.up = json.optString("up").orEmpty()
        node.outUp = json.optString("outUp").orEmpty()
        return node
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NodeGroup) return false
        // Groups with different node maps but the same package are equal, and hashCode agrees by
        // hashing only the package.
        if (packageName != other.packageName) return false
        return true
    }

    override fun hashCode(): Int {
        return packageName.hashCode()
    }

    override fun toString(): String {
        return "DLAndLoginNode(pkg=$packageName)"
    }
}
