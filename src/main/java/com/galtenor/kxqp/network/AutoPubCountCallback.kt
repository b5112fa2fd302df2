package com.galtenor.kxqp.network

import android.content.Context
import android.util.Log
import b.b_2
import b.d
import b.l
import com.android.admodule.prefs.PreferenceHelper
import com.galtenor.kxqp.util.LogUtil
import okhttp3.ResponseBody
import org.json.JSONObject

class AutoPubCountCallback(private val context: Context): d<ResponseBody> {
    override fun a(call: b_2<ResponseBody>, response: l<ResponseBody>) {
        Log.d("ApiSeverManager", "pullAutoPubCnt onResponse: ${response.a()} ${response.b()}")
        if (response.c()) {
            val body: ResponseBody? = response.d()
            val bodyStr: String? = body?.string()
            LogUtil.d("ApiSeverManager", "pullAutoPubCnt onResponse: $bodyStr")
            if (bodyStr != null) {
                val json = JSONObject(bodyStr)
                val data = json.optJSONObject("data")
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

    override fun a(call: b_2<ResponseBody>, t: Throwable) {
        Log.d("ApiSeverManager", "pullAutoPubCnt onFailure: ${t.message}")

    }

}
