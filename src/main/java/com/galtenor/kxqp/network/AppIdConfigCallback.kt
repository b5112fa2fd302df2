package com.galtenor.kxqp.network

import android.content.Context
import android.util.Log
import b.b_2
import b.d
import b.l
import com.android.admodule.impl.IAdModuleImpl
import com.galtenor.kxqp.gs.util.LogUtil2
import com.galtenor.kxqp.ui.data.model.ResponseData
import com.google.gson.JsonObject

class AppIdConfigCallback(private val context: Context) : d<ResponseData<JsonObject>> {
    override fun a(call: b_2<ResponseData<JsonObject>>, response: l<ResponseData<JsonObject>>) {
        val data: ResponseData<JsonObject>? = response.d()
        LogUtil2.d("ApiSeverManager", "pullAdAppIdConfig onResponse: " + data?.data as? JsonObject)
        IAdModuleImpl.updateConstantConfig(context, (data?.data as? JsonObject).toString())
    }

    override fun a(call: b_2<ResponseData<JsonObject>>, t: Throwable) {
        Log.d("ApiSeverManager", "pullAdAppIdConfig onFailure: " + t.message)
    }
}
