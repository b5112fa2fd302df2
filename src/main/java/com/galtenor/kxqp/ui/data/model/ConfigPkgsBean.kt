/*
 * Holds two nullable string lists of packages, one for free entries and one for VIP-only entries.
 */
package com.galtenor.kxqp.ui.data.model

data class ConfigPkgsBean(
    val free_speed_pkg: List<String>?,
    val only_vip_speed_pkg: List<String>?
)
