/*
 * Describes one push platform: its name, checks for whether it is available and supported, and a
 * suspend initializer that takes a Sentinel.
 */
package common

import android.content.Context

interface PushChannel {
    fun getPlatform(): String

    fun isAvailable(context: Context): Boolean

    fun isSupported(context: Context): Boolean

    suspend fun initialize(context: Context, sentinel: Sentinel)
}
