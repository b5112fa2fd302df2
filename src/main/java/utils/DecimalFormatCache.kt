/*
 * Holds a constant debug flag and four per-thread DecimalFormat slots, each null until a thread
 * sets it.
 */
package utils

import java.text.DecimalFormat

/**
 * Cache for [DecimalFormat] thread local.
 */
object DecimalFormatCache {
    const val DEBUG = false

    @JvmField
    val DECIMAL_FORMATS = Array(4) { ThreadLocal<DecimalFormat>() }

    @JvmStatic
    fun isDebug(): Boolean {
        return DEBUG
    }
}
