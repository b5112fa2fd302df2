/*
 * Declares the Retrofit endpoints, relative to the base URL set in PaymentSource. They create
 * orders for the applet, H5 and SDK channels, list payment channels for a goods type, and query a
 * payment's result. The three create calls take a prebuilt body and wrap the order data as a
 * String in ResponseData.
 */
package app.pay.core

import com.galtenor.kxqp.pay.PaymentChannel
import com.galtenor.kxqp.pay.bean.PayResult
import com.galtenor.kxqp.ui.data.model.ListResult
import com.galtenor.kxqp.ui.data.model.ResponseData
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface PayApi {
    @POST("boost/pay/apptowxprogram/createorder")
    fun createAppletOrder(@Body body: RequestBody): Call<ResponseData<String>>

    @POST("boost/pay/apptoh5/createorder")
    fun createH5Order(@Body body: RequestBody): Call<ResponseData<String>>

    @POST("boost/pay/apptosdk/createorder")
    fun createSdkOrder(@Body body: RequestBody): Call<ResponseData<String>>

    @GET("boost/pay/config/forgoods")
    fun fetchGoodsChannels(@Query("goodsType") goodsType: Int): Call<ResponseData<ListResult<PaymentChannel>>>

    /**
     * Sent form-encoded, with orderid and out_trade_no as the field names.
     */
    @FormUrlEncoded
    @POST("boost/pay/getpayinfo")
    fun fetchPayResult(@Field("orderid") orderId: Int, @Field("out_trade_no") outTradeNo: String?): Call<ResponseData<PayResult>>
}
