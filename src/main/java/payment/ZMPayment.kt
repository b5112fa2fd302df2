/*
 * Routes payments and their results. pay() picks the payer for the request's channel and runs it
 * in the given coroutine context, and that payer stores the callback in pendingCallbacks.
 * handleResponse() takes Wechat responses and resolves the matching callback by prepayId, or by
 * outTradeNo for mini-program results. When a response has no usable key, it polls every pending
 * callback through checkPendingResults(). pay() does nothing until chargeProvider is set.
 */
package payment

import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import android.util.Log
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelpay.PayResp
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

object ZMPayment {

    private const val TAG = "ZMPayment"

    /**
     * Callbacks awaiting a result, keyed as set in IPayer.pay; an entry leaves only when
     * checkPendingResults finds it finished, not when a result is delivered.
     */
    @JvmField
    val pendingCallbacks = ConcurrentHashMap<String, PayCallback>()

    /**
     * Only null-checked here; while it is unset, pay() returns without touching the request or its
     * callback.
     */
    @JvmField
    var chargeProvider: ChargeFactory? = null

    @JvmStatic
    fun checkPendingResults() {
        val iterator = pendingCallbacks.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            val callback = entry.value

            Log.e(
                TAG,
                "checkPayResult: " + callback + "-" + callback.isFinished())

            // Finished callbacks are dropped and the rest are asked to query their result, so each
            // call both prunes and polls.
            if (callback.isFinished()) {
                iterator.remove()
            } else {
                callback.queryResult()
            }
        }
    }

    @JvmStatic
    fun handleResponse(resp: BaseResp) {
        Log.e(TAG, "handleResult: " + resp.errCode + "-" + resp.type)

        if (ConstantsAPI.COMMAND_PAY_BY_WX == resp.type) {
            val payResp = resp as? PayResp
            val prepayId = payResp?.prepayId
            // A response that is not a PayResp, or has a blank prepayId, can't be matched, so
            // every pending callback is polled instead.
            if (prepayId.isNullOrBlank()) {
                checkPendingResults()
            } else {
                val callback = pendingCallbacks[prepayId]
                if (callback != null) {
                    // Wechat errCode -2 maps to cancel and 0 to success; any other code becomes
                    // payError(3). An unknown prepayId is ignored.
                    when (resp.errCode) {
                        -2 -> callback.onCancel()
                        0 -> callback.onSuccess()
                        else -> callback.payError(3)
                    }
                }
            }
        } else if (resp.type
            == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM
        ) {
            val launchResp = resp as WXLaunchMiniProgram.Resp
            val extras = launchResp.extMsg
            Log.e(TAG, "handleResult: $extras")
            // An empty extMsg carries no result and is ignored.
            if (TextUtils.isEmpty(extras)) {
                return
            }
            try {
                // An extMsg of exactly "wechat" names no order, so all pending callbacks are
                // polled.
                if (TextUtils.equals(extras, "wechat")) {
                    checkPendingResults()
                    return
                }
                val extMsg = JSONObject(extras)
                // Only JSON with selfMiniApp true is handled; anything else, and malformed JSON
                // that the catch logs, is dropped.
                if (extMsg.optBoolean("selfMiniApp")) {
                    val payResult = extMsg.optInt("payResult", -1)
                    val outTradeNo = extMsg.optString("outTradeNo")
                    Log.e(TAG, "handleResult: $payResult-$outTradeNo")

                    val callback = pendingCallbacks[outTradeNo]
                    if (callback != null) {
                        // payResult 0 means cancel and 1 success; any other value, including the
                        // default -1 for a missing field, is passed to payError as the code.
                        when (payResult) {
                            0 -> callback.onCancel()
                            1 -> callback.onSuccess()
                            else -> callback.payError(payResult)
                        }
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    @JvmStatic
    suspend fun pay(request: PayRequest, context: CoroutineContext) {
        withContext(context) {
            if (chargeProvider == null) {
                Log.e(TAG, "pay: chargeProvider is null")
                return@withContext
            }
            val payer = PayerRegistry.getPayer(request.channel)
            // An unregistered channel is reported to the callback as error 5.
            if (payer == null) {
                request.callback.payError(5, "不支持的支付方式，请联系客服")
                return@withContext
            }
            // Any exception thrown inside the payer, including from createCharge, becomes
            // payError(3) with an empty message.
            try {
                payer.pay(request)
            } catch (e: Exception) {
                Log.e(TAG, "pay: $e")

                e.printStackTrace()
                request.callback.payError(3, "")
            }
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package, which maps to false.
     */
    fun isPackageInstalled(context: Context, packageName: String): Boolean {
        return try {
            val packageInfo = context.packageManager.getPackageInfo(packageName, 0)
            packageInfo != null
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
