/*
 * Holds video watch progress and speed timing; cannotWatch is true only when the last progress
 * entry has is_watch set to 1.
 */
package com.galtenor.kxqp.ui.data.model

data class WatchVideoListBean(
    val watch_video_progress: List<WatchVideoBean>?,
    val speed_end_time: Long,
    val now_time: Long,
    val watch_num: Int,
) {
    /*
     不能在观看了
     */
    fun cannotWatch(): Boolean {
        return (null != watch_video_progress && watch_video_progress.isNotEmpty()
                && watch_video_progress[watch_video_progress.size - 1].is_watch == 1)
    }
}
