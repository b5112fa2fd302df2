/*
 * Collects report data: the subclass's own fields plus extras added with put, which are merged
 * only when toMap runs.
 */
package com.galtenor.kxqp.statistics.bean

import com.galtenor.kxqp.gs.util.GsonUtils

/**
 * 统计的基础数据，除必要的统计数据，还多了[paramMap]，一般是一些临时添加的参数，
 * 统一在需要转为[Map]时再与[BiBaseBean]本身的数据进行合并
 */
open class BiBaseBean {

    @Transient
    val paramMap = HashMap<String, Any>()

    fun put(key: String, value: Any) {
        paramMap[key] = value
    }

    /**
     * 将[BiBaseBean]中的数据与[paramMap]进行合并
     */
    fun toMap(): HashMap<String, Any> {
        val result = GsonUtils.toMap(this)
        // Extras are added last, so a key set with put overrides a field of the same name. For
        // example, put("game_duration", 5) replaces that field's value in the result.
        result.putAll(paramMap)
        return result
    }

}
