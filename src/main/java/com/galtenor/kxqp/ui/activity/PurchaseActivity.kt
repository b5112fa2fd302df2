/*
 * Shows a purchase screen for two paid line tiers, high-speed and exclusive, each sold monthly or
 * yearly. onCreate binds the views, gets the PurchaseViewModel and PayHelper, registers LiveData
 * observers and then requests the goods list. The response fills the four price buttons and
 * preselects the yearly high-speed option. The view model holds the shared state: the loaded list,
 * the four chosen GoodsBean entries, and the selected tier and price indices, which selectGoods
 * and selectGoodsPrice read to skip repeated work. Tapping the open button hands off to the view
 * model, whose confirm-order flag drives startPayment and whose pay-success flag drives
 * showPaySuccess.
 */
package com.galtenor.kxqp.ui.activity

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.mibelor.na.R
import wx.assistant.SiYuEntryManager
import com.galtenor.kxqp.gs.util.showVipDrawWxDialog
import com.galtenor.kxqp.pay.PayHelper
import com.galtenor.kxqp.pay.bean.GoodsBean
import com.galtenor.kxqp.pay.bean.GoodsListBean
import com.galtenor.kxqp.pay.bean.PayBean
import com.galtenor.kxqp.statistics.BiAction
import com.galtenor.kxqp.ui.BaseActivity
import com.galtenor.kxqp.ui.dialog.ConfirmOrderDialog
import app.dialog.SingleButtonDialog
import com.galtenor.kxqp.ui.repository.Response
import com.galtenor.kxqp.ui.viewmodel.PurchaseViewModel
import com.galtenor.kxqp.ui.vip.VipManager
import vip.VipInfo
import com.galtenor.kxqp.util.LogUtil
import com.galtenor.kxqp.util.ToastUtil
import com.galtenor.user.account.util.FormatUtil
import java.util.HashMap

/**
 * 购买界面
 */
class PurchaseActivity : BaseActivity(), View.OnClickListener {
    /**
     * Created in initViewModel; it owns the selection indices and goods beans that every selection
     * and payment method here reads and writes.
     */
    private lateinit var purchaseViewModel: PurchaseViewModel
    /**
     * Built with this activity, handed to the view model, and released in onDestroy.
     */
    private lateinit var payHelper: PayHelper
    /**
     * Supplies the VIP state LiveData, the tier checks and the remaining-day counts used to draw
     * the current-line banner and the expiry labels.
     */
    private lateinit var vipManager: VipManager

    /**
     * Banner showing the line the user has now; the VIP state observer restyles it.
     */
    private lateinit var gameLineLayout: LinearLayout
    private lateinit var yourGameLineIcon: ImageView
    private lateinit var youAreUsingText: TextView
    private lateinit var yourGameLineText: TextView

    /**
     * High-speed tier card; selectGoods changes its border and title colours, and selectGoodsPrice
     * changes its price buttons and icon.
     */
    private lateinit var highSpeedLineLayout: ConstraintLayout
    private lateinit var overseasHighSpeedLineText: TextView
    private lateinit var highSpeedLineExpireText: TextView
    private lateinit var highSpeedLineIcon: ImageView
    private lateinit var highSpeedExplainText: TextView
    private lateinit var highSpeedMonthlyPriceText: TextView
    private lateinit var highSpeedYearlyPriceText: TextView
    /**
     * Shown or hidden from the selected high-speed bean's tag in selectGoodsPriceDetails.
     */
    private lateinit var highSpeedHuasuanIcon: ImageView

    /**
     * Exclusive tier card, styled the same way as the high-speed card but in orange.
     */
    private lateinit var exclusiveLineLayout: ConstraintLayout
    private lateinit var overseasExclusiveLineText: TextView
    private lateinit var exclusiveLineExpireText: TextView
    private lateinit var exclusiveLineIcon: ImageView
    private lateinit var exclusiveExplainText: TextView
    private lateinit var exclusiveMonthlyPriceText: TextView
    private lateinit var exclusiveYearlyPriceText: TextView
    private lateinit var exclusiveHuasuanIcon: ImageView

