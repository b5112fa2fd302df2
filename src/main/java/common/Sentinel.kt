/*
 * Declares three singleton cases of one sealed interface, so a `when` over Sentinel can be
 * exhaustive.
 */
package common

sealed interface Sentinel {
    object Absent: Sentinel
    object Empty: Sentinel
    object Blank: Sentinel
}
