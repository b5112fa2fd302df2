/*
 * Two node areas; NodeGroup matches JSON keys against each label.
 */
package com.github.shadowsocks.node

enum class NodeArea(val label: String) {
    common("common"),
    vip("vip")
}
