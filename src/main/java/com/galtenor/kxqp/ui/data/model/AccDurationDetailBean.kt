/*
 * Holds one duration entry: a creation time string, an Int amount with its unit string, and a type
 * string.
 */
package com.galtenor.kxqp.ui.data.model

data class AccDurationDetailBean(
    val created_at: String,
    val get_time_num: Int,
    val get_time_unit: String,
    val get_type_str: String
)
