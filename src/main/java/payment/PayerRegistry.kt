/*
 * Maps channel codes to payers; ZMPayment.pay looks up request.channel here.
 */
package payment

import app.pay.WechatFriendPayChannel
import app.pay.applet.WechatAppletChannel
import app.pay.wechat.WechatChargeHandler
import payment2.ZmPaymentProcessor

object PayerRegistry {

    @JvmField
    val payers = HashMap<Int, IPayer<PayRequest, Charge?>>()

    /**
     * The built-in payers for codes 1, 2, 5 and 6 are registered when the object is first used.
     */
    init {
        registerPayer(1, ZmPaymentProcessor)
        registerPayer(2, WechatChargeHandler)
        registerPayer(5, WechatAppletChannel)
        registerPayer(
            6,
            WechatFriendPayChannel
        )
    }

    fun getPayer(code: Int): IPayer<PayRequest, Charge?>? {
        return payers[code]
    }

    /**
     * The cast lets payers typed for narrower requests or charges share one map; registering a
     * code again replaces its payer.
     */
    fun registerPayer(code: Int, pay: IPayer<*, *>) {
        payers[code] = pay as IPayer<PayRequest, Charge?>
    }
}
