/*
 * Lists the user's coupons, dimming unavailable ones and making available ones tappable. A tap on
 * an available row runs useCoupon. If the hosting activity was started for a result by the VIP
 * purchase or acceleration-duration screen, useCoupon hands the coupon back as the result;
 * otherwise it opens the VIP purchase screen with the coupon as an extra, and in both cases the
 * host then finishes. Unavailable coupons get a reason, checked as currently unavailable, then
 * expired, then used, in that order.
 */
package com.galtenor.kxqp.ui.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.mibelor.na.R
import com.galtenor.kxqp.ui.activity.AccelerateDurationActivity
import com.galtenor.kxqp.ui.activity.VipPurchaseActivity
import com.galtenor.kxqp.ui.data.model.Coupon
import com.galtenor.kxqp.util.ToastUtil
import app.accelerate.ui.ClickGuard

class CouponAdapter(private val activity: Activity) : BaseGameAdapter<Coupon?>(activity) {

    /**
     * For an unavailable coupon, this shows a toast with the first matching reason and returns
     * without setting a result or finishing the activity.
     */
    fun useCoupon(coupon: Coupon?) {
        if (!coupon!!.isAvailable()) {
            when {
                coupon.isCurrentlyUnavailable() -> {
                    ToastUtil.showToast(activity, R.string.currently_unavailable)
                }
                coupon.isExpired() -> {
                    ToastUtil.showToast(activity, R.string.expired)
                }
                coupon.isUsed() -> {
                    ToastUtil.showToast(activity, "已使用")
                }
                else -> {
                    ToastUtil.showToast(activity, "不可用")
                }
            }
            return
        }

        val activity = activity
        // callingActivity is non-null only when this activity was launched for a result, so a
        // plain startActivity launch always takes the else branch.
        val callActivity = activity.callingActivity
        if ((callActivity != null && (callActivity
                    .className == VipPurchaseActivity::class.java.name
                    || callActivity.className == AccelerateDurationActivity::class.java.name))
        ) {
            val intent = Intent()
            intent.putExtra("coupon", coupon)
            activity.setResult(Activity.RESULT_OK, intent)
        } else {
            // Any other caller, or no caller at all, gets a new purchase screen that carries the
            // coupon.
            val intent = Intent(activity, VipPurchaseActivity::class.java)
            intent.putExtra("coupon", coupon)
            activity.startActivity(intent)
        }

        // Finishing after setResult is what delivers RESULT_OK and the coupon back to the caller.
        activity.finish()
    }

    override fun getItemLayoutId(): Int {
        return R.layout.item_mine_coupon
    }

    @SuppressLint("SetTextI18n")
    override fun bindItem(holder: ViewCacheHolder, position: Int) {
        val coupon = items[position]
        (holder.findView<View>(R.id.tv_coupon_price) as TextView).text = coupon!!.getDiscountSpan()
        (holder.findView<View>(R.id.tv_coupon_type) as TextView).text = coupon.title
        (holder.findView<View>(R.id.tv_coupon_desc) as TextView).text = coupon.desc
        (holder.findView<View>(R.id.tv_coupon_expired_date) as TextView).text =
            "有效期至: " + coupon.getExpireDate()

        val tvUseStatus = holder.findView<TextView>(R.id.tv_use_status)
        // Both branches set enabled and alpha explicitly, so a row never keeps the look left by a
        // previously bound coupon.
        if (coupon.isAvailable()) {
            tvUseStatus.setText(R.string.immediate_use)
            holder.itemView.isEnabled = true
            holder.itemView.alpha = 1f
            // The listener captures this row's coupon, so a tap always acts on the coupon that was
            // bound here.
            holder.itemView.setOnClickListener {
                // Ignore repeated taps in quick succession
                if (!ClickGuard.isFastClick(it)) {
                    useCoupon(coupon)
                }
            }
        } else {
            // The reasons are checked in the same order as the toasts in useCoupon, so the row
            // label and the toast agree.
            when {
                coupon.isCurrentlyUnavailable() -> {
                    tvUseStatus.setText(R.string.currently_unavailable)
                }
                coupon.isExpired() -> {
                    tvUseStatus.setText(R.string.expired)
                }
                coupon.isUsed() -> {
                    tvUseStatus.text = "已使用"
                }
            }
            holder.itemView.isEnabled = false
            holder.itemView.alpha = 0.4f
        }
    }
}
