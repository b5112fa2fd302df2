/*
 * Holds one AB switch: its name, usable-branch bitmask and forced branch.
 */
package com.galtenor.kxqp.feature.ab.switches

data class SyroRia(
    val abName: String,
    val branchUsable: Int,
    val selectedBranchNumber: Int
)
