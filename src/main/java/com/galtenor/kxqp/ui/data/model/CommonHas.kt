/*
 * Holds a nullable Int flag, read as true only when it is 1.
 */
package com.galtenor.kxqp.ui.data.model

data class CommonHas(
    val has: Int?
) {
    fun isHas(): Boolean {
        // Null, 0 or 2 all give false.
        return has == 1
    }
}
