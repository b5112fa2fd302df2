/*
 * Attaches a suppressed exception to a cause. It uses the platform Throwable.addSuppressed when
 * the Android API level is at least 19 or cannot be read, and otherwise hands the work to the
 * ThrowableHelper superclass. The API level is read by reflection once, when the SdkVersion
 * companion is initialized.
 */
package cn

import app.math.ThrowableHelper

open class ThrowableSuppressor : ThrowableHelper() {
    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        if (isApiAtLeast(19)) {
            cause.addSuppressed(exception)
        } else {
            super.addSuppressed(cause, exception)
        }
    }

    fun isApiAtLeast(api: Int): Boolean {
        val sdkInt = SdkVersion.sdkInt
        // A null sdkInt counts as new enough, so addSuppressed is called directly. For example,
        // sdkInt 18 with api 19 returns false, and 21 with 19 returns true.
        return if (sdkInt != null) sdkInt >= api else true
    }

    class SdkVersion {
        companion object {
            // Read reflectively so this also runs outside Android; non-positive values count as unknown.
            @JvmField
            val sdkInt: Int? = run {
                val value: Any? = try {
                    Class.forName("android.os.Build\$VERSION").getField("SDK_INT").get(null)
                } catch (e: Throwable) {
                    return@run null
                }

                (value as? Int)?.takeIf { it > 0 }
            }

            @JvmField
            val instance: SdkVersion = SdkVersion()
        }
    }
}
