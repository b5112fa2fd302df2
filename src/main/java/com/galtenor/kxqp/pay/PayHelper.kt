/*
 * Wraps the Alipay and WeChat Pay SDKs. Each pay call fetches an order from PayOrderRepository
 * inside ThreadPool.io, reports each step to a PayProcessHandler, then launches the SDK. Results
 * come back as an ACTION_PAY_RESULT broadcast, which a receiver registered in the constructor
 * catches. The receiver attaches the pending PayBean and passes the intent to the handler. The
 * Alipay path builds and sends that broadcast itself once its blocking call returns. payState
 * tracks the stage of the current attempt, and onDestroy must be called to unregister the
 * receiver.
 */
package com.galtenor.kxqp.pay

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log

import androidx.core.content.ContextCompat

import com.alipay.sdk.app.PayTask
import com.galtenor.kxqp.gs.util.LogUtil
import com.galtenor.kxqp.pay.bean.PayBean
import com.galtenor.kxqp.thpool.ThreadPool
import com.galtenor.kxqp.ui.repository.PayOrderRepository
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import org.json.JSONException
import org.json.JSONObject

/**
 * 对支付宝Sdk与微信支付Sdk的二次封装
 */
class PayHelper {
    val mContext: Context
    private var mPayOrderRepository: PayOrderRepository
    private var mPayResultReceiver: PayResultReceiver? = null
    /**
     * Nullable, and every callback goes through a safe call, so payments still run without a
     * handler but report nothing.
     */
    internal var mPayHandler: PayProcessHandler? = null
    /**
     * Set just before the SDK is launched and cleared by the receiver when a result arrives; it is
     * written from the pay block and read in onReceive.
     */
    private var mPayBean: PayBean? = null
    var payState = PAY_STATE_NOT_START
        private set

    constructor(context: Context) {
        mContext = context
        mPayOrderRepository = PayOrderRepository.instance
        mPayResultReceiver = PayResultReceiver()
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering this action.
        mContext.registerReceiver(
            mPayResultReceiver, IntentFilter(ACTION_PAY_RESULT),
            Context.RECEIVER_NOT_EXPORTED
        )
    }

    constructor(context: Context, payHandler: PayProcessHandler) {
        mContext = context
        mPayHandler = payHandler
        mPayOrderRepository = PayOrderRepository.instance
        mPayResultReceiver = PayResultReceiver()
        mContext.registerReceiver(
            mPayResultReceiver, IntentFilter(ACTION_PAY_RESULT),
            Context.RECEIVER_NOT_EXPORTED
        )
    }

    fun setPayHandler(payHandler: PayProcessHandler) {
        mPayHandler = payHandler
    }

