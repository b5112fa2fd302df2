/*
 * Declares a factory that builds the charge for each payment route (H5, SDK, applet, Wechat) from
 * a PayRequest; any of them may return null.
 */
package payment

import com.mibelor.payment.applet.AppletCharge
import com.mibelor.payment.h5.H5Charge
import com.mibelor.payment.sdk.SdkCharge
import com.mibelor.payment.sdk.wechat.WechatCharge

interface ChargeFactory {

    fun createH5Charge(request: PayRequest): H5Charge?

    fun createSdkCharge(request: PayRequest): SdkCharge?

    fun createAppletCharge(request: PayRequest): AppletCharge?

    fun createWechatCharge(request: PayRequest): WechatCharge?
}
