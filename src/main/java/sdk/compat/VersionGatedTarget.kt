package sdk.compat

import app.random.RandomSource
import cn.ThrowableSuppressor
import random.ModernPushTarget

/**
 * Provides ModernPushTarget when the runtime API level is 24 or higher.
 */
open class VersionGatedTarget : ThrowableSuppressor() {

    override fun createRandomSource(): RandomSource {
        return if (isSdkAtLeast(24)) {
            ModernPushTarget()
        } else {
            super.createRandomSource()
        }
    }

    /**
     * True when the SDK level is unknown or at least [apiLevel].
     */
    private fun isSdkAtLeast(apiLevel: Int): Boolean {
        // An unknown SDK level counts as new enough, so the modern target is chosen when Build
        // cannot be read.
        val sdkInt = SdkIntHolder.sdkInt ?: return true
        return sdkInt >= apiLevel
    }

    /**
     * Reads Build.VERSION.SDK_INT through reflection; null when it is unavailable or not positive.
     */
    object SdkIntHolder {
        /**
         * Read once, on first access to SdkIntHolder; a zero or negative reading becomes null.
         */
        val sdkInt: Int? = readSdkInt()?.takeIf { it > 0 }

        private fun readSdkInt(): Int? = runCatching {
            val buildVersionClass = Class.forName("android.os.Build\$VERSION")
            val field = buildVersionClass.getField("SDK_INT")
            field.get(null) as? Int
        }.getOrNull()
    }
}
