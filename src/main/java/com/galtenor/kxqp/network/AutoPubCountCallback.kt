/*
 * Reads the raw auto-publish reply. Only when the reply is 2xx, parses as JSON, and holds an
 * object under "data" is that object saved through PreferenceHelper. Every other outcome leaves
 * the earlier value untouched.
 */
package com.galtenor.kxqp.network

import android.content.Context
import android.util.Log
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import com.android.admodule.prefs.PreferenceHelper
import com.galtenor.kxqp.util.LogUtil
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject

class AutoPubCountCallback(private val context: Context): Callback<ResponseBody> {
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        Log.d("ApiSeverManager", "pullAutoPubCnt onResponse: ${response.code()} ${response.message()}")
        // isSuccessful is true only for status codes 200 to 299.
        if (response.isSuccessful()) {
            val body: ResponseBody? = response.body()
            // string() consumes the body stream, so it can be read only once.
            val bodyStr: String? = body?.string()
            LogUtil.d("ApiSeverManager", "pullAutoPubCnt onResponse: $bodyStr")
            if (bodyStr != null) {
                // Malformed JSON becomes null here instead of throwing out of the callback.
                val json = try { JSONObject(bodyStr) } catch (e: JSONException) { null }
                // optJSONObject gives null when "data" is missing or is not an object, and then
                // nothing is written.
                val data = json?.optJSONObject("data")
                if (data != null) {
                    Log.d("ApiSeverManager", "pullAutoPubCnt onResponse: $data")
                    PreferenceHelper.putString(
                        context,
                        "ad_client_config",
                        "ad_client_config",
                        data.toString()
                    )
                }
            }
        }
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        Log.d("ApiSeverManager", "pullAutoPubCnt onFailure: ${t.message}")

    }

}
