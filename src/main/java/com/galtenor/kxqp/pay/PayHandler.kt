/*
 * Declares callbacks for an order becoming ready or failing with a message, a payment starting,
 * and a payment result arriving as an Intent.
 */
package com.galtenor.kxqp.pay

import android.content.Context
import android.content.Intent
import com.galtenor.kxqp.pay.bean.PayBean

interface PayHandler {
    fun onOrderReady(context: Context?, payBean: PayBean?)

    fun onOrderFailed(context: Context?, payBean: PayBean?, msg: String?)

    fun onPayResult(context: Context?, intent: Intent?)

    fun onPayStarted(context: Context?, payBean: PayBean?)
}
