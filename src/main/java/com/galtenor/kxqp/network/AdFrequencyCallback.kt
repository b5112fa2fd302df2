/*
 * Turns the ad frequency reply into three JSON strings and hands each one on, in a fixed order:
 * time to AdConfig, then shake and show to IAdModuleImpl. A failed call is only logged, so the
 * stored settings stay as they were.
 */
package com.galtenor.kxqp.network

import android.content.Context
import android.util.Log
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import com.android.admodule.impl.IAdModuleImpl
import com.galtenor.kxqp.avds.bean.AdPubBean
import com.galtenor.kxqp.avds.config.AdConfig
import com.galtenor.kxqp.gs.util.LogUtil2
import com.galtenor.kxqp.ui.data.model.ResponseData
import com.google.gson.Gson

class AdFrequencyCallback(private val context: Context) : Callback<ResponseData<AdPubBean>> {
    override fun onResponse(call: Call<ResponseData<AdPubBean>>, response: Response<ResponseData<AdPubBean>>) {
        // body() is null for a non-2xx reply or an empty body, and then every safe call below
        // yields null.
        val data: ResponseData<AdPubBean>? = response.body()
        LogUtil2.d("ApiSeverManager", "pullAdFrequencyConfig onResponse: " + data?.data)
        val gson = Gson()
        // Gson serializes a null value as the text "null", so a missing field still reaches the
        // update call as that string rather than being skipped.
        val timeConfig: String? = gson.toJson(data?.data?.time)
        AdConfig.updateAdTimeConfig(context, timeConfig)

        val frequency: String? = gson.toJson(data?.data?.shake)
        LogUtil2.d("ApiSeverManager", "onResponse: toJson=$frequency")
        IAdModuleImpl.updateAdShakeConfig(context, frequency)
        val showToDay: String? = gson.toJson(data?.data?.show)
        LogUtil2.d("ApiSeverManager", "onResponse: show =$showToDay")
        IAdModuleImpl.updateAdShowDayConfig(context, showToDay)
    }

    override fun onFailure(call: Call<ResponseData<AdPubBean>>, t: Throwable) {
        Log.d("ApiSeverManager", "pullAdFrequencyConfig onFailure: " + t.message)
    }

}
