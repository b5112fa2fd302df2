/*
 * Bundles what a payer needs for one payment and is also a lifecycle owner and observer, so
 * IPayer.pay can register the request on its own lifecycle.
 */
package payment

import android.app.Activity
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

interface PayRequest : LifecycleOwner, LifecycleEventObserver {
    val channel: Int

    val callback: PayCallback

    val context: Activity

    val goods: GoodsOrder

    val orderId: String?

    /**
     * 向具体的渠道说明付款类型
     */
    val payType: Int
}
