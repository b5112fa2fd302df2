/*
 * Groups the nodes chosen for one region (game, login, download and backup download nodes of the
 * nested NodeBean type) with three lists of ZSNodeBean candidates, as Gson reads them under the
 * serialized names. For each ZS list, a getter picks one usable candidate on first access,
 * preferring one that passes a ping check. It caches that pick in a private field and uses a
 * sentinel to record a search that found nothing. Setting region pushes the value into the four
 * single nodes. clone builds a deep copy but leaves the cached picks behind, so a copy searches
 * again.
 */
package com.galtenor.kxqp.ui.data.model

import android.os.Looper
import android.text.TextUtils
import android.util.Log
import com.galtenor.kxqp.gs.util.GsonUtils
import com.google.gson.annotations.SerializedName
import ping.PingUtil

class NodeBeanWrapper : Cloneable {

    /*****************************
     * 地区
     ****************************/
    @SerializedName(value = "region")
    var region: String = ""
        set(value) {
            // 当地区选择发生变化，地区需要同步变化
            gameNode?.region = value
            loginNode?.region = value
            downNode?.region = value
            downNodeBackup?.region = value
            // Gson assigns fields by reflection, so a region read from JSON skips this setter and
            // is not copied into the nodes.
            field = value
        }

    @SerializedName(value = "gameNode")
    var gameNode: NodeBean? = null

    @SerializedName(value = "loginNode")
    var loginNode: NodeBean? = null

    @SerializedName(value = "downNode")
    var downNode: NodeBean? = null

    @SerializedName(value = "downNodeBackup")
    var downNodeBackup: NodeBean? = null

    // 游戏节点组
    @SerializedName(value = "gameNodeBackupList")
    var gameNodeBackupList: List<NodeBean>? = null

    @SerializedName(value = "zsGameNodeList")
    var zsGameNodeLis: List<ZSNodeBean>? = null

    @SerializedName(value = "zsLoginNodeList")
    var zsLoginNodeList: List<ZSNodeBean>? = null

    @SerializedName(value = "zsDownNodeList")
    var zsDownNodeList: List<ZSNodeBean>? = null

    /**
     * Cached picks: null means not yet searched, invalidNode means searched with no usable result;
     * each is filled once by its getter and never reset.
     */
    private var zsGameNode: ZSNodeBean? = null
    private var zsLoginNode: ZSNodeBean? = null
    private var zsDownNode: ZSNodeBean? = null

    // 标记已经查找过但没有可用节点
    private val invalidNode =
        ZSNodeBean(
            "",
            0,
            "",
            "",
            "",
            0
        )


    /**************************************
     * 优先返回探测结果不超过 0.2 的可用节点，
     * 否则返回第一个可用节点
     **************************************/
    private fun getZsValidateBean(listBean: List<ZSNodeBean>?): ZSNodeBean? {
        // Only logs when called on the main thread; the search still runs, pings included.
        if (Thread.currentThread() == Looper.getMainLooper().thread) {
            Log.e("ZsNode", "getZsValidateBean: invoke in main thread")
        }
        if (listBean.isNullOrEmpty()) {
            return null
        }
        for (bean in listBean) {
            if (!bean.isValidate) {
                continue
            }
            // Checks the size of the whole list, not the count of usable entries: a one-element
            // list returns its usable entry without pinging, while a two-element list with one
            // usable entry still pings it.
            if (listBean.size == 1) {
                return bean
            }
            // Only the second component of the ping result is used; a candidate passes when it is
            // at most 0.2, and the first passing candidate in list order wins.
            val isOk = PingUtil.pingDelayTrimmedMean(
                bean.server,
                1, 0.2f, 3
            ).second <= 0.2
            if (isOk) {
                return bean
            }
        }
        // Fallback when no candidate passed: the first usable entry regardless of ping. Example:
        // [unusable A, usable B, usable C] with B and C failing the ping returns B; a list with no
        // usable entry returns null.
        for (bean in listBean){
            if (!bean.isValidate){
                continue
            }
            return bean
        }
        return null
    }

    /**
     * Depends only on gameNode: false when it is null, otherwise that node's own check; the other
     * nodes and lists are not consulted.
     */
    val isValidate: Boolean
        get() = if (gameNode == null) {
            false
        } else gameNode!!.isValidate


    /*******************************
     * 获取游戏节点组中可用的节点
     ******************************/
    val zsGameValidateBean: ZSNodeBean?
        get() {
            // The search and its pings run only on the first read; later reads return the cached
            // result even if zsGameNodeLis is replaced.
            if (zsGameNode == null) {
                zsGameNode = getZsValidateBean(zsGameNodeLis) ?: invalidNode
            }
            // Every bean getZsValidateBean returns has passed isValidate and so has a non-empty
            // server, so under the data class equality it never equals the sentinel.
            return zsGameNode.takeIf { it != invalidNode }
        }


    /*******************************
     * 获取登陆节点组中可用的节点
     ******************************/
    val zsLoginValidateBean: ZSNodeBean?
        get() {
            // Same one-time caching as zsGameValidateBean, over zsLoginNodeList.
            if (zsLoginNode == null) {
                zsLoginNode = getZsValidateBean(zsLoginNodeList) ?: invalidNode
            }
            return zsLoginNode.takeIf { it != invalidNode }
        }


    /*******************************
     * 获取下载节点组中可用的节点
     ******************************/
    val zsDownValidateBean: ZSNodeBean?
        get() {
            // Same one-time caching as zsGameValidateBean, over zsDownNodeList.
            if (zsDownNode == null) {
                zsDownNode = getZsValidateBean(zsDownNodeList) ?: invalidNode
            }
            return zsDownNode.takeIf { it != invalidNode }
        }


