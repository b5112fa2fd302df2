/*
 * Node tiers whose value strings match the area keys being parsed.
 */
package com.github.shadowsocks.bean

enum class NodeType(val value: String) {
    common("common"),
    vip("vip")
}