    /**
     * Open button; its text carries the full price of the selected bean, and tapping it starts the
     * order flow.
     */
    private lateinit var openVipText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase)

        // Order matters: views must be bound before observers are added, because a LiveData
        // observer can fire as soon as it is registered and every observer writes to these views.
        // The view model must exist before observeData, and the request goes out last.
        initViews()
        initViewModel()
        observeData()
        loadGoods()

        reportPageEnter()
    }

    /**
     * Reports one page-view event through BiAction with both page fields empty.
     */
    private fun reportPageEnter() {
        val map = HashMap<String, String>()
        map["current_page"] = ""
        map["page_function_name"] = ""
        BiAction.reportPageView(map)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only the first, so the current page is set again after
        // returning from another screen.
        BiAction.setCurrentPage("")
    }

    /**
     * 初始化视图
     */
    private fun initViews() {
        gameLineLayout = findViewById(R.id.ll_game_line)
        yourGameLineIcon = findViewById(R.id.iv_your_game_line)
        youAreUsingText = findViewById(R.id.tv_you_are_using)
        yourGameLineText = findViewById(R.id.tv_your_game_line)

        highSpeedLineLayout = findViewById(R.id.cl_high_speed_line)
        overseasHighSpeedLineText = findViewById(R.id.tv_overseas_high_speed_line)
        highSpeedLineExpireText = findViewById(R.id.tv_high_speed_line_expire)
        highSpeedLineIcon = findViewById(R.id.iv_high_speed_line)
        highSpeedExplainText = findViewById(R.id.tv_high_speed_explain)
        // Lets the description scroll inside its fixed box; the same view also takes clicks that
        // select its tier.
        highSpeedExplainText.movementMethod = ScrollingMovementMethod.getInstance()
        highSpeedMonthlyPriceText = findViewById(R.id.tv_high_speed_monthly_price)
        highSpeedYearlyPriceText = findViewById(R.id.tv_high_speed_yearly_price)
        highSpeedHuasuanIcon = findViewById(R.id.iv_high_speed_huasuan)

        exclusiveLineLayout = findViewById(R.id.cl_exclusive_line)
        overseasExclusiveLineText = findViewById(R.id.tv_overseas_exclusive_line)
        exclusiveLineExpireText = findViewById(R.id.tv_exclusive_line_expire)
        exclusiveLineIcon = findViewById(R.id.iv_exclusive_line)
        exclusiveExplainText = findViewById(R.id.tv_exclusive_explain)
        exclusiveExplainText.movementMethod = ScrollingMovementMethod.getInstance()
        exclusiveMonthlyPriceText = findViewById(R.id.tv_exclusive_monthly_price)
        exclusiveYearlyPriceText = findViewById(R.id.tv_exclusive_yearly_price)
        exclusiveHuasuanIcon = findViewById(R.id.iv_exclusive_huasuan)

        openVipText = findViewById(R.id.tv_open_vip)

        // Every clickable view routes to onClick, which tells them apart by id.
        val ibBack: ImageView = findViewById(R.id.ib_back)
        ibBack.setOnClickListener(this)
        highSpeedLineLayout.setOnClickListener(this)
        highSpeedExplainText.setOnClickListener(this)
        highSpeedMonthlyPriceText.setOnClickListener(this)
        highSpeedYearlyPriceText.setOnClickListener(this)
        exclusiveLineLayout.setOnClickListener(this)
        exclusiveExplainText.setOnClickListener(this)
        exclusiveMonthlyPriceText.setOnClickListener(this)
        exclusiveYearlyPriceText.setOnClickListener(this)
        openVipText.setOnClickListener(this)
    }

    /**
     * 初始化ViewModel
     */
    private fun initViewModel() {
        // The view model comes from ViewModelProvider, so it outlives configuration changes.
        // PayHelper is rebuilt with each activity and passed in again.
        purchaseViewModel = ViewModelProvider(this)[PurchaseViewModel::class.java]
        payHelper = PayHelper(this)
        purchaseViewModel.setPayHelper(payHelper)
        vipManager = VipManager.getInstance(this)
    }

    /**
     * 观察数据变化
     */
    private fun observeData() {
        // Result of requestGoods. On success the list fills the screen. On failure the response
        // message is toasted, or a generic busy text when that message is empty, and the screen
        // closes, so a failed load never leaves a half-filled page.
        purchaseViewModel.goodsResponse.observe(this, object : Observer<Response<GoodsListBean>> {
            override fun onChanged(result: Response<GoodsListBean>) {
                // 显示加载结果
                hideProgressDialog()
                if (result.isSuccessful) {
                    // 加载成功
                    bindGoodsList(result.data())
                } else {
                    // 加载失败
                    if (!TextUtils.isEmpty(result.message())) {
                        ToastUtil.showToast(mContext, result.message())
                    } else {
                        ToastUtil.showToast(mContext, getString(R.string.server_busy))
                    }
                    finish()
                }
            }
        })
        // Lets the view model show or hide the loading dialog for its own work.
        purchaseViewModel.isProgressDialogShow
            .observe(this, object : Observer<Boolean> {
                override fun onChanged(it: Boolean) {
                    // 显示加载中
                    if (it) {
                        showProgressDialog(getString(R.string.on_loading))
                    } else {
                        hideProgressDialog()
                    }
                }
            })
        // Only a true value acts; startPayment calls setConfirmOrderDialogShowed once the dialog
        // is up.
        purchaseViewModel.isConfirmOrderDialogShow.observe(this, object : Observer<Boolean> {
            override fun onChanged(it: Boolean) {
                if (it) {
                    startPayment()
                }
            }
        })
        // Only a true value acts; showPaySuccess reports back through
        // setPaySuccessMsgDialogShowed.
        purchaseViewModel.isPaySuccessMsgDialogShow.observe(this, object : Observer<Boolean> {
            override fun onChanged(it: Boolean) {
                if (it) {
                    // 支付成功
                    showPaySuccess()
                }
            }
        })
        // Redraws on every VIP state change. The banner picks one tier, checking exclusive before
        // high-speed, but the expiry labels are handled separately. A user with both tiers
        // therefore gets the exclusive banner and both expiry labels.
        vipManager.getVipStateLiveData().observe(this, object : Observer<VipInfo> {
            override fun onChanged(vipState: VipInfo) {
                if (vipManager.isExclusive()) {
                    // 专属线路用户
                    gameLineLayout.setBackgroundResource(R.drawable.goods_purple_bg)
                    yourGameLineIcon.visibility = View.VISIBLE
                    yourGameLineIcon.setImageResource(R.drawable.ic_vip_diamond)
                    youAreUsingText.setTextColor(resources.getColor(R.color.color_goods_text_purple))
                    yourGameLineText.setTextColor(resources.getColor(R.color.color_goods_text_purple))
                    yourGameLineText.setText(R.string.overseas_exclusive_line)
                } else if (vipManager.isHighSpeed()) {
                    // 高速线路用户
                    gameLineLayout.setBackgroundResource(R.drawable.goods_light_blue_bg)
                    yourGameLineIcon.visibility = View.VISIBLE
                    yourGameLineIcon.setImageResource(R.drawable.ic_vip_lightning)
                    youAreUsingText.setTextColor(resources.getColor(R.color.cor_4b76fb))
                    yourGameLineText.setTextColor(resources.getColor(R.color.cor_4b76fb))
                    yourGameLineText.setText(R.string.overseas_high_speed_line)
                } else {
                    // 普通线路用户
                    gameLineLayout.setBackgroundResource(R.drawable.goods_price_grey_bg)
                    yourGameLineIcon.visibility = View.GONE
                    youAreUsingText.setTextColor(resources.getColor(R.color.black_333333))
                    yourGameLineText.setTextColor(resources.getColor(R.color.black_333333))
                    yourGameLineText.setText(R.string.overseas_normal_line)
                }
                // 默认隐藏过期时间
                highSpeedLineExpireText.visibility = View.INVISIBLE
                exclusiveLineExpireText.visibility = View.INVISIBLE
                // Each label starts invisible and becomes visible only for a tier the user holds.
                // INVISIBLE rather than GONE keeps the label's space, so the card layout does not
                // shift.
                if (vipManager.isExclusive()) {
                    // 专属线路用户显示过期时间
                    exclusiveLineExpireText.visibility = View.VISIBLE
                    val day = vipManager.getExclusiveRemainDays()
                    val msg =
                        String.format(getString(R.string.days_left_to_expire), day)
                    exclusiveLineExpireText.text = msg
                }
                if (vipManager.isHighSpeed()) {
                    // 高速线路用户显示过期时间
                    highSpeedLineExpireText.visibility = View.VISIBLE
                    val day2 = vipManager.getHighSpeedRemainDays()
                    val msg2 =
                        String.format(getString(R.string.days_left_to_expire), day2)
                    highSpeedLineExpireText.text = msg2
                }
            }
        })
    }

    /**
     * 加载商品
     */
    private fun loadGoods() {
        // Shown here and hidden by the goodsResponse observer on both success and failure.
        showProgressDialog(getString(R.string.on_loading))
        purchaseViewModel.requestGoods(this)
    }

    /**
     * 绑定商品列表
     */
    private fun bindGoodsList(goodsListBean: GoodsListBean) {
        // The list is stored in the view model before the check, and the beans below are read back
        // from there, so later selection and payment code sees the same objects.
        purchaseViewModel.mGoodsListBean = goodsListBean
        if (!purchaseViewModel.isGoodsListBeanInitialised()) {
            ToastUtil.showToast(mContext, getString(R.string.server_busy))
            finish()
            return
        }
        // 显示商品金额
        // 高速线路
        for (goodsBean in purchaseViewModel.mGoodsListBean.vip) {
            if ("month" == goodsBean.unit) {
                // 显示月付
                purchaseViewModel.mHighSpeedMonthlyGoodsBean = goodsBean
                // Both buttons show the per-month price. For a yearly bean with monthprice 15 and
                // price 180, the yearly button is built from 15 plus the per-month suffix, while
                // the open button later shows 180 taken from price.
                val price =
                    FormatUtil.getPriceStr(purchaseViewModel.mHighSpeedMonthlyGoodsBean.monthprice) +
                            getString(R.string.yuan_per_month)
                highSpeedMonthlyPriceText.text = price
            } else if ("year" == goodsBean.unit) {
                // 显示年付
                purchaseViewModel.mHighSpeedYearlyGoodsBean = goodsBean
                val price =
                    FormatUtil.getPriceStr(purchaseViewModel.mHighSpeedYearlyGoodsBean.monthprice) +
                            getString(R.string.yuan_per_month)
                highSpeedYearlyPriceText.text = price

                // The card title and description come from the yearly bean, which matches the
                // yearly option preselected at the end.
                overseasHighSpeedLineText.text = purchaseViewModel.mHighSpeedYearlyGoodsBean.cate_name
                highSpeedExplainText.text = purchaseViewModel.mHighSpeedYearlyGoodsBean.desc
            }
        }
        // 专属线路
        for (goodsBean in purchaseViewModel.mGoodsListBean.exclusiveProxy) {
            if ("month" == goodsBean.unit) {
                // 显示月付
                purchaseViewModel.mExclusiveMonthlyGoodsBean = goodsBean
                val price =
                    FormatUtil.getPriceStr(purchaseViewModel.mExclusiveMonthlyGoodsBean.monthprice) +
                            getString(R.string.yuan_per_month)
                exclusiveMonthlyPriceText.text = price
            } else if ("year" == goodsBean.unit) {
                // 显示年付
                purchaseViewModel.mExclusiveYearlyGoodsBean = goodsBean
                val price =
                    FormatUtil.getPriceStr(purchaseViewModel.mExclusiveYearlyGoodsBean.monthprice) +
                            getString(R.string.yuan_per_month)
                exclusiveYearlyPriceText.text = price

                overseasExclusiveLineText.text = purchaseViewModel.mExclusiveYearlyGoodsBean.cate_name
                exclusiveExplainText.text = purchaseViewModel.mExclusiveYearlyGoodsBean.desc
            }
        }
        // 默认选中高速线路年付
        selectGoodsPrice(2)
    }

    /**
     * 按钮点击
     */
    override fun onClick(v: View?) {
        // A null view or an unknown id does nothing.
        when (v?.id) {
            R.id.ib_back -> finish()
            // Tapping the card or its text switches to the yearly high-speed option only when the
            // other tier is selected. When high-speed is already the tier, the current choice
            // stays: with tier 1 and price 1 selected, a card tap keeps monthly.
            R.id.cl_high_speed_line, R.id.tv_high_speed_explain -> {
                // 1: 高速线路
                if (purchaseViewModel.mSelectedGoodsIndex != 1) {
                    // 选择高速线路默认年付
                    selectGoodsPrice(2)
                }
            }

            R.id.tv_high_speed_monthly_price -> {
                selectGoodsPrice(1)
                // Price-button click events are sent with an empty name and function.
                trackButtonClick("", "")
            }

            R.id.tv_high_speed_yearly_price -> {
                selectGoodsPrice(2)
                trackButtonClick("", "")
            }

            // Mirror of the high-speed card: only a switch from the other tier selects the yearly
            // exclusive option (4).
            R.id.cl_exclusive_line, R.id.tv_exclusive_explain -> {
                // 2: 专属线路
                if (purchaseViewModel.mSelectedGoodsIndex != 2) {
                    // 选择专属线路默认年付
                    selectGoodsPrice(4)
                }
            }

            R.id.tv_exclusive_monthly_price -> {
                selectGoodsPrice(3)
                trackButtonClick("", "")
            }

            R.id.tv_exclusive_yearly_price -> {
                selectGoodsPrice(4)
                trackButtonClick("", "")
            }

            R.id.tv_open_vip -> {
                trackButtonClick("", "去选择支付方式")
                // The view model takes over from here; the order dialog opens only when it sets
                // the confirm-order flag.
                purchaseViewModel.onOpenVipClick(this)
            }
        }
    }

    /**
     * 选中商品：1 高速线路，2 专属线路
     */
    private fun selectGoods(goodsType: Int) {
        // A repeated selection is skipped, so the styles are not reapplied. A type other than 1 or
        // 2 changes no view but is still stored as the selected index.
        if (purchaseViewModel.mSelectedGoodsIndex == goodsType) {
            return
        }
        if (goodsType == 1) {
            highSpeedLineLayout.setBackgroundResource(R.drawable.goods_blue_stroke_bg)
            overseasHighSpeedLineText.setTextColor(resources.getColor(R.color.cor_4b76fb))
            highSpeedLineExpireText.setTextColor(resources.getColor(R.color.cor_4b76fb))

            exclusiveLineLayout.setBackgroundResource(R.drawable.goods_default_bg)
            overseasExclusiveLineText.setTextColor(Color.BLACK)
            exclusiveLineExpireText.setTextColor(resources.getColor(R.color.black_333333))
        } else if (goodsType == 2) {
            exclusiveLineLayout.setBackgroundResource(R.drawable.goods_orange_stroke_bg)
            overseasExclusiveLineText.setTextColor(resources.getColor(R.color.color_goods_orange))
            exclusiveLineExpireText.setTextColor(resources.getColor(R.color.color_goods_orange))

            highSpeedLineLayout.setBackgroundResource(R.drawable.goods_default_bg)
            overseasHighSpeedLineText.setTextColor(Color.BLACK)
            highSpeedLineExpireText.setTextColor(resources.getColor(R.color.black_333333))
        }

        // Stored in the view model, where the card click handlers in onClick read it.
        purchaseViewModel.mSelectedGoodsIndex = goodsType
        LogUtil.d(TAG, "selectGoods: " + purchaseViewModel.mSelectedGoodsIndex)
    }

    /**
     * 选中商品价格：1 高速月付，2 高速年付，3 专属月付，4 专属年付
     */
    private fun selectGoodsPrice(priceType: Int) {
        // Skips a price that is already chosen. Each branch first sets the tier, then restyles all
        // four price buttons so only one is highlighted, then updates that tier's icon and, if the
        // bean was loaded, the details and the open-button amount. An unknown type changes no view
        // but is still stored.
        if (purchaseViewModel.mSelectedGoodsPriceIndex == priceType) {
            return
        }
        when (priceType) {
            1 -> {
                selectGoods(1)
                highSpeedMonthlyPriceText.setBackgroundResource(R.drawable.apply_accelerate_btn_bg)
                highSpeedMonthlyPriceText.setTextColor(resources.getColor(R.color.text_color_white))
                highSpeedYearlyPriceText.setBackgroundResource(R.color.transparent)
                highSpeedYearlyPriceText.setTextColor(resources.getColor(R.color.black_333333))
                exclusiveMonthlyPriceText.setBackgroundResource(R.color.transparent)
                exclusiveMonthlyPriceText.setTextColor(resources.getColor(R.color.black_333333))
                // In every branch, the yearly button of the tier that is not selected gets a white
                // background rather than a transparent one.
                exclusiveYearlyPriceText.setBackgroundResource(R.drawable.goods_price_white_bg)
                exclusiveYearlyPriceText.setTextColor(resources.getColor(R.color.black_333333))

                // Only the selected tier's icon changes; the other tier's icon keeps whatever it
                // showed last.
                highSpeedLineIcon.setImageResource(R.drawable.ic_vip_monthly)

                // Details are applied only when the month bean was found in the response.
                // Otherwise the open button keeps the amount from the previous selection.
                if (purchaseViewModel.isHighSpeedMonthlyGoodsBeanInitialised()) {
                    selectGoodsPriceDetails(
                        purchaseViewModel.mHighSpeedMonthlyGoodsBean.price,
                        purchaseViewModel.mHighSpeedMonthlyGoodsBean.cate_name,
                        purchaseViewModel.mHighSpeedMonthlyGoodsBean.desc,
                        purchaseViewModel.mHighSpeedMonthlyGoodsBean.tag
                    )
                }
            }

            2 -> {
                selectGoods(1)
                highSpeedMonthlyPriceText.setBackgroundResource(R.color.transparent)
                highSpeedMonthlyPriceText.setTextColor(resources.getColor(R.color.black_333333))
                highSpeedYearlyPriceText.setBackgroundResource(R.drawable.apply_accelerate_btn_bg)
                highSpeedYearlyPriceText.setTextColor(resources.getColor(R.color.text_color_white))
                exclusiveMonthlyPriceText.setBackgroundResource(R.color.transparent)
                exclusiveMonthlyPriceText.setTextColor(resources.getColor(R.color.black_333333))
                exclusiveYearlyPriceText.setBackgroundResource(R.drawable.goods_price_white_bg)
                exclusiveYearlyPriceText.setTextColor(resources.getColor(R.color.black_333333))

                highSpeedLineIcon.setImageResource(R.drawable.ic_vip_yearly)

                if (purchaseViewModel.isHighSpeedYearlyGoodsBeanInitialised()) {
                    selectGoodsPriceDetails(
                        purchaseViewModel.mHighSpeedYearlyGoodsBean.price,
                        purchaseViewModel.mHighSpeedYearlyGoodsBean.cate_name,
                        purchaseViewModel.mHighSpeedYearlyGoodsBean.desc,
                        purchaseViewModel.mHighSpeedYearlyGoodsBean.tag
                    )
                }
            }

            3 -> {
                selectGoods(2)
                highSpeedMonthlyPriceText.setBackgroundResource(R.color.transparent)
                highSpeedMonthlyPriceText.setTextColor(resources.getColor(R.color.black_333333))
                highSpeedYearlyPriceText.setBackgroundResource(R.drawable.goods_price_white_bg)
                highSpeedYearlyPriceText.setTextColor(resources.getColor(R.color.black_333333))
                exclusiveMonthlyPriceText.setBackgroundResource(R.drawable.goods_price_orange_bg)
                exclusiveMonthlyPriceText.setTextColor(resources.getColor(R.color.text_color_white))
                exclusiveYearlyPriceText.setBackgroundResource(R.color.transparent)
                exclusiveYearlyPriceText.setTextColor(resources.getColor(R.color.black_333333))

                exclusiveLineIcon.setImageResource(R.drawable.ic_exclusive_monthly)

                if (purchaseViewModel.isExclusiveMonthlyGoodsBeanInitialised()) {
                    exclusiveSelectDetails(
                        purchaseViewModel.mExclusiveMonthlyGoodsBean.price,
                        purchaseViewModel.mExclusiveMonthlyGoodsBean.cate_name,
                        purchaseViewModel.mExclusiveMonthlyGoodsBean.desc,
                        purchaseViewModel.mExclusiveMonthlyGoodsBean.tag
                    )
                }
            }

            4 -> {
                selectGoods(2)
                highSpeedMonthlyPriceText.setBackgroundResource(R.color.transparent)
                highSpeedMonthlyPriceText.setTextColor(resources.getColor(R.color.black_333333))
                highSpeedYearlyPriceText.setBackgroundResource(R.drawable.goods_price_white_bg)
                highSpeedYearlyPriceText.setTextColor(resources.getColor(R.color.black_333333))
                exclusiveMonthlyPriceText.setBackgroundResource(R.color.transparent)
                exclusiveMonthlyPriceText.setTextColor(resources.getColor(R.color.black_333333))
                exclusiveYearlyPriceText.setBackgroundResource(R.drawable.goods_price_orange_bg)
                exclusiveYearlyPriceText.setTextColor(resources.getColor(R.color.text_color_white))

                exclusiveLineIcon.setImageResource(R.drawable.ic_exclusive_yearly)

                if (purchaseViewModel.isExclusiveYearlyGoodsBeanInitialised()) {
                    exclusiveSelectDetails(
                        purchaseViewModel.mExclusiveYearlyGoodsBean.price,
                        purchaseViewModel.mExclusiveYearlyGoodsBean.cate_name,
                        purchaseViewModel.mExclusiveYearlyGoodsBean.desc,
                        purchaseViewModel.mExclusiveYearlyGoodsBean.tag
                    )
                }
            }
        }

        // Stored only after the views are updated; the early return above compares against this
        // value.
        purchaseViewModel.mSelectedGoodsPriceIndex = priceType
        LogUtil.d(TAG, "selectGoodsPrice: " + purchaseViewModel.mSelectedGoodsPriceIndex)
    }

    /**
     * 选择高速线路选项后更新界面
     */
    private fun selectGoodsPriceDetails(
        price: Float,
        cateName: String?,
        desc: String?,
        tag: String?
    ) {
        // The open button shows the full price, not the per-month figure on the price buttons.
        showOpenVipAmount(price)
        overseasHighSpeedLineText.text = cateName
        highSpeedExplainText.text = desc
        // The icon appears only when tag equals the empty string; a null tag or any other text
        // hides it.
        if ("" == tag) {
            highSpeedHuasuanIcon.visibility = View.VISIBLE
        } else {
            highSpeedHuasuanIcon.visibility = View.GONE
        }
    }

    /**
     * 选择专属线路选项后更新界面
     */
    private fun exclusiveSelectDetails(
        price: Float,
        cateName: String?,
        desc: String?,
        tag: String?
    ) {
        // Same as selectGoodsPriceDetails, but for the exclusive card's title, description and tag
        // icon.
        showOpenVipAmount(price)
        overseasExclusiveLineText.text = cateName
        exclusiveExplainText.text = desc

        if ("" == tag) {
            exclusiveHuasuanIcon.visibility = View.VISIBLE
        } else {
            exclusiveHuasuanIcon.visibility = View.GONE
        }
    }

    /**
     * 显示开通金额
     */
    private fun showOpenVipAmount(price: Float) {
        // getPriceStr formats the amount, which is then inserted into the open_vip_with_amount
        // template.
        val price2 = FormatUtil.getPriceStr(price)
        val msg = String.format(getString(R.string.open_vip_with_amount), price2)
        openVipText.text = msg
    }

    /**
     * 开始支付
     */
    private fun startPayment() {
        // Order name and price are read from the view model's current selection.
        val plk = PayBean()
        // 设置订单名称
        plk.orderName = purchaseViewModel.getOrderName(this)
        // 设置支付金额
        plk.orderPrice = purchaseViewModel.getOrderPrice()
        // Exclusive orders need a region list for the confirm dialog to choose from. With none, a
        // toast is shown and the method returns before the dialog opens and before
        // setConfirmOrderDialogShowed runs.
        if (purchaseViewModel.isNeedToShowExclusiveLines()) {
            // 专属线路支付必须选择专属线路区域
            // 检查专属线路是否为空
            if (purchaseViewModel.mGoodsListBean.exclusiveRegions.isNullOrEmpty()) {
                // 专属线路区域列表为空提示无法继续购买
                val lineName = getString(R.string.exclusive_line)
                val tips = String.format(getString(R.string.goods_cannot_buy), lineName)
                ToastUtil.showToast(this, tips)
                return
            }
            // toMutableList gives the PayBean its own list, so changes to it do not reach the
            // goods list.
            plk.exclusiveLineList = purchaseViewModel.mGoodsListBean.exclusiveRegions.toMutableList()
        }

        val confirmOrderDialog = ConfirmOrderDialog(
            supportFragmentManager, plk
        )
        // The first callback argument is unused. The chosen region index and pay type are written
        // into the same PayBean before the view model starts payment.
        confirmOrderDialog.setOnConfirm { _, lineIndex, payType ->
            System.out.println("" + lineIndex + payType)
            plk.exclusiveLineIndex = lineIndex
            plk.payType = payType
            purchaseViewModel.startPayNow(this@PurchaseActivity, plk)
        }
        confirmOrderDialog.show()
        // Tells the view model the dialog is up. LiveData hands its latest value to an observer
        // that becomes active again, so a flag left true could reopen the dialog on resume.
        purchaseViewModel.setConfirmOrderDialogShowed()
    }

    /**
     * 支付成功处理
     */
    private fun showPaySuccess() {
        // RESULT_OK tells the calling screen that a purchase went through; it is set before either
        // dialog is shown.
        setResult(RESULT_OK)
        purchaseViewModel.setPaySuccessMsgDialogShowed()
        // When the entry is visible for this key, showVipDrawWxDialog replaces the success dialog
        // and this screen stays open. Otherwise the success dialog closes the screen on confirm.
        if (SiYuEntryManager.getOrCreate(this).isEntryVisible("vipbought")) {
            showVipDrawWxDialog(this)
        } else {
            val paySuccessDialog = SingleButtonDialog(
                supportFragmentManager
            )
            paySuccessDialog.setTitle(getString(R.string.open_vip_success))
            // The name comes from the bean that was selected at payment time.
            val name = purchaseViewModel.getSelectGoodsBean().cate_name
            paySuccessDialog
                .setContent(
                    String.format(
                        getString(R.string.goods_pay_success_msg),
                        name
                    )
                )
            paySuccessDialog.setOnConfirmListener {
                val map = HashMap<String, String>()
                map["dialog_name"] = "线路升级页_线路开通成功弹窗"
                map["page_type"] = ""
                map["button_name"] = ""
                map["button_function"] = ""
                BiAction.reportClickEvent(map)
                finish()
            }
            paySuccessDialog.showDialog()
            // Exposure is reported right after the dialog is shown, under the same dialog name
            // used for its click event.
            reportPageExposure("线路升级页_线路开通成功弹窗")
        }
    }

    /**
     * Sends a click event with an empty page_type; callers supply the button name and function.
     */
    private fun trackButtonClick(buttonName: String, buttonFun: String) {
        val map = HashMap<String, String>()
        map["page_type"] = ""
        map["button_name"] = buttonName
        map["button_function"] = buttonFun
        BiAction.reportClickEvent(map)
    }

    /**
     * Sends a dialog-show event with an empty dialog_type.
     */
    private fun reportPageExposure(dialogName: String) {
        val map = HashMap<String, String>()
        map["dialog_type"] = ""
        map["dialog_name"] = dialogName
        BiAction.reportDialogShow(map)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the helper created in initViewModel; each onCreate makes a new one.
        payHelper.onDestroy()
    }

    companion object {
        private const val TAG = "PurchaseActivity"
    }
}
