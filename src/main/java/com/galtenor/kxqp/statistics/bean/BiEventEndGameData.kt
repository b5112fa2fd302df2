/*
 * Holds the fields reported when a game ends. BiBaseBean's toMap turns these fields and any put
 * extras into one map.
 */
package com.galtenor.kxqp.statistics.bean

/**
 *  结束游戏事件定义
 */
class BiEventEndGameData : BiBaseBean() {
    // 当前页面
    var current_page = "";

    // 当前游戏包名
    var game_packagename = "";

    // 打开游戏时游戏版本
    var game_version = "";

    // 打开游戏时游戏更新的结束时间
    var game_update_time = "";

    // 打开游戏到结束游戏的总时间
    var game_duration = 0;

    // 节点IP
    var node_IP = "";

    // 节点所在地区
    var node_area = "";

    /**
     * This is a String, not a Boolean, so toMap passes on whatever text is set; it stays empty
     * unless assigned.
     */
    var is_node_alive = "";

    var down_IP = "";

    var load_IP = "";

    var is_sslocal_alive = "";

    // sslocal 死亡时游戏处于的时间点
    var sslocal_die_duration = 0;

    var game_net_data_time = 0;

    // 如果游戏打开失败，失败的原因是什么
    var failure_reason = "";
}
