/*
 * Holds one server node's connection settings as strings, set field by field after construction
 * with an id. isComplete tells whether the fields needed to connect are present, and toJson2
 * serializes the fields, which toString reuses.
 */
package app.nodes

import android.text.TextUtils
import org.json.JSONObject

class ServerNode(private val nodeId: String) {

    private var ip: String = ""
    private var port: String = ""
    private var key: String = ""
    private var sort: String = ""
    private var avail: String = ""
    private var isHide: String = ""
    private var up: String = ""
    private var outUp: String = ""
    private var vipGroup: Int = 0
    private var plugin: String = ""
    private var pluginOptions: String = ""

    fun getId(): String = nodeId

    fun getIp(): String = ip

    fun getKey(): String = key

    fun getPlugin(): String = plugin

    fun getPluginOptions(): String = pluginOptions

    fun getPort(): String = port

    fun getUp(): String = up

    /**
     * Requires ip, port, key and up to be non-empty; sort, avail, isHide, outUp and the plugin
     * fields are not checked, so a node without a plugin still counts as complete.
     */
    fun isComplete(): Boolean {
        return !TextUtils.isEmpty(ip) &&
                !TextUtils.isEmpty(port) &&
                !TextUtils.isEmpty(key) &&
                !TextUtils.isEmpty(up)
    }

    /**
     * Compares only nodeId, so nodes with the same id but different addresses are equal and
     * collide as set members or map keys.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ServerNode) return false
        return nodeId == other.nodeId
    }

    override fun hashCode(): Int = nodeId.hashCode()

    fun setAvail(avail: String) {
        this.avail = avail
    }

    fun setIp(ip: String) {
        this.ip = ip
    }

    fun setKey(key: String) {
        this.key = key
    }

    fun setOutUp(up: String) {
        this.outUp = up
    }

    fun setPlugin(plugin: String) {
        this.plugin = plugin
    }

    fun setPluginOptions(pluginOptions: String) {
        this.pluginOptions = pluginOptions
    }

    fun setPort(port: String) {
        this.port = port
    }

    fun setSort(sort: String) {
        this.sort = sort
    }

    fun setUp(up: String) {
        this.up = up
    }

    fun setIsHide(isHide: String) {
        this.isHide = isHide
    }

    /**
     * Writes every field except the id; outUp goes under the key outup, not the outUp key that
     * parseServerNode reads.
     */
    fun toJson2(): JSONObject {
        val json = JSONObject()
        json.put("ip", ip)
        json.put("port", port)
        json.put("key", key)
        json.put("sort", sort)
        json.put("avail", avail)
        json.put("is_hide", isHide)
        json.put("up", up)
        json.put("outup", outUp)
        json.put("vipgroup", vipGroup)
        json.put("plugin", plugin)
        json.put("pluginOptions", pluginOptions)
        return json
    }

    override fun toString(): String {
        return toJson2().toString()
    }
}
