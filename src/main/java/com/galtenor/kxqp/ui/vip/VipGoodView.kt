/*
 * A custom layout that shows VIP goods, WeChat and Alipay payment choices and a coupon entry, and
 * drives the purchase flow through an activity-scoped VipViewModel. Construction inflates the
 * layout, starts loading, wires click listeners and subscribes to LiveData, so the ViewModel's
 * results come back through the on* callbacks. A purchase runs in order: onBuyClick checks,
 * startPurchase, the ViewModel's anti-addiction check, antiAddictionPassed, startPayment, the
 * ViewModel's pay, then payResult or payFailed. The host activity must forward its activity
 * results to onActivityResultCoupon, because the coupon picker is started on the activity and a
 * view never receives those results.
 */
package com.galtenor.kxqp.ui.vip

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Html
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import abtest.AbUtil
import account.dialog.TextFormatter
import account.dialog.UserManager
import account.viewmodel.VipViewModel
import app.accelerate.ui.ClickGuard
import app.boot.SiYuHelper
import app.dialog.ConfirmDialog
import app.dialog.LoadingDialog
import app.dialog.SingleButtonDialog
import app.info.ApkInfo
import app.stats3.BiReporter
import app.stats3.GameEventReporter
import app.util.CouponManager
import app.util.DeviceModeChecker
import download2.DownloadUtil
import log.Logger
import vip.PayBeforeDialog
import vip.checkPreVip
import wx.assistant.SiYuEntryManager
import com.galtenor.kxqp.gs.util.AccountUtil
import com.galtenor.kxqp.gs.util.showPurchaseSuccessDialog
import com.galtenor.kxqp.gs.util.showRealNameVipDialog
import com.galtenor.kxqp.gs.util.showVipDrawWxDialog
import com.galtenor.kxqp.pay.PaymentChannel
import com.galtenor.kxqp.pay.bean.GoodsBean
import com.galtenor.kxqp.pay.bean.GoodsListBean
import com.galtenor.kxqp.pay.bean.PayBean
import com.galtenor.kxqp.ui.CommonWebActivity
import com.galtenor.kxqp.ui.UserInfoEditActivity
import com.galtenor.kxqp.ui.activity.GameLaunchActivity
import com.galtenor.kxqp.ui.activity.MineCouponsActivity
import com.galtenor.kxqp.ui.data.model.Coupon
import com.galtenor.kxqp.ui.repository.Response
import com.galtenor.kxqp.ui.widget.DrawableTextView
import com.galtenor.kxqp.util.ToastUtil
import com.mibelor.na.R

/**
 * VIP 商品选择视图：展示商品列表、支付方式与优惠券，并发起购买。
 */
class VipGoodView : ConstraintLayout {

