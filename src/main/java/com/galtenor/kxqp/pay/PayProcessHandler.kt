/*
 * Callbacks PayHelper makes during one payment. The order-created, order-failed and start-pay
 * calls run inside its ThreadPool.io block, and onPayResult runs from its broadcast receiver.
 */
package com.galtenor.kxqp.pay

import android.content.Context
import android.content.Intent

import com.galtenor.kxqp.pay.bean.PayBean

interface PayProcessHandler {
    /**
     * 支付订单已创建
     */
    fun onCreateOrder(context: Context, payBean: PayBean)

    /**
     * 创建订单失败
     */
    fun onCreateOrderFailed(context: Context, payBean: PayBean, message: String)

    /**
     * 即将拉起支付
     */
    fun onStartPay(context: Context, payBean: PayBean)

    /**
     * 支付结果返回
     */
    fun onPayResult(context: Context, intent: Intent)
}
