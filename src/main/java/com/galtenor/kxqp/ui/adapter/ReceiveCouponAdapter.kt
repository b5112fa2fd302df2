/*
 * Displays coupons that can still be claimed. Each row is filled with the discount text, title,
 * description and an expiry line; no click handling or availability styling is set here.
 */
package com.galtenor.kxqp.ui.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView
import com.mibelor.na.R
import com.galtenor.kxqp.ui.data.model.Coupon

/**
 * 可领取的优惠券列表的适配器
 */
class ReceiveCouponAdapter(context: Context) : BaseGameAdapter<Coupon?>(context) {

    override fun getItemLayoutId(): Int {
        return R.layout.item_receive_coupon
    }

    @SuppressLint("SetTextI18n")
    override fun bindItem(holder: ViewCacheHolder, position: Int) {
        // Entries must be non-null, because the !! throws on a null coupon.
        val coupon = items[position]
        (holder.findView<View>(R.id.tv_coupon_price) as TextView).text = coupon!!.getDiscountSpan()
        (holder.findView<View>(R.id.tv_coupon_type) as TextView).text = coupon.title
        (holder.findView<View>(R.id.tv_coupon_desc) as TextView).text = coupon.desc
        (holder.findView<View>(R.id.tv_coupon_expired_date) as TextView).text =
            "有效期至: " + coupon.getExpireDate()
    }
}
