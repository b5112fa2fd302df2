/*
 * Data holder for a name and two mutable Int values, compared by all three.
 */
package syroria

data class SyroRia(
    val abName: String,
    var branchUsable: Int,
    var selectedBranchNumber: Int
)
