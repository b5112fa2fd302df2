/*
 * Holds a push message's platform and pass-through flag, plus an optional id, title and body.
 * Companion helpers build a registration request JSON and parse deeplink JSON into DeeplinkInfo.
 * The id, title and body are declared outside the constructor, so the data class's equals and
 * hashCode ignore them.
 */
package common

import android.util.Log
import com.android.push.core.DeeplinkInfo
import com.google.gson.Gson
import org.json.JSONObject

data class PushMessage(
    val platform: String,
    val passThrough: Boolean = false
) {
    var messageId: String? = null
    var messageTitle: String? = null
    var messageBody: String? = null

    companion object {
        /**
         * One shared Gson instance is created on first use.
         */
        val gson by lazy { Gson() }

        /**
         * The platform's name, token and version go into "manufacturer", "push_id" and
         * "push_version", and its reason is not sent. With org.json, putting a null token leaves
         * push_id out.
         */
        fun buildRequestJson(uqid: String, packageName: String, platform: PushPlatform): String {
            return JSONObject().apply {
                put("uqid", uqid)
                put("pkgname", packageName)
                put("manufacturer", platform.name)
                put("push_id", platform.token)
                put("push_version", platform.version)
            }.toString()
        }

        fun parseDeeplink(deeplink: String?): DeeplinkInfo? {
            return try {
                // A null or blank string returns null without calling Gson. Malformed JSON is
                // caught below and also returns null.
                if (deeplink.isNullOrBlank().not())
                gson.fromJson(deeplink, DeeplinkInfo::class.java)
                else null
            } catch (e: Exception) {
                Log.e("PushMessage", "parseDeeplink: $e")
                null
            }
        }
    }
}
