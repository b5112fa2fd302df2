/*
 * Runs the WeChat payment channel through a web page. createCharge reports error -3 and returns
 * null when the WeChat app (com.tencent.mm) is missing. Otherwise it asks the configured charge
 * provider for an H5 charge. recordCharge opens that charge's URL in PaymentWebActivity.
 */
package app.pay

import android.content.Context
import com.mibelor.payment.R
import com.mibelor.payment.h5.H5Charge
import com.mibelor.payment.h5.PaymentWebActivity
import payment.Payer
import payment.PayRequest
import payment.ZMPayment

object WechatFriendPayChannel : Payer<PayRequest, H5Charge> {
    override fun createCharge(request: PayRequest): H5Charge? {
        if(!ZMPayment.isPackageInstalled(request.context, "com.tencent.mm")){
            request.callback.payError(-3, request.context.getString(R.string.not_install_wechat))
            return null
        }
        // Null when no charge provider is configured.
        return ZMPayment.chargeProvider?.createH5Charge(request)
    }

    override fun recordCharge(request: PayRequest, unpaid: H5Charge) {
        val activity = request.context
        PaymentWebActivity.startActivity(activity, request.channel, unpaid.url)
        // pay type 9 is the friend pay
        if (request.payType  == 9) {
            saveFriendPayFlag(activity)
        }
    }

    /**
     * Stores a true flag under sp_had_start_friend_pay in the private sp_config preferences; apply
     * writes it asynchronously.
     */
    fun saveFriendPayFlag(context: Context) {
        context.getSharedPreferences("sp_config", Context.MODE_PRIVATE).edit()
            .putBoolean("sp_had_start_friend_pay", true)
            .apply()
    }
}
