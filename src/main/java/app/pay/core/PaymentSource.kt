/*
 * Makes the payment network calls synchronously on the calling thread, so callers must stay off
 * the main thread. It uses a Retrofit client built on the shared OkHttp client and Gson instance.
 * Order creation sends the charge request as the encrypted body. When the reply succeeds with code
 * 1, its data is decoded before being returned to ChargeSource. Failures come back as values
 * instead of exceptions: the list and result lookups return null, while the order calls return a
 * response with code 16 and the exception text.
 */
package app.pay.core

import account.dialog.ApiConfig
import account.dialog.XorCodec
import android.util.Log
import com.galtenor.kxqp.gs.util.EncryptUtil
import com.galtenor.kxqp.gs.util.GsonUtils
import com.galtenor.kxqp.network.Api
import com.galtenor.kxqp.pay.ChargeRequest
import com.galtenor.kxqp.pay.Goods
import com.galtenor.kxqp.pay.PaymentChannel
import com.galtenor.kxqp.pay.bean.PayResult
import com.galtenor.kxqp.support.oaid.OaidUtil
import com.galtenor.kxqp.ui.data.model.ListResult
import com.galtenor.kxqp.ui.data.model.ResponseData
import log.Logger
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import payment.PayRequest
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object PaymentSource {
    /**
     * Built lazily on first use, so ApiConfig.BASE_URL and Api.okHttpClient are read at that
     * moment rather than when the object loads.
     */
    private val api by lazy {
        Retrofit.Builder()
            .baseUrl(ApiConfig.BASE_URL)
            .client(Api.okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(GsonUtils.getGson()))
            .build()
            .create(PayApi::class.java)
    }

    fun fetchPayList(type: Int): ResponseData<ListResult<PaymentChannel>>? {
        try {
            // On a non-2xx reply Retrofit's body() is null, so this returns null just as an
            // exception does.
            val data = api.fetchGoodsChannels(type).execute()
            val rsp: ResponseData<ListResult<PaymentChannel>>? =
                data.body()
            return rsp
        } catch (e: Exception) {
            Log.e("PaymentSource", "fetchPayList: $e")
            return null
        }
    }

    fun fetchSdkCharge(request: PayRequest): ResponseData<String>? {
        try {
            val data = api.createSdkOrder(buildOrderBody(request)).execute()
            // A non-2xx reply leaves rsp null and skips decoding; ChargeSource then reports it
            // with code -1.
            val rsp = data.body()
            // Order data of a successful response arrives encoded
            if (data.isSuccessful && rsp != null && rsp.code == 1) {
                rsp.data = XorCodec.xorDecodeToFormat(rsp.data, "utf-8")
            }
            Logger.d("PaymentSource", "fetchSdkCharge: $rsp")
            return rsp
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("PaymentSource", "fetchSdkCharge: $e")
            // Code 16 is not the success code 1, so ChargeSource reports it as an error with
            // message "OF-" followed by the exception text.
            return ResponseData<String>().also {
                it.code = 16
                it.msg = e.toString()
            }
        }
    }

    fun fetchAppletCharge(request: PayRequest): ResponseData<String>? {
        try {
            val data = api.createAppletOrder(buildOrderBody(request)).execute()
            val rsp = data.body()
            if (data.isSuccessful && rsp != null && rsp.code == 1) {
                rsp.data = XorCodec.xorDecodeToFormat(rsp.data, "utf-8")
            }
            Logger.d("PaymentSource", "fetchAppletCharge: $rsp")
            return rsp
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("PaymentSource", "fetchAppletCharge: $e")
            return ResponseData<String>().also {
                it.code = 16
                it.msg = e.toString()
            }
        }
    }

    fun fetchH5Charge(request: PayRequest): ResponseData<String>? {
        try {
            val data = api.createH5Order(buildOrderBody(request)).execute()
            val rsp = data.body()
            if (data.isSuccessful && rsp != null && rsp.code == 1) {
                rsp.data = XorCodec.xorDecodeToFormat(rsp.data, "utf-8")
            }
            Logger.d("PaymentSource", "fetchH5Charge: $rsp")
            return rsp
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("PaymentSource", "fetchH5Charge: $e")
            return ResponseData<String>().also {
                it.code = 16
                it.msg = e.toString()
            }
        }
    }

    fun fetchPayResult(tradeNo: String): ResponseData<PayResult>? {
        try {
            // The order id is always sent as 0, so only the trade number varies between queries.
            val data = api.fetchPayResult(0, tradeNo).execute()
            val rsp = data.body()
            return rsp
        } catch (e: Exception) {
            Log.e("PaymentSource", "fetchPayResult: $e")
            return null
        }
    }

    // Body is the Base64-encrypted JSON of the charge request, sent as plain text
    private fun buildOrderBody(record: PayRequest): RequestBody {
        val goods = record.goods
        val multiGoods = goods.multiGoods
        val list: ArrayList<Goods> = ArrayList()
        // Null entries are skipped, and ids that are not integers become 0. For example, "12"
        // becomes 12 and "abc" becomes 0.
        if (!multiGoods.isNullOrEmpty()) {
            for (item in multiGoods) {
                if (item != null) {
                    list.add(Goods(item.id.toIntOrNull() ?: 0, item.type))
                }
            }
        }
        // orderId becomes null when it is absent or not an integer.
        val chargeRequest = ChargeRequest(
            OaidUtil.getOaid(record.context),
            goods.id.toIntOrNull() ?: 0,
            goods.type,
            goods.count,
            record.payType,
            record.orderId?.toIntOrNull(),
            list
        )
        // The !! throws if encryption returns null. Since every caller builds the body inside its
        // try block, that throw becomes a code-16 response.
        val body =
            EncryptUtil.encryptToBase64(GsonUtils.getGson().toJson(chargeRequest))!!
                .toRequestBody("text/plain".toMediaTypeOrNull())
        return body
    }
}
