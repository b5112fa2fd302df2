/*
 * Receives the OPPO push SDK results for the registration started by OppoPushProvider. Only
 * onRegister forwards anything: it sends PushDispatcher the token, the result code as a string and
 * the SDK version. The other callbacks only write error-level log lines under OppoPushProvider's
 * tag.
 */
package push.oppo

import android.content.Context
import android.util.Log
import com.heytap.msp.push.callback.ICallBackResultService
import common.PushDispatcher
import common.PushPlatform

class OppoPushCallback(val context: Context) : ICallBackResultService {
    override fun onRegister(
        code: Int, token: String?, detail: String?, extra: String?
    ) {
        // No code check is made, so a failure is reported too, with whatever token the SDK passed,
        // possibly null.
        PushDispatcher.onPlatformRegistered(context,
            PushPlatform("oppo", token, code.toString(), OppoPushProvider.SDK_VERSION))
    }

    override fun onUnRegister(code: Int, message: String?, detail: String?) {
        Log.e(OppoPushProvider.TAG, "unregister: $code $message")
    }

    override fun onError(code: Int, message: String?, detail: String?, extra: String?) {
        Log.e(OppoPushProvider.TAG, "onError: $code $message $detail")
    }

    override fun onGetPushStatus(code: Int, status: Int) {
        Log.e(OppoPushProvider.TAG, "onGetPushStatus: $code $status")
    }

    override fun onGetNotificationStatus(code: Int, status: Int) {
        Log.e(OppoPushProvider.TAG, "onGetNotificationStatus: $code $status")
    }

    override fun onSetPushTime(code: Int, result: String?) {
        Log.e(OppoPushProvider.TAG, "onSetPushTime: $code $result")
    }
}
