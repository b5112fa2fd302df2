/*
 * Holds one indexed group of beans. arrayIndex stays -1 until it is assigned.
 */
package com.galtenor.kxqp.splash.bean

/**
 * Purpose：用于缓存并行广告位中连续广告位列表，每一个ParallelArrayBean（通过arrayIndex区分）内不存在互斥广告，可直接并发请求，无需考虑互斥情况
 *
 */
class ParallelArrayBean<T> {
    /**
     * 数组下标，从0开始
     */
    var arrayIndex: Int = -1
    /**
     * Defaults to an empty list, so callers never read null here.
     */
    var beanList: List<T> =
        ArrayList<T>()

    override fun toString(): String {
        return "ParallelArrayBean{" +
                "arrayIndex=" + arrayIndex +
                ", beanList=" + beanList +
                '}'.toString()
    }
}
