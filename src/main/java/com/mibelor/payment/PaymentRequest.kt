/*
 * Builds and runs a payment request tied to a lifecycle. Builder collects the activity, channel
 * info, goods, order id, callback and lifecycle, checks them in toPay, and passes a new
 * PaymentRequest to ZMPayment.pay inside a coroutine. As a lifecycle observer, the request ignores
 * its first resume or stop. After that, each resume schedules a result query 300 ms later,
 * provided its callback is still in ZMPayment.pendingCallbacks. On destroy it stops observing and
 * removes its callback from that map.
 */
package com.mibelor.payment

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import payment.GoodsOrder
import payment.PayCallback
import payment.PayInfo
import payment.PayRequest
import payment.ZMPayment

class PaymentRequest private constructor(
    override val context: Activity,
    override val channel: Int,
    override val payType: Int,
    val payMethod: Int,
    override val goods: GoodsOrder,
    override val orderId: String?,
    override val callback: PayCallback,
    private val lifecycle: Lifecycle
) : PayRequest {

    override fun getLifecycle(): Lifecycle = lifecycle

    // The first resume after the request starts is ignored
    private var skipNextResume = true
    /**
     * Main-looper handler, so the delayed result query runs on the main thread.
     */
    private var handler = Handler(Looper.getMainLooper())

    /**
     * Calls queryResult only while this callback is still a value in pendingCallbacks, so a
     * request already removed on destroy does not query. NONE skips locking; the task is created
     * in onStateChanged and run by the main-looper handler.
     */
    private val dismissTask by lazy(LazyThreadSafetyMode.NONE) {
        Runnable {
            for (entity in ZMPayment.pendingCallbacks.entries) {
                if (entity.value == callback) {
                    callback.queryResult()
                    break
                }
            }
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                // Example: the first ON_RESUME clears the flag and returns, and the second
                // ON_RESUME schedules dismissTask.
                if (skipNextResume) {
                    skipNextResume = false
                    return
                }
                // Removing before posting makes a burst of resumes produce one query, 300 ms after
                // the last of them.
                handler.removeCallbacks(dismissTask)
                handler.postDelayed(dismissTask, 300)
            }

            Lifecycle.Event.ON_STOP -> {
                // A stop that arrives before any resume also uses up the flag, so the very next
                // resume already schedules a query.
                if (skipNextResume) {
                    skipNextResume = false
                    return
                }
            }

            Lifecycle.Event.ON_DESTROY -> {
                lifecycle.removeObserver(this)
                // Removes only the first entry whose value is this callback. The break right after
                // remove stops iterating the map once it has changed.
                for (entity in ZMPayment.pendingCallbacks.entries) {
                    if (entity.value == callback) {
                        ZMPayment.pendingCallbacks.remove(entity.key)
                        break
                    }
                }
            }

            else -> {}
        }
    }


    class Builder {
        private var context: Activity? = null
        private var channel: Int = -1
        private var type: Int = -1
        private var payMethod: Int = -1
        private var goods: GoodsOrder? = null
        private var orderId: String? = null
        private var callback: PayCallback? = null
        private var lifecycle: Lifecycle? = null

        fun setCallback(callback: PayCallback): Builder {
            this.callback = callback
            return this
        }

        /**
         * One PayInfo supplies all three ints; payMethod takes its resultCode.
         */
        fun setChannel(channel: PayInfo): Builder {
            this.channel = channel.channel
            this.type = channel.type
            this.payMethod = channel.resultCode
            return this
        }

        fun setContext(context: Activity): Builder {
            this.context = context
            return this
        }

        fun setOrderId(orderId: String?): Builder {
            this.orderId = orderId
            return this
        }

        fun setGoods(goods: GoodsOrder): Builder {
            this.goods = goods
            return this
        }

        fun setLifecycle(lifecycle: Lifecycle): Builder {
            this.lifecycle = lifecycle
            return this
        }

        /**
         * Each missing value is logged and toPay returns without paying; -1 marks an int that was
         * never set. The local copies let the non-null checks smart-cast for the constructor call.
         */
        fun toPay() {
            val context = context
            context ?: run {
                Log.e("ZMPayment", "toPay: context is null")
                return@toPay
            }
            if (channel == -1) {
                Log.e("ZMPayment", "toPay: channel not set")
                return
            }
            if (type == -1) {
                Log.e("ZMPayment", "toPay: payType not set")
                return
            }
            if (payMethod == -1) {
                Log.e("ZMPayment", "toPay: payMethod not set")
                return
            }
            val goods = goods
            goods ?: run {
                Log.e("ZMPayment", "toPay: goods is null")
                return
            }
            val callback = callback
            callback ?: run {
                Log.e("ZMPayment", "toPay: callback is null")
                return
            }
            val lifecycle = lifecycle
            lifecycle ?: run {
                Log.e("ZMPayment", "toPay: lifecycle is null")
                return
            }
            // The request is built and paid inside a GlobalScope coroutine, so toPay returns
            // before payment starts. Dispatchers.IO is passed to ZMPayment.pay as an argument.
            GlobalScope.launch {
                val request = PaymentRequest(
                    context, channel, type,
                    payMethod, goods, orderId,
                    callback, lifecycle
                )
                ZMPayment.pay(request, Dispatchers.IO)
            }
        }
    }
}
