/*
 * Shows a full-screen coupon dialog that lists a given set of coupons in a RecyclerView. When it
 * is created, it reports a show event tagged with the calling page's name. Coupons must be handed
 * over through setCoupons before onCreate, because initViews reads them once to fill the adapter
 * and save them with CouponManager. Taps on the backdrop or the close button dismiss the dialog.
 * The apply button first reports a click event and then dismisses.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galtenor.kxqp.ui.adapter.ReceiveCouponAdapter
import com.galtenor.kxqp.ui.data.model.Coupon
import com.mibelor.na.R
import app.spacing.TopSpacing
import app.stats3.BiReporter
import app.accelerate.ui.ClickGuard
import app.util.CouponManager
import app.util.WindowUtils

class CouponDialog(ctx: Context, private val pageName: String, themeResId: Int = R.style.update_no_title_2) : Dialog(ctx, themeResId), View.OnClickListener {

    /**
     * Read only once, in initViews. If setCoupons is called after the dialog has been created, the
     * list on screen and the saved data do not change.
     */
    private var coupons: List<Coupon>? = null

    private var rootView: View? = null
    private var btnApplyCoupon: View? = null
    private var btnClose: View? = null
    private var tvTitle: TextView? = null
    private var rvCoupons: RecyclerView? = null
    private var couponAdapter: ReceiveCouponAdapter? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_receive_coupons)
        // The window fills the screen with a 0.5 dim. As a result, the root view covers the whole
        // screen, and a tap outside the content area lands on rootView.
        window?.run {
            WindowUtils.setupWindow(this)
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            setGravity(Gravity.CENTER)
            setWindowAnimations(R.style.IosDialog)
            this.setDimAmount(0.5f)
        }
        initViews()
        // The show event carries the page passed to the constructor, plus fixed labels for the
        // dialog name and page type.
        val dialogShowParams = HashMap<String, String>()
        dialogShowParams["current_page"] = pageName
        dialogShowParams["dialog_name"] = "优惠券弹窗"
        dialogShowParams["page_type"] = "弹窗页"
        BiReporter.reportDialogShow(dialogShowParams)
    }


    private fun initViews() {
        rootView = findViewById(R.id.v_root)
        btnApplyCoupon = findViewById<View>(R.id.btn_apply_coupon)?.apply { this.setOnClickListener(this@CouponDialog) }
        btnClose = findViewById<View>(R.id.btn_close)?.apply { this.setOnClickListener(this@CouponDialog) }
        // The content area gets this listener, but onClick has no branch for it. Taps inside the
        // card are therefore consumed and never reach rootView's dismiss.
        findViewById<View>(R.id.v_content)?.setOnClickListener(this)
        rootView?.setOnClickListener(this)
        tvTitle = findViewById(R.id.tv_title)
        rvCoupons = findViewById(R.id.rv_coupons)
        // The adapter is built only if one does not exist yet, so an existing adapter is reused.
        if (couponAdapter == null) {
            couponAdapter = ReceiveCouponAdapter(context)
        }
        rvCoupons?.apply {
            adapter = couponAdapter
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(TopSpacing(8f))
        }
        // If setCoupons was never called, null is passed to both the adapter and CouponManager.
        couponAdapter?.setData(coupons)
        CouponManager.saveCoupons(context, coupons)
    }

    fun setCoupons(coupons: List<Coupon>) {
        this.coupons = coupons
    }

    override fun onClick(v: View) {
        // The fast-click check applies to every clickable view here before the when branch runs.
        if (ClickGuard.isFastClick(v)) {
            return
        }
        // The branches match the clicked view against the stored view references. Any other view,
        // such as the content area, matches no branch and is ignored.
        when (v) {
            btnApplyCoupon -> {
                val buttonClickParams = HashMap<String, String>()
                buttonClickParams["current_page"] = pageName
                buttonClickParams["dialog_name"] = "优惠券弹窗"
                buttonClickParams["page_type"] = "弹窗页"
                buttonClickParams["button_name"] = "优惠券弹窗_立即使用按钮"

                BiReporter.reportClickEvent(buttonClickParams)
                dismiss()
            }
            rootView, btnClose -> {
                dismiss()
            }
        }
    }
}
