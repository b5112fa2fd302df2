/*
 * Holds a watch count and an ad key status as plain integers.
 */
package com.galtenor.kxqp.ui.data.model

data class ReportWatchBean(val watch_num: Int, val watch_ad_key_status: Int)