    /**
     * Child views are looked up lazily, so no lookup happens until initView has inflated the
     * layout into this view.
     */
    private val vipGridLayout: VipGridLayout by lazy { findViewById<VipGridLayout>(R.id.vip_grid_layout) }
    private val cbProtocol: CheckBox by lazy { findViewById<CheckBox>(R.id.cb_protocol) }
    private val openVipButton: TextView by lazy { findViewById<TextView>(R.id.open_vip_button) }
    private val tvProtocol: View by lazy { findViewById<View>(R.id.tv_line_protocol) }
    private val tvPayText: TextView by lazy { findViewById<TextView>(R.id.tv_pay_text) }
    private val tvAgreeText: TextView by lazy { findViewById<TextView>(R.id.tv_agree_text) }
    private val rgPayment: RadioGroup by lazy { findViewById<RadioGroup>(R.id.rg_pay_type) }
    private val rbWxPay: RadioButton by lazy { findViewById<RadioButton>(R.id.rb_wechat_pay) }
    private val rbAlipay: RadioButton by lazy { findViewById<RadioButton>(R.id.rb_alipay) }
    /**
     * NONE skips the lazy lock; these three are only read from click and LiveData callbacks in
     * this class, which run on the main thread.
     */
    private val vgCoupon: View by lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(R.id.vg_coupon) }
    private val tvCoupon: DrawableTextView by lazy(LazyThreadSafetyMode.NONE) { findViewById<DrawableTextView>(R.id.tv_coupon) }
    private val tvDiscountPrice: TextView by lazy(LazyThreadSafetyMode.NONE) { findViewById<TextView>(R.id.tv_discount_price) }
    /**
     * Lazy because it needs activity, which stays uninitialized until initView assigns it.
     */
    private val loadProgress: LoadingDialog by lazy { LoadingDialog(activity) }

    /**
     * Both lateinit fields are assigned in initView, which each constructor calls, so they are set
     * before any other method here can run.
     */
    private lateinit var vipViewModel: VipViewModel
    private lateinit var activity: FragmentActivity

    /**
     * Before the ViewModel exists the value is only stored; once it exists each assignment is also
     * pushed to vipViewModel.
     */
    var gamePackageName: String? = null
        set(value) {
            field = value
            if (this::vipViewModel.isInitialized) {
                vipViewModel.gamePackageName = value
            }
        }

    /**
     * Dark mode gives grid type 2 and white labels; light mode gives type 1 and #333333 labels;
     * only the WeChat button's drawable changes with the mode.
     */
    var darkMode: Boolean = false
        set(value) {
            field = value
            if (value) {
                tvPayText.setTextColor(Color.WHITE)
                tvAgreeText.setTextColor(Color.WHITE)
                vipGridLayout.setType(2)
                rbWxPay.setButtonDrawable(R.drawable.selector_wechat_pay_dark)
            } else {
                vipGridLayout.setType(1)
                tvPayText.setTextColor(Color.parseColor("#333333"))
                tvAgreeText.setTextColor(Color.parseColor("#333333"))
                rbWxPay.setButtonDrawable(R.drawable.selector_wechat_pay_light)
            }
        }

    /**
     * Each constructor calls initView, so inflation, loading and LiveData subscriptions all happen
     * at construction time.
     */
    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
    }

    /**
     * 加载布局、创建 ViewModel 并开始加载数据
     */
    fun initView(context: Context) {
        // The context must be a FragmentActivity; any other context makes this cast throw.
        activity = context as FragmentActivity
        LayoutInflater.from(context).inflate(R.layout.view_vip_good, this, true)
        // The ViewModel is scoped to the activity, so other views and fragments in the same
        // activity get the same instance and its state.
        vipViewModel = ViewModelProvider(activity).get(VipViewModel::class.java)
        // Loading and coupon fetching start here; their results arrive later through the observers
        // registered in observeViewModel.
        vipViewModel.initPayment()
        vipViewModel.loadVipData(context, false)
        CouponManager.receiveCoupons(activity)
        if (!gamePackageName.isNullOrEmpty()) {
            vipViewModel.gamePackageName = gamePackageName
        }
        bindClickListeners()
        observeViewModel()
    }

    /**
     * 绑定点击事件监听器
     */
    fun bindClickListeners() {
        openVipButton.setOnClickListener { view ->
            if (ClickGuard.isFastClick(view)) return@setOnClickListener
            // Inside GameLaunchActivity this passes 1, which startPurchase reports as the bottom
            // button; anywhere else it passes 2, which falls to the default name.
            val buttonType = if (context is GameLaunchActivity) 1 else 2
            onBuyClick(buttonType)
        }
        tvProtocol.setOnClickListener { onProtocolClick(it) }
        vipGridLayout.setItemClickListener { bean -> onGoodsItemClick(bean) }
        vgCoupon.setOnClickListener { view -> onCouponClick(view) }
    }

    /**
     * 观察 ViewModel 的 LiveData 变化
     */
    fun observeViewModel() {
        // The coupon LiveData comes from CouponManager rather than from vipViewModel, so any
        // change made to it elsewhere also reaches this view.
        CouponManager.getEntranceVisible().observe(activity) { onCouponVisibilityChanged(it) }
        CouponManager.getUserCoupons().observe(activity) { onCouponListChanged(it) }
        vipViewModel.couponDesc.observe(activity) { onCouponTextChanged(it) }
        vipViewModel.discountText.observe(activity) { onDiscountPriceChanged(it) }
        vipViewModel.goodsListResult.observe(activity) { onGoodsResponse(it) }
        vipViewModel.loading.observe(activity) { onLoadingChanged(it) }
        vipViewModel.antiAddictionPassed.observe(activity) { onPayStartChanged(it) }
        vipViewModel.payResult.observe(activity) { onPayResult(it) }
        vipViewModel.payFailed.observe(activity) { onLoginStateChanged(it) }
        vipViewModel.paymentChannels.observe(activity) { onGoodsListChanged(it) }
        // Checking a radio button in code also fires this listener once it is set, so the updates
        // in updatePaymentChannels reach the ViewModel through onPaymentTypeChanged.
        rgPayment.setOnCheckedChangeListener { _, checkedId -> onPaymentTypeChanged(checkedId) }
    }

    /**
     * 商品列表加载完成后刷新商品网格，数据无效时提示并关闭页面
     */
    private fun setGoods(bean: GoodsListBean?) {
        // A null bean leaves the earlier mGoodsListBean in place, but it still falls through to
        // the toast and finish below.
        bean?.let { vipViewModel.mGoodsListBean = it }
        if (vipViewModel.hasGoodsList() && bean != null && !bean.vip.isNullOrEmpty()) {
            // One column per goods item, for example three VIP items give three columns, and the
            // initially checked cell comes from the ViewModel's applicable goods id.
            vipGridLayout.setData(vipViewModel.mGoodsListBean, vipViewModel.findApplicableGoodsId())
            vipGridLayout.columnCount = vipViewModel.mGoodsListBean.vip.size
            Logger.d("VipFragment", "checked index = " + vipGridLayout.checkedIndex)
            // The selection is taken from the grid's checked index, so it matches whatever cell
            // setData checked.
            vipViewModel.selectedGoods = vipViewModel.mGoodsListBean.vip[vipGridLayout.checkedIndex]
            updatePriceText()
            return
        }
        // Reached whenever the list is missing, null or has no VIP items; the page cannot work
        // without goods, so it closes.
        ToastUtil.showToast(activity, activity.getString(R.string.server_busy))
        activity.finish()
    }

    /**
     * 是否已有可购买的商品
     */
    fun hasCoupon(): Boolean {
        // True once a goods item is selected, by setGoods or a grid click; a null grid click makes
        // it false again.
        return vipViewModel.selectedGoods != null
    }

    /**
     * 点击开通会员：校验协议、商品与登录状态后发起购买
     */
    fun onBuyClick(subType: Int) {
        // The checks run in a fixed order, protocol box then selected goods then login then device
        // mode, and the first one that fails shows its toast and stops.
        val cbStudentChecked = cbProtocol.isChecked
        when {
            !cbStudentChecked -> {
                ToastUtil.showToast(activity, activity.getString(R.string.please_check_line_protocol))
                return
            }
            !hasCoupon() -> {
                ToastUtil.showToast(activity, activity.getString(R.string.select_at_least_good))
                return
            }
            // && binds tighter than ||, so this branch is taken when the user is logged out on
            // sub-channel 52, or whenever the "AG" AB check is not effective, whatever the login
            // state.
            !UserManager.isLoggedIn(activity) && ApkInfo.readSubChannel(context) == 52 || !AbUtil.isAbEffective("AG", 1) -> {
                jumpToLoginOrProfile()
                ToastUtil.showToast(activity, activity.getString(R.string.not_login))
                return
            }
            DeviceModeChecker.isMode8(activity) -> {
                // On mode-8 devices the purchase may be gated behind PayBeforeDialog and then
                // starts only from its callback; otherwise it starts at once.
                if (PayBeforeDialog.shouldShowPayBeforeDialog(activity)) {
                    PayBeforeDialog.showPayBeforeDialog(activity) {
                        startPurchase(subType)
                    }
                    return
                }
                startPurchase(subType)
            }
            else -> {
                startPurchase(subType)
            }
        }
    }

    /**
     * 上报购买按钮点击并交由 ViewModel 发起购买
     */
    fun startPurchase(subType: Int) {
        val buttonName = when (subType) {
            1 -> "开通会员按钮底部"
            3 -> "开通会员按钮右边"
            else -> "开通会员按钮"
        }
        trackButtonClick(/* buttonName = */ buttonName, /* buttonFunction = */ "购买会员")
        // entranceType is set before the check so the ViewModel already holds it when payment
        // later proceeds.
        vipViewModel.entranceType = subType
        // The result comes back asynchronously through antiAddictionPassed, and a true value calls
        // startPayment via onPayStartChanged.
        vipViewModel.checkAntiAddiction(activity)
    }

    /**
     * 组装订单并调用支付，需要时先弹出确认框
     */
    fun startPayment() {
        val payBean = PayBean()
        payBean.orderName = vipViewModel.buildGoodsTitle(activity)
        // Uses the same calculation as updatePriceText, so the charged price matches the one shown
        // on the button.
        payBean.orderPrice = vipViewModel.calculateTotalPrice()
        // Type 1 is Alipay and 2 is WeChat, the same codes used by updatePaymentChannels and
        // onPaymentTypeChanged; when Alipay is not checked, WeChat is assumed.
        payBean.payType = if (rbAlipay.isChecked) 1 else 2
        // resetAntiAddictionPassed below runs as soon as the confirm dialog is shown, before the user
        // confirms, and even if the dialog is then cancelled.
        if (DeviceModeChecker.isMode24(activity)) {
            // On mode-24 devices payment goes through only from the confirm listener; without
            // confirmation pay is never called.
            ConfirmDialog(activity.supportFragmentManager)
                .setMessage(resources.getString(R.string.vip_dialog_charge_text))
                .setDismissOnCancel(true)
                .setConfirmText(resources.getString(R.string.continu))
                .setOnConfirmListener {
                    vipViewModel.pay(activity, activity.lifecycle, payBean)
                }
                .showDialog()
        } else {
            vipViewModel.pay(activity, activity.lifecycle, payBean)
        }
        vipViewModel.resetAntiAddictionPassed()
    }

    /**
     * 支付成功后的页面处理
     */
    fun handlePaySuccess(bean: PayBean) {
        // The OK result is set first, so the caller sees success whichever follow-up branch runs
        // below.
        activity.setResult(Activity.RESULT_OK)
        vipViewModel.purchaseSuccess = true
        // A purchase carrying IP goods only reloads them and shows no dialog here.
        if (bean.ipGoodBean != null) {
            vipViewModel.loadIpGoods(activity)
            return
        }
        // A logged-out buyer of regular goods gets the pre-VIP dialog with the bought day count,
        // and the vipbought guide is offered only if the dialog reports choice 1.
        if (!UserManager.isLoggedIn(activity) && bean.goodsBean != null) {
            checkPreVip(activity)
            val vipDays = bean.goodsBean?.vipDays
            val title = String.format(activity.getString(R.string.tv_pre_vip_bought), vipDays)
            showPurchaseSuccessDialog(activity, Html.fromHtml(title)) { which ->
                if (which == 1) {
                    checkVipBought()
                }
            }
            return
        }
        // When the vipbought guide is shown it replaces the generic success dialog.
        if (checkVipBought()) {
            return
        }
        val successDialog = SingleButtonDialog(activity.supportFragmentManager)
        // The close button is hidden, so confirming, which reports the click and finishes the
        // activity, is the dialog's own way out.
        successDialog.setCloseVisibility(View.GONE)
        successDialog.setTitle(activity.getString(R.string.open_vip_success))
        val orderName = vipViewModel.buildGoodsTitle(activity)
        successDialog.setContent(String.format(activity.getString(R.string.goods_pay_success_msg), orderName))
        successDialog.setOnConfirmListener {
            val params = HashMap<String, String>()
            params["dialog_name"] = "线路升级页_线路开通成功弹窗"
            params["page_type"] = "弹窗页"
            params["button_name"] = "线路升级页_线路开通成功弹窗_确认按钮"
            params["button_function"] = "弹窗取消"
            BiReporter.reportClickEvent(params)
            activity.finish()
        }
        successDialog.showDialog()
        // The dialog-show event is reported right after the dialog is shown and separately from
        // the confirm click.
        val params = HashMap<String, String>()
        params["dialog_type"] = "弹窗"
        params["dialog_name"] = "线路升级页_线路开通成功弹窗"
        BiReporter.reportDialogShow(params)
    }

    /**
     * 根据可用支付渠道设置选中状态，并隐藏不可用的渠道
     */
    fun updatePaymentChannels(channels: List<PaymentChannel>) {
        // Every channel type is collected, and only types 1 and 2 map to a button; for example a
        // list holding only a selected type 1 checks Alipay and hides WeChat.
        val types = HashSet<Int>(2)
        for (channel in channels) {
            types.add(channel.type)
            when (channel.type) {
                1 -> rbAlipay.isChecked = channel.selected
                2 -> rbWxPay.isChecked = channel.selected
            }
        }
        // This code only ever sets GONE, so a button hidden by one update is not shown again by a
        // later one.
        if (!types.contains(2)) {
            rbWxPay.visibility = View.GONE
        }
        if (!types.contains(1)) {
            rbAlipay.visibility = View.GONE
        }
    }

    /**
     * 用户点击"优惠券"区域
     */
    fun onCouponClick(view: View) {
        if (ClickGuard.isFastClick(view)) return
        // Request code 100 is what onActivityResultCoupon matches on.
        activity.startActivityForResult(Intent(activity, MineCouponsActivity::class.java), 100)
    }

    /**
     * 切换优惠券入口可见性
     */
    fun onCouponVisibilityChanged(visible: Boolean?) {
        vgCoupon.visibility = if (visible == true) View.VISIBLE else View.GONE
    }

    /**
     * 处理优惠券选择页返回的结果
     */
    fun onActivityResultCoupon(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Any other request code, a non-OK result or a missing coupon extra leaves the selection
        // unchanged.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            val coupon: Coupon? = intent?.getParcelableExtra("coupon")
            if (coupon != null) {
                vipViewModel.selectCoupon(coupon)
                // Choosing a coupon can change the goods the ViewModel selects, so the grid's
                // checked cell is moved to match before the price is redrawn.
                vipGridLayout.checkedIndex = vipViewModel.findSelectedGoodsIndex()
                updatePriceText()
            }
        }
    }

    fun onDetach() {
    }

    /**
     * 优惠券列表变化时刷新价格
     */
    fun onCouponListChanged(coupons: ArrayList<Coupon>) {
        // The list itself is not used; any change only triggers a price recompute.
        updatePriceText()
    }

    /**
     * 更新优惠券描述文本
     */
    fun onCouponTextChanged(text: String?) {
        tvCoupon.text = text
    }

    /**
     * 显示或隐藏优惠价格提示
     */
    fun onDiscountPriceChanged(errorMsg: String?) {
        // Null or blank text hides the discount label; anything else shows it.
        if (errorMsg.isNullOrBlank()) {
            tvDiscountPrice.visibility = View.GONE
        } else {
            tvDiscountPrice.text = errorMsg
            tvDiscountPrice.visibility = View.VISIBLE
        }
    }

    /**
     * 处理商品列表加载结果
     */
    fun onGoodsResponse(response: Response<*>) {
        // The progress dialog is dismissed whatever the outcome.
        DownloadUtil.dismissProgressDialogAsync()
        if (response.isSuccessful) {
            // A successful response must carry a GoodsListBean, or this unchecked cast throws.
            val goodsBean = response.data() as GoodsListBean
            setGoods(goodsBean)
        } else if (TextUtils.isEmpty(response.message())) {
            ToastUtil.showToast(activity, activity.getString(R.string.server_busy))
            activity.finish()
        } else {
            ToastUtil.showToast(activity, response.message())
            activity.finish()
        }

    }

    /**
     * 显示或关闭加载框
     */
    fun onLoadingChanged(loading: Boolean) {
        // A true value only sets the message on the lazily created dialog.
        if (loading) {
            loadProgress.setMessage(activity.getString(R.string.on_loading))
        } else {
            // Any exception from dismissing is swallowed, so a failed dismissal cannot crash this
            // callback.
            try {
                loadProgress.dismiss()
            } catch (ignored: Exception) {
            }

        }
    }

    /**
     * 支付结果回调，成功时处理后续流程
     */
    fun onPayResult(result: Pair<Boolean, PayBean>) {
        // A false result is ignored here; failures are handled through payFailed in
        // onLoginStateChanged.
        if (result.first) {
            handlePaySuccess(result.second)
        }
    }

    /**
     * 支付失败后检查实名认证并重置状态
     */
    fun onLoginStateChanged(payFailed: Boolean) {
        // Handling is skipped unless the flag is true, and the flag is reset after
        // checkIdentification so the same failure is not handled twice.
        if (payFailed) {
            checkIdentification()
            vipViewModel.resetPayFailed()
        }
    }

    /**
     * 条件满足时发起支付
     */
    fun onPayStartChanged(passed: Boolean) {
        if (passed) {
            startPayment()
        }
    }

    /**
     * 支付渠道列表变化
     */
    fun onGoodsListChanged(channels: List<PaymentChannel>) {
        updatePaymentChannels(channels)
    }

    /**
     * 用户选择商品
     */
    fun onGoodsItemClick(bean: GoodsBean?) {
        vipViewModel.selectedGoods = bean
        updatePriceText()
        if (bean != null) trackButtonClick(/* buttonName = */ bean.title, /* buttonFunction = */ "选择会员套餐")
    }

    /**
     * 支付方式切换
     */
    fun onPaymentTypeChanged(checkedId: Int) {
        // With no button checked (id -1, for example after the group is cleared) the ViewModel
        // gets channel 0.
        when (checkedId) {
            R.id.rb_wechat_pay -> {
                vipViewModel.selectPaymentChannel(2)
            }
            R.id.rb_alipay -> {
                vipViewModel.selectPaymentChannel(1)
            }
            else -> {
                vipViewModel.selectPaymentChannel(0)
            }
        }
    }

    /**
     * 用户点击线路服务协议
     */
    fun onProtocolClick(view: View) {
        CommonWebActivity.startWithSource(activity, 8)
        trackButtonClick(/* buttonName = */ "线路服务协议", /* buttonFunction = */ "跳转线路服务协议页面")
    }

    /**
     * 已登录时跳转个人信息页，否则跳转登录页
     */
    fun jumpToLoginOrProfile() {
        // The same button leads to the profile editor when logged in and to the login flow
        // otherwise, each with its own click report.
        if (UserManager.isLoggedIn(activity)) {
            UserInfoEditActivity.launch(activity)
            trackButtonClick(/* buttonName = */ "用户昵称", /* buttonFunction = */ "跳转个人信息页面")
        } else {
            GameEventReporter.getInstance(activity).reportEvent5000()
            AccountUtil.initLoginCallbacks(activity)
            trackButtonClick(/* buttonName = */ "登录/注册", /* buttonFunction = */ "跳转登录页")
        }
    }

    /**
     * 刷新购买按钮上的总价
     */
    @SuppressLint("SetTextI18n")
    fun updatePriceText() {
        val totalPrice = vipViewModel.calculateTotalPrice()
        // A total of zero or less shows only the buy label; for example 30.0 shows the buy label
        // followed by the formatted total.
        if (totalPrice > 0f) {
            val priceStr = TextFormatter.formatNumber(totalPrice)
            openVipButton.text = context.getString(R.string.buy) +
                context.getString(R.string.open_vip_total_price, priceStr)
        } else {
            openVipButton.text = context.getString(R.string.buy)
        }
    }

    /**
     * 需要时展示会员购买后的引导弹窗
     *
     * @return true 表示已展示弹窗
     */
    fun checkVipBought(): Boolean {
        // Returns true only when the "vipbought" entry is visible and its dialog was shown, and
        // handlePaySuccess uses that to skip the generic success dialog.
        val siyuEntryManager = SiYuEntryManager.getOrCreate(activity)
        val showVipBought = siyuEntryManager.isEntryVisible("vipbought")
        if (showVipBought) {
            showVipDrawWxDialog(activity)
            return true
        }
        return false
    }

    /**
     * 上报按钮点击事件（page_type/button_name/button_function）
     *
     * @param buttonName     按钮名称
     * @param buttonFunction 按钮功能
     */
    fun trackButtonClick(buttonName: String, buttonFunction: String) {
        val pageName = BiReporter.getCurrentPage()
        val params = HashMap<String, String>()
        // button_name is prefixed with the current page, so page P and button X give "P_X".
        params["page_type"] = pageName
        params["button_name"] = pageName + "_" + buttonName
        params["button_function"] = buttonFunction
        BiReporter.reportClickEvent(params)
    }

    /**
     * 购买成功后按条件展示实名认证引导弹窗
     *
     * @return true 表示已展示弹窗
     */
    fun checkIdentification(): Boolean {
        // Nothing happens unless a purchase has succeeded first; showing the dialog clears
        // purchaseSuccess, so it appears at most once per success.
        if (vipViewModel.purchaseSuccess) {
            val siyuEntryManager = SiYuEntryManager.getOrCreate(activity)

            val showIdentification = siyuEntryManager.isEntryVisible("identification")
            if (showIdentification) {
                // The entry must be visible and the user eligible for the WeCom group; if either
                // fails the flag stays set and false is returned.
                if (SiYuHelper.isEligibleForWeComGroup(activity)) {
                    showRealNameVipDialog(activity)
                    vipViewModel.purchaseSuccess = false
                    return true
                }
            }
        }
        return false
    }

}
