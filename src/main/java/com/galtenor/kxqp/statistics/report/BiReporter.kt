/*
 * Builds one BI event as a JSONObject through chained put calls and sends it with apply. obtain
 * returns a fresh builder each time, so the debug flag is the only state shared between reports.
 */
package com.galtenor.kxqp.statistics.report

import android.text.TextUtils
import android.util.Log
import com.android.app.util.log.AppLogger
import com.bytedance.applog.a_2
import org.json.JSONObject

class BiReporter {

    private val tag = "BiReport"

    val jsonObject: JSONObject by lazy { JSONObject() }

    companion object {
        /**
         * This is companion state, so it applies to every builder; putInt reads it when the value
         * is put, not when apply runs.
         */
        private var debugEnabled: Boolean = false

        fun setDebugEnabled(enabled: Boolean) {
            debugEnabled = enabled
        }

        @JvmStatic
        fun obtain(): BiReporter {
            return BiReporter()
        }
    }

    fun putInt(key: String, value: Int): BiReporter {
        // The 99_ad_price key is dropped unless debug is on; putInt always writes every other key.
        if (TextUtils.equals(key, "99_ad_price")) {
            //广告价格点位，仅在调试开关开启时写入
            if (debugEnabled) {
                jsonObject.put(key, value)
            }
        } else {
            jsonObject.put(key, value)
        }
        return this
    }

    fun putBoolean(key: String, value: Boolean): BiReporter {
        jsonObject.put(key, value)
        return this
    }

    fun putLong(key: String, value: Long): BiReporter {
        jsonObject.put(key, value)
        return this
    }

    fun putString(key: String, value: String?): BiReporter {
        // With a null value, org.json put removes the key instead of storing a null.
        jsonObject.put(key, value)
        return this
    }

    /**
     * The object is not cleared, so a second apply resends the same data. An empty object sends
     * only the key through a_2.b; otherwise a_2.a gets both the key and the object.
     */
    fun apply(key: String) {
        AppLogger.d(tag, "apply: key: $key : $jsonObject")

        if (jsonObject.length() == 0) {
            Log.d(tag, "apply: jsonObject is empty")
            a_2.b(key)
        } else {
            a_2.a(key, jsonObject)
        }
    }
}
