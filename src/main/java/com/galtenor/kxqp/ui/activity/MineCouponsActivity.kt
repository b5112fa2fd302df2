/*
 * Shows the user's coupons in a vertical list. It observes the coupon list from CouponManager,
 * fills a CouponAdapter with each emitted value, and switches to an empty-state view when the list
 * is null or empty. initView must bind the views before the observer is registered, because the
 * observer writes to rvCoupons and tvNoCoupons.
 */
package com.galtenor.kxqp.ui.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.accelerate.ui.ClickGuard
import app.push.StoragePermissionActivity
import app.spacing.TopSpacing
import app.util.CouponManager
import com.galtenor.kxqp.ui.adapter.CouponAdapter
import com.mibelor.na.R

/**
 * 我的红包列表页面
 */
class MineCouponsActivity : StoragePermissionActivity(), View.OnClickListener {

    private lateinit var ivBack: View
    private lateinit var rvCoupons: RecyclerView
    private lateinit var tvNoCoupons: View

    /**
     * Null until the first coupon emission; it is created once and reused for every later update.
     */
    private var couponAdapter: CouponAdapter? = null

    private fun initView() {
        ivBack = findViewById(R.id.back)
        ivBack.setOnClickListener(this)
        rvCoupons = findViewById(R.id.rv_coupons)
        rvCoupons.layoutManager = LinearLayoutManager(this)
        rvCoupons.addItemDecoration(TopSpacing(12f))
        tvNoCoupons = findViewById(R.id.tv_no_data)
    }

    override fun onClick(view: View) {
        // Rapid repeat taps are dropped before any action runs.
        if (ClickGuard.isRapidClick(view)) return
        when (view) {
            ivBack -> finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mine_coupons)
        initView()
        CouponManager.getUserCoupons().observe(this) { coupons ->
            if (couponAdapter == null) {
                couponAdapter = CouponAdapter(this)
                rvCoupons.adapter = couponAdapter
            }
            couponAdapter?.setData(coupons?.toList())
            tvNoCoupons.visibility = if (coupons.isNullOrEmpty()) View.VISIBLE else View.GONE
        }
        CouponManager.receiveCoupons(this)
    }
}
