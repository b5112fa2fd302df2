package com.galtenor.kxqp.statistics

import app.stats3.BiLoader

/**
 * The BI SDK's facade under the name some callers use: app.stats3.BiLoader.
 */
object BiTracker {
    @JvmStatic
    fun getAbConfig(key: String, defaultValue: String?): String? = BiLoader.getAbConfig(key, defaultValue)

    @JvmStatic
    fun getSsid(): String? = BiLoader.getSsidOrDefault()

    @JvmStatic
    fun setPublicParam(key: String, value: String) = BiLoader.setPublicPresetParam(key, value)
}
