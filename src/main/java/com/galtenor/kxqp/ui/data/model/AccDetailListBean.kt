/*
 * Holds a nullable list of duration detail entries together with a Long end time.
 */
package com.galtenor.kxqp.ui.data.model

data class AccDetailListBean(
    val speed_time_task: List<AccDurationDetailBean>?,
    val speed_end_time: Long
)
