/*
 * A singleton whose attach returns the same object for chaining, while logBundle only builds the
 * bundle's string form.
 */
package app.storage

import android.app.Application
import android.os.Bundle

object BundleLogger {

    object MethodNameHolder {
        val methodName = "method";
    }

    fun attach(deviceStorage: Application): BundleLogger {
        return this
    }

    fun logBundle(tag: String, bundle: Bundle) {
        bundle.toString()
    }

}