    fun payWithAli(payBean: PayBean) {
        ThreadPool.io {
            payState = PAY_STATE_GET_ORDER
            val response = mPayOrderRepository.getAliOrder(mContext, payBean)
            if (response.isSuccessful) {
                mPayHandler?.onCreateOrder(mContext, payBean)
                val orderBean = response.data()
                val orderInfo = orderBean.order
                LogUtil.d(TAG, "payWithAli run:order: $orderInfo")
                // The cast throws ClassCastException unless the context passed to the constructor
                // is an Activity.
                val task = PayTask(
                    mContext as Activity
                )
                mPayHandler?.onStartPay(mContext, payBean)
                mPayBean = payBean
                payState = PAY_STATE_JUMP_PAY
                // payV2 blocks until the Alipay flow ends and returns its outcome as a map of
                // strings.
                val result = task.payV2(orderInfo, true)
                LogUtil.d(TAG, "payWithAli run:result: $result")
                LogUtil.d(
                    TAG, String.format(
                        "payWithAli run:thread(%s) resultStatus(%s) memo(%s) result(%s)",
                        Thread.currentThread().name, result["resultStatus"], result["memo"],
                        result["result"]
                    )
                )
                val intent = Intent(ACTION_PAY_RESULT)
                // Targets this app's own package, matching the not-exported receiver.
                intent.setPackage(mContext.packageName)
                // Maps the SDK status: 9000 gives result code 0, 6001 gives -2, and anything else
                // gives -1 with the memo as message. The pay type is always 1, equal to PAY_ALI.
                if ("9000" == result["resultStatus"]) {
                    intent.putExtra(EXTRA_RESULT_CODE, 0)
                    intent.putExtra(EXTRA_PAY_TYPE, 1)
                } else if ("6001" == result["resultStatus"]) {
                    intent.putExtra(EXTRA_RESULT_CODE, -2)
                    intent.putExtra(EXTRA_RESULT_MSG, result["memo"])
                    intent.putExtra(EXTRA_PAY_TYPE, 1)
                } else {
                    intent.putExtra(EXTRA_RESULT_CODE, -1)
                    intent.putExtra(EXTRA_RESULT_MSG, result["memo"])
                    intent.putExtra(EXTRA_PAY_TYPE, 1)
                }
                if (!TextUtils.isEmpty(result["out_trade_no"])) {
                    intent.putExtra("outTradeNo", result["out_trade_no"])
                } else {
                    val jsonArray = JSONObject()
                    try {
                        intent.putExtra(EXTRA_EXT_DATA, jsonArray.toString())
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
                mContext.sendBroadcast(intent)
            } else {
                mPayHandler?.onCreateOrderFailed(
                    mContext, payBean,
                    response.message()
                )
            }
            // Runs after either branch, so the state returns to PAY_STATE_NOT_START once the
            // attempt ends.
            payState = PAY_STATE_NOT_START
        }
    }

    fun payWithWechat(payBean: PayBean) {
        ThreadPool.io {
            payState = PAY_STATE_GET_ORDER
            val response = mPayOrderRepository.getWechatOrder(mContext, payBean)
            if (response.isSuccessful) {
                mPayHandler?.onCreateOrder(mContext, payBean)
                val orderBean = response.data()
                LogUtil.d(
                    TAG, "DiamondMarketPresenter/payWithWechat run:" +
                            orderBean.appId
                )
                // The app id from the order response is used both to create the API and to
                // register it.
                val wxApi = WXAPIFactory.createWXAPI(mContext, orderBean.appId)
                wxApi.registerApp(orderBean.appId)
                val payReq = PayReq()
                mPayHandler?.onStartPay(mContext, payBean)
                mPayBean = payBean
                payState = PAY_STATE_JUMP_PAY
                wxApi.sendReq(payReq)
            } else {
                mPayHandler?.onCreateOrderFailed(
                    mContext, payBean,
                    response.message()
                )
            }
            // Reached as soon as sendReq returns, so the state is reset before any WeChat result
            // broadcast arrives.
            payState = PAY_STATE_NOT_START
        }
    }

    fun onDestroy() {
        // Any exception from unregistering is swallowed, so a second call does not crash.
        if (mPayResultReceiver != null) {
            try {
                mContext.unregisterReceiver(mPayResultReceiver)
            } catch (ignored: Exception) {
            }
        }
    }

    private inner class PayResultReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            Log.d(TAG, "onReceive action:$action")
            if (TextUtils.equals(ACTION_PAY_RESULT, action)) {
                // When extras are missing, the result code falls back to -1 and the pay type to
                // PAY_WECHAT, so a broadcast without payType counts as WeChat.
                val resultCode = intent.getIntExtra(EXTRA_RESULT_CODE, -1)
                val prepayId = intent.getStringExtra(EXTRA_PREPAY_ID)
                val payType = intent.getIntExtra(EXTRA_PAY_TYPE, PAY_WECHAT)
                LogUtil.d(
                    TAG,
                    "onReceive:thread:" + Thread.currentThread().name + " prepayId: " + prepayId
                            + " resultCode: " + resultCode + " payType: " + payType
                )
                // The handler gets the PayBean from the pay call on the same intent as the result;
                // the bean is null if no payment reached the launch step.
                intent.putExtra(EXTRA_PAY_BEAN, mPayBean as Parcelable?)
                if (mPayHandler != null) {
                    mPayHandler!!.onPayResult(context, intent)
                }
                // Cleared after each result so a later broadcast does not reuse this bean.
                mPayBean = null
            }
        }
    }
}
