/*
 * Numeric codes for the two ad cache levels, high and middle.
 */
package com.galtenor.kxqp.avds.manager.cache

object AdCacheType {
    const val TYPE_HIGH = 1

    const val TYPE_MIDDLE = 2
}
