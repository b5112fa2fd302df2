package app.pay.applet

import com.mibelor.payment.R
import com.mibelor.payment.applet.AppletCharge
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import payment.PayRequest
import payment.Payer
import payment.ZMPayment

/**
 * Pays in the WeChat mini-program that the order names; the result is asked from the server when
 * the app comes back.
 */
object WechatAppletChannel : Payer<PayRequest, AppletCharge> {
    override fun createCharge(request: PayRequest): AppletCharge? {
        if (!ZMPayment.isPackageInstalled(request.context, "com.tencent.mm")) {
            request.callback.payError(-3, request.context.getString(R.string.not_install_wechat))
            return null
        }
        return ZMPayment.chargeProvider?.createAppletCharge(request)
    }

    override fun recordCharge(request: PayRequest, unpaid: AppletCharge) {
        val api = WXAPIFactory.createWXAPI(request.context, unpaid.appId)
        val req = WXLaunchMiniProgram.Req()
        req.userName = unpaid.id
        req.path = unpaid.deeplink
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
        api.sendReq(req)
    }
}
