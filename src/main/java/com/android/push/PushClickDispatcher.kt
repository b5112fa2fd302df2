/*
 * Activity that takes a push click as an intent URI and reads its zmpush query parameter. It
 * passes any parsed deeplink to PushDispatcher and then closes itself. A first launch and a
 * redelivered intent follow the same path.
 */
package com.android.push

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import common.PushDispatcher
import common.PushMessage

class PushClickDispatcher : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dispatchPushPayload(intent?.data?.getQueryParameter("zmpush"))
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        dispatchPushPayload(intent?.data?.getQueryParameter("zmpush"))
    }

    fun dispatchPushPayload(value: String?) {
        PushMessage.parseDeeplink(value)?.let {
            PushDispatcher.onDeeplink(this, it)
        }
        // finish runs even when parsing gives null, so the activity shows no screen of its own.
        finish()
    }

    override fun overridePendingTransition(enterAnim: Int, exitAnim: Int) {
        // Ignores the requested animations and always passes 0, 0, so finishing has no transition
        // animation.
        super.overridePendingTransition(0, 0)
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    companion object
}
