/*
 * Receives the HeyTap push SDK's callbacks for one registration. Only the registration result is
 * forwarded, as a PushResult tagged "oppo", to PushDispatcher. The unregister, push-time, status
 * and error callbacks are only logged.
 */
package com.android.push.oppo

import android.content.Context
import android.util.Log
import com.android.push.core.PushDispatcher
import com.android.push.core.PushResult
import com.heytap.msp.push.callback.ICallBackResultService

/**
 * 功能：OPPO推送回调
 *
 */
internal class OppoCallbackResult(private val appContext: Context) : ICallBackResultService {

    /**
     * The response code is turned into a string and sent with the register ID, which may be null.
     * Success and failure codes are both forwarded unchanged, so the receiver must tell them
     * apart.
     */
    override fun onRegister(responseCode: Int, registerId: String?, pkgName: String?, callbackParam: String?) {
        PushDispatcher.reportResult(appContext, PushResult("oppo", registerId, "$responseCode", "3.4.0"))
    }

    override fun onUnRegister(responseCode: Int, registerId: String?, pkgName: String?) {
        Log.e("OppoPush", "unregister: $responseCode $registerId")
    }

    override fun onSetPushTime(responseCode: Int, registerId: String?) {
        Log.e("OppoPush", "onSetPushTime: $responseCode $registerId")
    }

    override fun onGetPushStatus(responseCode: Int, status: Int) {
        Log.e("OppoPush", "onGetPushStatus: $responseCode $status")
    }

    override fun onGetNotificationStatus(responseCode: Int, status: Int) {
        Log.e("OppoPush", "onGetNotificationStatus: $responseCode $status")
    }

    override fun onError(responseCode: Int, errorMessage: String?, pkgName: String?, callbackParam: String?) {
        Log.e("OppoPush", "onError: $responseCode $errorMessage $pkgName")
    }
}
