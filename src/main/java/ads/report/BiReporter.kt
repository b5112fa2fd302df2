/*
 * Collects event parameters into a JSON object through chained put calls, then sends them to BiSdk
 * under an event key. Each getInstance or create call returns a new reporter, so parameters are
 * never shared between reports.
 */
package ads.report

import android.text.TextUtils
import app.bisdk.BiSdk
import log.Logger
import org.json.JSONObject

class BiReporter {
    private val tag = "BiReport"

    private val params: JSONObject by lazy {
        JSONObject()
    }

    companion object {
        /**
         * Shared by all instances, and checked only for the "99_ad_price" key in putInt.
         */
        private var enabled = true

        @JvmStatic
        fun getInstance(): BiReporter {
            return BiReporter()
        }

        @JvmStatic
        fun create(): BiReporter = getInstance()
    }

    fun apply(key: String) {
        Logger.d(tag, "apply: key: $key : $params")
        // An event with no parameters is sent with null rather than an empty JSON object.
        if (params.length() == 0) {
            BiSdk.onEvent(key, null)
        } else {
            BiSdk.onEvent(key, params)
        }
    }

    fun report(key: String) = apply(key)

    fun putInt(key: String, value: Int): BiReporter {
        // This key is stored only while enabled is true; every other key is always stored.
        if (TextUtils.equals(key, "99_ad_price")) {
            if (enabled) {
                params.put(key, value)
            }
        } else {
            params.put(key, value)
        }
        return this
    }

    fun putLong(key: String, value: Long): BiReporter {
        params.put(key, value)
        return this
    }

    fun putString(key: String, value: String?): BiReporter {
        params.put(key, value)
        return this
    }

    fun putBoolean(key: String, value: Boolean): BiReporter {
        params.put(key, value)
        return this
    }
}
