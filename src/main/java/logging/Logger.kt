package logging

import android.util.Log

object Logger {
    // Debug output is disabled; the call is a no-op.
    fun logDebug(level: Int, tag: String, message: String?) {

    }

    fun logException(e: Throwable) {
        // The tag is the function's own name, and only toString() is logged, without a stack
        // trace.
        Log.e(::logException.name, e.toString())
    }
}
