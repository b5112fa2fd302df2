/*
 * Creates a charge through the configured provider, runs it with Alipay's PayTask and maps the
 * result status onto the request's callback.
 */
package payment2

import android.util.Log
import com.alipay.sdk.app.PayTask
import com.mibelor.payment.sdk.SdkCharge
import payment.PayRequest
import payment.Payer
import payment.ZMPayment

/**
 * Description:支付的具体处理逻辑
 */
object ZmPaymentProcessor : Payer<PayRequest, SdkCharge> {

    override fun createCharge(request: PayRequest): SdkCharge? {
        // Returns null when no chargeProvider has been set.
        return ZMPayment.chargeProvider?.createSdkCharge(request)
    }

    override fun handlePayResult(request: PayRequest, unpaid: SdkCharge) {
        val aliPay = PayTask(request.context)
        // payV2 returns its result map directly, so this call waits for the payment flow to end.
        val result = aliPay.payV2(unpaid.appPayRequest, true)
        // A missing or non-numeric resultStatus becomes -1 and so takes the failure branch with
        // payError(3).
        val resultStatus = result["resultStatus"]?.toIntOrNull() ?: -1
        Log.e("ZMPayment","payResult: $resultStatus")
        when (resultStatus) {
            9000 -> {
                //支付成功的值是9000
                request.callback.onSuccess()
            }
            6001 -> {
                //取消的值是6001
                request.callback.onCancel()
            }
            else -> {
                //其余为失败
                request.callback.payError(3)
            }
        }
    }
}