    override fun toString(): String {
        // Serializes the whole wrapper through GsonUtils, giving an empty string when that returns
        // null.
        return GsonUtils.toJson(this) ?: ""
    }


    /***********************
     * 深拷贝一个节点组
     ***********************/
    public override fun clone(): NodeBeanWrapper {
        return NodeBeanWrapper().apply {
            // region is set while the copy's nodes are still null, so the setter propagates
            // nothing; each cloned node keeps its own copied region.
            this.region = this@NodeBeanWrapper.region
            this.gameNode = this@NodeBeanWrapper.gameNode?.clone()
            this.loginNode = this@NodeBeanWrapper.loginNode?.clone()
            this.downNode = this@NodeBeanWrapper.downNode?.clone()
            this.downNodeBackup = this@NodeBeanWrapper.downNodeBackup?.clone()
            this.gameNodeBackupList = this@NodeBeanWrapper.gameNodeBackupList?.map { it.clone() }
            // The private cached picks are not copied, so the clone reruns the search on first
            // access.
            this.zsGameNodeLis = zsNodeBeanListClone(this@NodeBeanWrapper.zsGameNodeLis)
            this.zsLoginNodeList = zsNodeBeanListClone(this@NodeBeanWrapper.zsLoginNodeList)
            this.zsDownNodeList = zsNodeBeanListClone(this@NodeBeanWrapper.zsDownNodeList)
        }
    }

    /****************************
     *
     * @param oldList 被拷贝的列表数据
     ***************************/
    private fun zsNodeBeanListClone(oldList: List<ZSNodeBean>?): List<ZSNodeBean>? {
        // null input gives null, an empty list gives a new empty list, and each element is a fresh
        // clone.
        var newList: MutableList<ZSNodeBean>? = null
        if (oldList != null) {
            newList = ArrayList()
            for (bean in oldList) {
                newList.add(bean.clone())
            }
        }
        return newList
    }

    /**
     * Distinct from the package-level NodeBean; the node properties above resolve to this nested
     * class.
     */
    class NodeBean : Cloneable {

        var ip: String? = ""

        var port: Int = 0

        var key: String? = ""

        var bandwidth: Int = 0

        var up: String? = ""

        var outUp: String? = ""

        var groupid: Int = 0

        var groupName: String? = ""

        var subGroupid: Int = 0

        var subGroupName: String? = ""

        var accLocation: String? = ""

        var landLocation: String? = ""

        var spareProxyId: String? = ""

        var plugin: String? = ""

        var pluginOptions: String? = ""

        var delay: Int = 0

        var region: String? = ""

        val isValidate: Boolean
            get() {
                // TextUtils.isEmpty counts null as empty, so a null or empty ip, key, up or outUp
                // fails, as does a port of zero or below.
                return !(TextUtils.isEmpty(ip)
                        || TextUtils.isEmpty(key)
                        || TextUtils.isEmpty(up)
                        || TextUtils.isEmpty(outUp)
                        || port <= 0)
            }

        override fun equals(other: Any?): Boolean {
            if (other !is NodeBean) {
                return false
            }
            // Equality covers only ip, key, up, outUp, port, plugin and pluginOptions; bandwidth,
            // groups, locations, spareProxyId, delay and region are ignored.
            return (TextUtils.equals(ip, other.ip)
                    && TextUtils.equals(key, other.key) && TextUtils.equals(up, other.up)
                    && TextUtils.equals(
                outUp,
                other.outUp
            ) && port == other.port
                    && TextUtils.equals(plugin, other.plugin) && TextUtils.equals(
                pluginOptions,
                other.pluginOptions
            ))
        }

        override fun toString(): String {
            return GsonUtils.toJson(this) ?: ""
        }


        public override fun clone(): NodeBean {
            // Copies every field one by one; all are strings or ints, so the copy shares no
            // mutable state with the original.
            val bean = NodeBean()
            bean.ip = ip
            bean.port = port
            bean.key = key
            bean.bandwidth = bandwidth
            bean.up = up
            bean.outUp = outUp
            bean.groupid = groupid
            bean.groupName = groupName
            bean.subGroupid = subGroupid
            bean.subGroupName = subGroupName
            bean.accLocation = accLocation
            bean.landLocation = landLocation
            bean.spareProxyId = spareProxyId
            bean.plugin = plugin
            bean.pluginOptions = pluginOptions
            bean.delay = delay
            bean.region = region
            return bean
        }
    }

    /**
     * The JSON key server_port maps to serverPort; as a data class, its equals and hashCode
     * compare all six constructor values.
     */
    data class ZSNodeBean constructor(
        val server: String,
        @SerializedName("server_port")
        var serverPort: Int,
        val region: String,
        val password: String,
        val method: String,
        val timeout: Int,
    ) : Cloneable {

        val isValidate: Boolean
            get() {
                // Requires non-empty server, method and password and a positive serverPort; region
                // and timeout are not checked.
                return !(TextUtils.isEmpty(server)
                        || TextUtils.isEmpty(method)
                        || TextUtils.isEmpty(password)
                        || TextUtils.isEmpty(password)
                        || serverPort <= 0)
            }

        override fun toString(): String {
            return GsonUtils.toJson(this) ?: ""
        }

        public override fun clone(): ZSNodeBean {
            // Builds a new instance from the same six values, equal to the original under data
            // class equality.
            return ZSNodeBean(server, serverPort, region, password, method, timeout)
        }
    }
}
