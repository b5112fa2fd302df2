/*
 * Gives a WebView page's script calls to close its hosting activity and to read the token and user
 * info. All lookups go through DelegatingTokenProvider, so they return an empty string until a
 * delegate is installed.
 */
package app.pay

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.webkit.JavascriptInterface

class JsBridge(private val context: Context) : TokenProvider {
    companion object {
        /**
         * Unwraps ContextWrapper layers one by one until it reaches an Activity. Any other Context
         * yields null.
         */
        fun findActivity(context: Context?): Activity? {
            return when (context) {
                null -> null
                is Activity -> context
                is ContextWrapper -> findActivity(context.baseContext)
                else -> null
            }
        }

        fun isAlive(activity: Activity?): Boolean {
            return activity != null && !activity.isFinishing && !activity.isDestroyed
        }
    }

    /**
     * Finishes only an activity that isn't already finishing or destroyed; when no activity is
     * found, nothing happens.
     */
    @JavascriptInterface
    fun finish() {
        val activity = findActivity(context)
        if (isAlive(activity)) {
            activity?.finish()
        }
    }

    /** For the page's script, which has no Context to pass: these use the bridge's own. */
    @JavascriptInterface
    fun getToken(): String? = getToken(context)

    @JavascriptInterface
    fun getUserInfo(): String? = getUserInfo(context)

    /**
     * This returns "" rather than null, because the delegating provider falls back to an empty
     * string.
     */
    override fun getToken(context: Context): String? {
        return DelegatingTokenProvider.getToken(context)
    }

    override fun getUserInfo(context: Context): String? {
        return DelegatingTokenProvider.getUserInfo(context)
    }
}
