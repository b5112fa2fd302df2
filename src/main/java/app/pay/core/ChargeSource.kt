/*
 * Turns server order replies into charge objects for each checkout channel, and builds the list of
 * payment channels shown for a goods type. Each create method asks PaymentSource for an order.
 * When the reply code is 1, it parses the decoded data with the shared Gson instance. Otherwise it
 * reports the error through the request's callback and returns null. On first access the object
 * registers itself as ZMPayment's charge provider and installs EmptyAccountProvider as the token
 * delegate.
 */
package app.pay.core

import app.pay.DelegatingTokenProvider
import com.mibelor.na.R
import com.mibelor.payment.applet.AppletCharge
import com.mibelor.payment.h5.H5Charge
import com.mibelor.payment.sdk.SdkCharge
import com.mibelor.payment.sdk.wechat.WechatCharge
import com.galtenor.kxqp.gs.util.GsonUtils
import com.galtenor.kxqp.pay.PaymentChannel
import com.galtenor.kxqp.pay.bean.PayResult
import com.galtenor.kxqp.ui.data.model.ListResult
import com.galtenor.kxqp.ui.data.model.ResponseData
import payment.ChargeFactory
import payment.PayRequest
import payment.ZMPayment

object ChargeSource : ChargeFactory {
    init {
        ZMPayment.chargeProvider = this
        DelegatingTokenProvider.setDelegate(EmptyAccountProvider)
    }

    override fun createH5Charge(request: PayRequest): H5Charge? {
        val data = PaymentSource.fetchH5Charge(request)
        if (data?.code == 1) {
            return GsonUtils.getGson().fromJson(data.data, H5Charge::class.java)
        }
        // A null reply yields code -1, and the message always gets the "OF-" prefix. For example,
        // a reply with code 5 and msg "busy" reports (5, "OF-busy"), and a null msg becomes
        // "OF-null".
        request.callback.payError(data?.code.toErrorCode(), data?.msg.formatErrorMessage())
        return null
    }

    override fun createSdkCharge(request: PayRequest): SdkCharge? {
        val data = PaymentSource.fetchSdkCharge(request)
        if (data?.code == 1) {
            return GsonUtils.getGson().fromJson(data.data, SdkCharge::class.java)
        }
        request.callback.payError(data?.code.toErrorCode(), data?.msg.formatErrorMessage())
        return null
    }

    override fun createAppletCharge(request: PayRequest): AppletCharge? {
        val data = PaymentSource.fetchAppletCharge(request)
        if (data?.code == 1) {
            return GsonUtils.getGson().fromJson(data.data, AppletCharge::class.java)
        }
        request.callback.payError(data?.code.toErrorCode(), data?.msg.formatErrorMessage())
        return null
    }

    /**
     * WeChat reuses the SDK order endpoint. The SDK charge's appPayRequest field holds a second
     * JSON document, which is parsed into the WeChat charge. Trade number and price are then
     * copied over from the outer SDK charge.
     */
    override fun createWechatCharge(request: PayRequest): WechatCharge? {
        val data = PaymentSource.fetchSdkCharge(request)
        if (data?.code == 1) {
            var wechat: WechatCharge? = null
            GsonUtils.getGson().fromJson(data.data, SdkCharge::class.java)?.let { sdkCharge ->
                wechat = GsonUtils.getGson().fromJson(sdkCharge.appPayRequest, WechatCharge::class.java)
                wechat!!.outTradeNo = sdkCharge.outTradeNo
                wechat!!.actualPrice = sdkCharge.actualPrice
            }
            // If the outer SDK charge parses to null, this returns null without reporting any
            // error.
            return wechat
        }

        request.callback.payError(data?.code.toErrorCode(), data?.msg.formatErrorMessage())
        return null
    }

    fun parsePayResult(text: String?): PayResult? {
        // Null or empty text returns null with no network call. A failed request or any code other
        // than 1 also gives null.
        if (text.isNullOrEmpty()) return null
        val data = PaymentSource.fetchPayResult(text)
        if (data?.code == 1) {
            return data.data
        }
        return null
    }

    fun fetchPaymentChannels(type: Int): MutableList<PaymentChannel> {
        val data = PaymentSource.fetchPayList(type)
        val list: MutableList<PaymentChannel> =
            data?.data?.list?.toMutableList() ?: ArrayList<PaymentChannel>()
        // A missing or empty server list is replaced by one Alipay-type default, so the returned
        // list always has at least one channel.
        if (list.isEmpty()) {
            list.add(defaultChannel())
        }

        // Only the first type 1 or 2 channel flagged isDefault == 1 is selected, and every other
        // type 1 or 2 entry is cleared. For example, [type 2 flagged, type 1 flagged] selects only
        // the type 2 entry. Channels of other types keep whatever selected value they already had.
        var hasDefault = false
        for (it in list) {
            when (it.type) {
                1 -> {
                    it.name = "支付宝支付"
                    it.iconRes = R.drawable.selector_alipay_new
                    if (!hasDefault && it.isDefault == 1) {
                        hasDefault = true
                        it.selected = true
                    } else {
                        it.selected = false
                    }
                }

                2 -> {
                    it.name = "微信支付"
                    it.iconRes = R.drawable.selector_wechat_pay_light
                    if (!hasDefault && it.isDefault == 1) {
                        hasDefault = true
                        it.selected = true
                    } else {
                        it.selected = false
                    }
                }
                else -> {
                }
            }
        }

        // No default from the server: prefer the WeChat channel, else the first one
        if (!hasDefault && list.isNotEmpty()) {
            val it = list.firstOrNull {
                it.type == 2
            }
            if (it != null) {
                it.selected = true
            } else {
                list[0].selected = true
            }
        }

        return list
    }

    private fun defaultChannel(): PaymentChannel {
        // Fallback channel that carries the same name and icon that the type 1 branch assigns.
        return PaymentChannel(1, 1, 1, "支付宝支付", R.drawable.selector_alipay_new, 1, null)
    }

    private fun Int?.toErrorCode() = this ?: -1

    private fun String?.formatErrorMessage() = "OF-${this}"
}
