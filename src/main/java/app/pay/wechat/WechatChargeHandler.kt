/*
 * Pays with WeChat in two steps. createCharge first checks that the WeChat app package is
 * installed. If it isn't, it reports error -3 with a localized message; otherwise it hands order
 * creation to the registered charge provider. recordCharge then builds an open SDK payment request
 * from the charge's fields on the main thread and sends it.
 */
package app.pay.wechat

import android.os.Handler
import android.os.Looper
import com.mibelor.payment.R
import com.mibelor.payment.sdk.wechat.WechatCharge
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import payment.Payer
import payment.PayRequest
import payment.ZMPayment

object WechatChargeHandler : Payer<PayRequest, WechatCharge> {
    override fun recordCharge(request: PayRequest, unpaid: WechatCharge) {
        // Posting to the main looper makes the SDK calls run on the UI thread, whichever thread
        // recordCharge was called from.
        Handler(Looper.getMainLooper()).post { launchWechatPay(request, unpaid) }
    }

    override fun createCharge(request: PayRequest): WechatCharge? {
        if (!ZMPayment.isPackageInstalled(request.context, "com.tencent.mm")) {
            request.callback.payError(-3, request.context.getString(R.string.not_install_wechat))
            return null
        }
        // Returns null, without reporting an error, when no charge provider is registered.
        return ZMPayment.chargeProvider?.createWechatCharge(request)
    }

    private fun launchWechatPay(request: PayRequest, unpaid: WechatCharge) {
        // The SDK client is created and registered with the charge's appId on every payment,
        // before the request is sent.
        val api = WXAPIFactory.createWXAPI(request.context, unpaid.appId)
        api.registerApp(unpaid.appId)
        val req = PayReq()
        req.appId = unpaid.appId
        req.partnerId = unpaid.partnerId
        req.prepayId = unpaid.prepayId
        req.packageValue = unpaid.packageValue
        req.nonceStr = unpaid.nonceStr
        req.timeStamp = unpaid.timeStamp
        req.sign = unpaid.sign
        req.extData = unpaid.extData
        api.sendReq(req)
    }
}
