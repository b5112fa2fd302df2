/*
 * Forwards logging calls to log.Logger, with d and debug both going to its d and error going to
 * its e. logException instead writes to android.util.Log under the tag "logException".
 */
package logging

import android.util.Log

object Logger {
    @JvmField
    var isDebug = log.Logger.isDebug

    @JvmStatic fun d(tag: String?, msg: String?) = log.Logger.d(tag, msg)

    @JvmStatic fun i(tag: String?, msg: String?) = log.Logger.i(tag, msg)

    @JvmStatic fun e(tag: String?, msg: String?) = log.Logger.e(tag, msg)

    @JvmStatic fun e(msg: String?) = log.Logger.e(msg)

    @JvmStatic fun debug(tag: String?, msg: String?) = log.Logger.d(tag, msg)

    @JvmStatic fun debug(msg: String?) = log.Logger.d(msg)

    @JvmStatic fun error(msg: String?) = log.Logger.e(msg)

    // Debug output is disabled; the call is a no-op.
    fun logDebug(level: Int, tag: String, message: String?) {

    }

    fun logException(e: Throwable) {
        Log.e(::logException.name, e.toString())
    }
}
