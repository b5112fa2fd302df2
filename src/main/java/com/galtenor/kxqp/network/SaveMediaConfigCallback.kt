package com.galtenor.kxqp.network

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import b.b_2
import b.d
import b.l
import okhttp3.ResponseBody
import java.io.IOException

class SaveMediaConfigCallback(private val context: Context): d<ResponseBody> {
    override fun a(call: b_2<ResponseBody>, response: l<ResponseBody>) {
        val body = response.d()
        Log.d("ApiSeverManager", "pullSaveMediaConfig onResponse: body = ${body}, $response")
        if (body == null) return
        val sp: SharedPreferences = context.getSharedPreferences("ad_config", Context.MODE_PRIVATE)
        try {
            val json = body.string()
            sp.edit().putString("save_media_config", json).apply()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    override fun a(call: b_2<ResponseBody>, t: Throwable) {
        Log.d("ApiSeverManager", "onFailure: ${t.message}")
        val sp: SharedPreferences = context.getSharedPreferences("ad_config", Context.MODE_PRIVATE)
        sp.edit().putString("save_media_config", "").apply()
    }

}
