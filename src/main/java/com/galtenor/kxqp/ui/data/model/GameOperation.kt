package com.galtenor.kxqp.ui.data.model

/**
 * Description: 操作相关字段
 */
data class GameOperation(val isshow: Int?, val hasgamecdk: Int?) {

    /**
     * 判断游戏是否包含礼包
     */
    fun hasGameCdk(): Boolean = hasgamecdk == 1

    /**
     * 是否展示加群按钮
     */
    fun isShowGameGroup(): Boolean = isshow == 1

}
