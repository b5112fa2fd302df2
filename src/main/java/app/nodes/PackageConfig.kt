/*
 * Builds, from one package's JSON entry, at most one server node per tier for each of two areas,
 * d_area and x_area. The JSON constructor reads pkgname, keeps the raw object in jsonData and
 * fills both maps through parseServerNode. Callers then read nodes through the getters, where a
 * vip request falls back to the common node.
 */
package app.nodes

import app.nodes.NodeTier.common
import app.nodes.NodeTier.vip
import org.json.JSONObject

class PackageConfig(val packageName: String) {

    var jsonData: JSONObject = JSONObject()

    fun getXAreaNodes(): Map<NodeTier, ServerNode> = xAreaNodes

    /**
     * Returns null only when there is no common node and, for isVip, no vip node either; e.g. a
     * map holding only common returns that node for both true and false.
     */
    fun getXAreaNode(isVip: Boolean): ServerNode? {
        return if (isVip) xAreaNodes[vip] ?: xAreaNodes[common] else xAreaNodes[common]
    }

    fun getDAreaNodes(): Map<NodeTier, ServerNode> = dAreaNodes

    fun getDAreaNode(isVip: Boolean): ServerNode? {
        return if (isVip) dAreaNodes[vip] ?: dAreaNodes[common] else dAreaNodes[common]
    }

    /**
     * These initializers run within the primary constructor, so both maps exist before the
     * secondary constructor body fills them.
     */
    private val dAreaNodes = LinkedHashMap<NodeTier, ServerNode>()
    private val xAreaNodes = LinkedHashMap<NodeTier, ServerNode>()

    /**
     * A missing pkgname leaves packageName empty, because optString yields an empty string for
     * absent keys.
     */
    constructor(json: JSONObject) : this(json.optString("pkgname") ?: "") {
        this.jsonData = json

        val dAreaObj = json.optJSONObject("d_area")
        if (dAreaObj != null && dAreaObj.length() > 0) {
            val keys = dAreaObj.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                // Values that are not JSON objects are skipped; keys other than common and vip are
                // parsed but then dropped by the when.
                val nodeJson = dAreaObj.optJSONObject(key) ?: continue
                val serverNode = parseServerNode(nodeJson)
                when (key) {
                    common.label -> dAreaNodes[common] = serverNode
                    vip.label -> dAreaNodes[vip] = serverNode
                }
            }
        }

        val xAreaObj = json.optJSONObject("x_area")
        if (xAreaObj != null && xAreaObj.length() > 0) {
            val keys = xAreaObj.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                val nodeJson = xAreaObj.optJSONObject(key) ?: continue
                val serverNode = parseServerNode(nodeJson)
                when (key) {
                    common.label -> xAreaNodes[common] = serverNode
                    vip.label -> xAreaNodes[vip] = serverNode
                }
            }
        }
    }

    /**
     * Every field is read with optString, so absent keys become empty strings and numbers become
     * their text; completeness is left to ServerNode.isComplete.
     */
    fun parseServerNode(serverNodeJsonObject: JSONObject): ServerNode {
        val serverNode = ServerNode(serverNodeJsonObject.optString("id") ?: "")
        serverNode.setIp(serverNodeJsonObject.optString("ip") ?: "")
        serverNode.setPort(serverNodeJsonObject.optString("port") ?: "")
        serverNode.setKey(serverNodeJsonObject.optString("key") ?: "")
        serverNode.setSort(serverNodeJsonObject.optString("sort") ?: "")
        serverNode.setAvail(serverNodeJsonObject.optString("avail") ?: "")
        serverNode.setIsHide(serverNodeJsonObject.optString("is_hide") ?: "")
        serverNode.setUp(serverNodeJsonObject.optString("up") ?: "")
        serverNode.setOutUp(serverNodeJsonObject.optString("outUp") ?: "")
        serverNode.setPlugin(serverNodeJsonObject.optString("plugin") ?: "")
        serverNode.setPluginOptions(serverNodeJsonObject.optString("pluginOptions") ?: "")
        return serverNode
    }

    /**
     * Only packageName counts, so configs with different nodes but the same package compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PackageConfig) return false
        return packageName == other.packageName
    }

    override fun hashCode(): Int = packageName.hashCode()

    override fun toString(): String = "DLAndLoginNode(pkg=$packageName)"
}
