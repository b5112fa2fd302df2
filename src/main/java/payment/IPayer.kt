/*
 * Defines a payer for one channel. pay() reports the start, asks createCharge for a charge, then
 * reports and records it. It files the request's callback in ZMPayment.pendingCallbacks so later
 * results can find it. Finally it registers the request as an observer of its own lifecycle. A
 * null charge ends pay right after onStart, with no further callback.
 */
package payment

import com.mibelor.payment.sdk.wechat.WechatCharge
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

interface IPayer<Request : PayRequest, C : Charge?> {
    /**
     * 预付款
     *
     */
    fun createCharge(request: Request): C?

    /**
     * 记录Charge信息，如果需要的话
     */
    fun recordCharge(request: Request, charge: C)

    /**
     * 执行支付
     *
     */
    suspend fun pay(request: Request) {
        request.callback.onStart(request)
        val charge = createCharge(request)
        if (charge != null) {
            request.callback.onCharged(charge)
            recordCharge(request, charge)
            // Wechat charges are keyed by prepayId when it is non-blank, because
            // ZMPayment.handleResponse looks Wechat pay responses up by prepayId; otherwise, as
            // for all other charges, outTradeNo is the key.
            if (charge is WechatCharge) {
                if (!charge.prepayId.isNullOrBlank()) {
                    ZMPayment.pendingCallbacks[charge.prepayId!!] = request.callback
                } else {
                    ZMPayment.pendingCallbacks[charge.outTradeNo] = request.callback
                }
            } else {
                ZMPayment.pendingCallbacks[charge.outTradeNo] = request.callback
            }

            // Lifecycle observers are added on the main thread, so the switch is made whatever
            // context pay runs in.
            withContext(Dispatchers.Main) {
                request.lifecycle.addObserver(request)
            }
        }
    }
}
