/*
 * Forwards the app id payload to IAdModuleImpl as one JSON string when a reply arrives; a failed
 * call is only logged.
 */
package com.galtenor.kxqp.network

import android.content.Context
import android.util.Log
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import com.android.admodule.impl.IAdModuleImpl
import com.galtenor.kxqp.gs.util.LogUtil2
import com.galtenor.kxqp.ui.data.model.ResponseData
import com.google.gson.JsonObject

class AppIdConfigCallback(private val context: Context) : Callback<ResponseData<JsonObject>> {
    override fun onResponse(call: Call<ResponseData<JsonObject>>, response: Response<ResponseData<JsonObject>>) {
        val data: ResponseData<JsonObject>? = response.body()
        LogUtil2.d("ApiSeverManager", "pullAdAppIdConfig onResponse: " + data?.data)
        // Calling toString() on a null value gives "null", so an error reply or an empty data
        // field passes the literal string "null" instead of skipping the update.
        IAdModuleImpl.updateConstantConfig(context, (data?.data).toString())
    }

    override fun onFailure(call: Call<ResponseData<JsonObject>>, t: Throwable) {
        Log.d("ApiSeverManager", "pullAdAppIdConfig onFailure: " + t.message)
    }
}
