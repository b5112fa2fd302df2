/*
 * Holds one node's fields as strings, including port and sort; only ip can be reassigned after
 * construction.
 */
package com.galtenor.kxqp.ui.data.model

data class NodeBean constructor(
    val avail: String,
    val id: String,
    var ip: String,
    val is_hide: String,
    val key: String,
    val outUp: String,
    val plugin: String,
    val pluginOptions: String,
    val port: String,
    val sort: String,
    val up: String,
    val vipgroup: String
)
