package com.galtenor.kxqp.splash.bean

import org.json.JSONObject

/**
 * Purpose：用于缓存广告解析结果
 *
 */
class ParallelAdBean : Comparable<ParallelAdBean> {
    var codeId //广告位codeId
            : Int? = null
    var id: String = "0" //同一广告位的不同互斥广告位
    var adPlat: Int = 0 //广告平台
    var logicPlat: String = "0" //广告具体类型
    var level: Int = 0 //当前广告层级
    var adId: String? = null //广告id
    var price: Int = 0 //广告平台预估出价，-1代表未知
    var out_time: Int = 0 //超时时间
    private var is_now: Int = 0 //是否优先请求
    var status: AdStatus = AdStatus.WAITING //广告当前状态，每次请求前都是等待请求状态
    var arrayIndex: Int = 0 //属于ParallelAdSteps下帧数组的第几跳
    var requestOrder: Int = 0 //在帧数组中的加载顺序，从广告位codeId下第0跳第0帧开始算起
    var usePriceCompare: Boolean = true //优先选择出价策略
    var isCompeteAd: Boolean = false //是否是竞价广告
    var ok_per: Int = 0 //填充率，-1：无数据
    var tag: String = "" //互斥组的tag //为空时 不互斥
    var adData: JSONObject? = null

    /**
     * Only a stored value of exactly 1 counts as true.
     */
    fun getIs_now(): Boolean {
        return is_now == 1
    }

    fun setIs_now(is_now: Int) {
        this.is_now = is_now
    }

    override fun toString(): String {
        return "ParallelAdBean{" +
                "codeId=" + codeId +
                ", id=" + id +
                ", adPlat=" + adPlat +
                ", logicPlat=" + logicPlat +
                ", level=" + level +
                ", adId='" + adId + '\''.toString() +
                ", price=" + price +
                ", out_time=" + out_time +
                ", is_now=" + is_now +
                ", status=" + status +
                ", arrayIndex=" + arrayIndex +
                ", requestOrder=" + requestOrder +
                ", isCompeteAd=" + isCompeteAd +
                ", ok_per=" + ok_per +
                ", tag=" + tag +
                ", adData=" + adData +
                '}'.toString()
    }

    /**
     * 判断广告大小
     * @return 0：相等，1：比当前广告大
     */
    override fun compareTo(adBean: ParallelAdBean): Int {
        // A return of 1 means adBean ranks above this one. An unknown price (-1) on adBean always
        // wins, unless both are -1, which gives 0. With equal prices a loaded adBean wins, neither
        // or both loaded gives 0, and only this loaded gives -1. Example: price 100 against adBean 120 returns 1.
        if (usePriceCompare) {
            val targetPrice = adBean.price
            if (targetPrice == -1) {
                return if (price == -1) 0 else 1
            }
            if (price == -1) {
                return -1
            }
            if (targetPrice > price) {
                return 1
            } else if (targetPrice >= price) {
                return if (adBean.status == AdStatus.LOAD_SUCCESS) {
                    if (status == AdStatus.LOAD_SUCCESS) 0 else 1
                } else if (status != AdStatus.LOAD_SUCCESS) {
                    0
                } else {
                    -1
                }
            } else {
                return -1
            }
        } else {
            // Fill-rate mode returns 0 when ok_per is equal.
            return if (adBean.ok_per > ok_per) 1 else if (adBean.ok_per < ok_per) -1 else 0
        }
    }

    companion object {
        private const val TAG: String = "ParallelAdBean"
    }
}
