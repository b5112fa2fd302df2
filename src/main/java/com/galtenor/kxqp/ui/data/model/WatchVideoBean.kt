package com.galtenor.kxqp.ui.data.model

data class WatchVideoBean(
    val is_watch: Int,
    val watch_num: Int,
    val watch_time: Int,
    val watch_time_unit: String, //day month year，其他按小时
) {
    //时长，毫秒
    fun getDuration(): Long {
        val multiple = when (watch_time_unit) {
            // 天
            "day" -> 24
            // 月
            "month" -> {
                24 * 30
            }
            // 年
            "year" -> {
                24 * 365
            }
            else -> 1
        }
        // Unknown units count as hours, e.g. 2 "day" = 172,800,000 ms. Long, as a "month" alone
        // (2,592,000,000 ms) is past Int.
        return watch_time.toLong() * multiple * 3600 * 1000
    }
}
