/*
 * Holds popup display settings and line status, converted to and from JSON through GsonUtils.
 */
package com.galtenor.kxqp.ui.data.model

import com.galtenor.kxqp.gs.util.GsonUtils

class LeadVipBean {
    // 控制弹窗标题
    var title = ""
    // 控制内容
    var content = ""
    // 控制按钮文案
    var button = ""
    // 按钮图片地址
    var buttonBackground = ""
    // 背景图地址
    var background = ""
    // 线路状态
    var downloadNodeStatus = 0
    //自动加速弹窗
    var autoSelectShow = 0
    var reshow: Int = 0
    var showStartTime: Long = 0
    var showEndTime: Long = 0
    var gameDuration: Int = 0

    fun autoShow(): Boolean {
        return autoSelectShow == 1
    }

    /**
     * True only for LINE_STATUS_FULL (1); the default 0 and all other values read as not full.
     */
    fun isFull() = downloadNodeStatus == LINE_STATUS_FULL

    override fun toString(): String {
        // Falls back to an empty string when GsonUtils returns null.
        return GsonUtils.toJson(this)?:""
    }

    companion object {
        const val LINE_STATUS_FULL = 1
        const val LINE_STATUS_SMOOTH = 0
        /**
         * Returns null instead of throwing when the JSON is malformed or GsonUtils fails.
         */
        fun parse(json: String): LeadVipBean? {
            try {
                return GsonUtils.fromJson(json, LeadVipBean::class.java)
            } catch (e: Exception) {
            }
            return null
        }
    }
}
