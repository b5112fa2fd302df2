/*
 * Holds shake-gesture settings for ads. Several fields use SerializedName, so Gson maps the short
 * keys sks, sks_new, skt, time and new_flag onto the readable property names. Unannotated fields
 * keep their own names as keys.
 */
package com.galtenor.kxqp.splash.bean

import com.google.gson.annotations.SerializedName
import java.util.Arrays

class ShakeBean {
    /**
     * 是否需要摇一摇。0不需要   1需要
     */
    var con: Int = 0

    /**
     * 高价触发摇一摇，价格单位分
     */
    var hot: Int = 0

    /**
     * 高价、倒计时结束后触发摇一摇。0可忽略   1随着优质单同时触发、 2倒计时结束触发三种方式存在 3二种方式同时存在
     */
    var sk: IntArray? = null

    var sk_v2: IntArray? = null

    /**
     * 配置触发摇一摇的广告位，不配置代表全部广告位都触发
     */
    var pos: List<Int>? = null
    /**
     * A null or empty list lets every id pass checkShakeId.
     */
    var ids: List<String>? = null

    /**
     * 功能名字叫展示摇一摇， 为 1 时表示可以在ad_fg_shake广告前景展示摇一摇
     */
    @SerializedName("sks")
    var showShake: Int = 0

    /**
     * sks_new:1 仅摇一摇单已上线后可使用， 0代表不限。
     */
    @SerializedName("sks_new")
    var onlyShake: Int = 0

    @SerializedName("skt")
    var shakeType = 0//0：摇一摇，1：摇一摇或摇屏幕

    @SerializedName("time")
    var delayTime: Long = 0

    /**
     * 摇一摇单出来后，平台数据没有返回，是否需要显示摇一摇 特例
     */
    var len: Long = 0

    /**
     * Stays 3 whenever new_flag is not set.
     */
    @SerializedName("new_flag")
    var newFlag: Int = 3

    /**
     * Example: with ids ["a","b"], "a" returns true and "c" returns false. With ids null or empty,
     * any id, including null, returns true.
     */
    fun checkShakeId(id: String?): Boolean {
        if (ids != null && ids!!.isNotEmpty() && !ids!!.contains(id)) {
            return false
        }
        return true
    }

    /**
     * The arrays go through Arrays.toString because IntArray.toString shows only a type and hash,
     * not the values.
     */
    override fun toString(): String {
        return "ShakeBean(" +
                "con=" + con +
                ", hot=" + hot +
                ", sk=" + (if (sk != null) Arrays.toString(sk) else null) +
                ",sk_v2=" + (if (sk_v2 != null) Arrays.toString(sk_v2) else null) +
                ",  pos=" + pos +
                ", ids=" + ids +
                ", showShake=" + showShake +
                ", onlyShake=" + onlyShake +
                ", shakeType=" + shakeType +
                ", delayTime=" + delayTime +
                ", len=" + len +
                ", newFlag=" + newFlag +
                ')'.toString()
    }
}
