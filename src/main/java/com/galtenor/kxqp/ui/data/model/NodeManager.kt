/*
 * Keeps in-memory region lists and per-region nodes for packages. refreshRegions replaces the
 * region list, getRegion picks one region from it, and putNode and getNode store and fetch nodes
 * under a "pkg_region" key. Only refreshRegions holds the lock.
 */
package com.galtenor.kxqp.ui.data.model

import android.text.TextUtils
import com.galtenor.kxqp.ui.data.model.ReginsBean.Region

/**
 * Node与地区列表的Map存储。
 * 只维护一个地区列表
 */
object NodeManager {

    private const val TAG = "NodeManager"

    // 所有的地区列表，没有分vip、非vip
    private val regionMap = LinkedHashMap<String, MutableList<Region>>()

    // 这里存储游戏的Node存储
    private val nodeMap = LinkedHashMap<String, NodeBeanWrapper>()

    private val lock = Any()

    /**
     * The key joins the package and region code with an underscore, as putNode does, so "com.x"
     * and "hk" give "com.x_hk". Returns null when nothing was stored.
     */
    fun getNode(pkg: String, region: String): NodeBeanWrapper? {
        return nodeMap[pkg + "_" + region]
    }

    /**
     * Matches against Region.id, the code plus the VIP flag. Falls back to the first region when
     * region is null, empty or unmatched, and returns null when the package has no regions.
     */
    fun getRegion(pkg: String, region: String? = null): Region? {
        val map = regionMap[pkg]
        if (map != null && map.isNotEmpty()) {
            if (!TextUtils.isEmpty(region)) {
                for (r in map) {
                    if (region == r.id) {
                        return r
                    }
                }
            }
            return map[0]
        }
        return null
    }

    // 每个游戏的每个地区只存一份Node
    fun putNode(pkg: String, region: Region, nodeBean: NodeBeanWrapper) {
        nodeBean.region = region.region
        // A later put for the same package and region replaces the earlier node.
        nodeMap[pkg + "_" + region.region] = nodeBean
    }

    fun refreshRegions(pkg: String, regions: ReginsBean, isVip: Boolean) {
        synchronized(lock) {
            // Clearing first keeps only the latest package's list. When isVip, VIP regions go
            // before common ones, so getRegion's fallback picks a VIP region first.
            regionMap.clear()
            val list = mutableListOf<Region>()
            if (isVip) {
                regions.vip?.let {
                    list.addAll(it)
                }
            }
            regions.common?.let {
                list.addAll(it)
            }

            regionMap[pkg] = list
        }
    }
}
