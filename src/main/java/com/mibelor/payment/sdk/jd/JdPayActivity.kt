/*
 * Shown on return from JD's cashier. On create or on a new intent, it reads the unpaid query
 * parameter from the data URI and passes it to handleUnpaid. That method asks ZMPayment to check
 * pending results and then closes the screen.
 */
package com.mibelor.payment.sdk.jd

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import payment.ZMPayment

/**
 * 京东支付结果界面
 */
class JdPayActivity : Activity() {

    /**
     * Both transitions are forced to none, whatever arguments callers pass to
     * overridePendingTransition.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    override fun overridePendingTransition(enterAnim: Int, exitAnim: Int) {
        super.overridePendingTransition(0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = intent
        val unpaid = intent?.run { data?.getQueryParameter("unpaid") }
        handleUnpaid(unpaid)
    }

    /**
     * Back from JD's cashier: the pending payments ask the server for their orders' state, which
     * alone tells paid from unpaid.
     */
    fun handleUnpaid(unpaid: String?) {
        ZMPayment.checkPendingResults()
        finish()
    }


    /**
     * Handles an intent delivered to an existing instance the same way as onCreate.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val unpaid = intent?.run { data?.getQueryParameter("unpaid") }
        handleUnpaid(unpaid)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (1024 == resultCode) {
            val result = data?.getStringExtra("jdpay_Result")
            val message = "onActivityResult: result=$result,requestCode=$requestCode"
        }
    }

    companion object
}
