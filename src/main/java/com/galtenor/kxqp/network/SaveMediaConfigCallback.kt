/*
 * Caches the raw save-media reply as one string in the "ad_config" preferences under
 * "save_media_config". The two outcomes differ: a network failure overwrites the value with an
 * empty string, while a reply without a body keeps the old one.
 */
package com.galtenor.kxqp.network

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import okhttp3.ResponseBody
import java.io.IOException

class SaveMediaConfigCallback(private val context: Context): Callback<ResponseBody> {
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        val body = response.body()
        Log.d("ApiSeverManager", "pullSaveMediaConfig onResponse: body = ${body}, $response")
        // Non-2xx replies have a null body, so they return here and leave the cached value
        // unchanged.
        if (body == null) return
        val sp: SharedPreferences = context.getSharedPreferences("ad_config", Context.MODE_PRIVATE)
        try {
            // Reading can throw IOException partway through, in which case nothing is written.
            val json = body.string()
            sp.edit().putString("save_media_config", json).apply()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        Log.d("ApiSeverManager", "onFailure: ${t.message}")
        val sp: SharedPreferences = context.getSharedPreferences("ad_config", Context.MODE_PRIVATE)
        // Unlike a null body, a network failure clears the cached config.
        sp.edit().putString("save_media_config", "").apply()
    }

}
