/*
 * Runs a purchase screen: it loads a goods list on an IO thread, puts the order flow behind an
 * anti-addiction check, and passes the chosen goods to a payment helper for Alipay or WeChat. The
 * UI observes the four LiveData fields and calls the matching set...Showed method to clear a
 * dialog flag once it has shown the dialog. The selection is held as two integer indices, which
 * getOrderName, getOrderPrice and getSelectGoodsBean map onto the four lateinit goods beans, so
 * those beans must be assigned first. setPayHelper must run before startPayNow, because it
 * installs the inner handler whose callbacks close the progress dialog and report each payment
 * stage.
 */
package com.galtenor.kxqp.ui.viewmodel

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.mibelor.na.R
import com.galtenor.kxqp.antiaddiction.AntiAddictionManager
import com.galtenor.kxqp.pay.PayHelper
import com.galtenor.kxqp.pay.PayProcessHandler
import com.galtenor.kxqp.pay.bean.GoodsBean
import com.galtenor.kxqp.pay.bean.GoodsListBean
import com.galtenor.kxqp.pay.bean.PayBean
import com.galtenor.kxqp.statistics.BiAction
import com.galtenor.kxqp.ui.repository.PurchaseRepository
import com.galtenor.kxqp.ui.repository.Response
import com.galtenor.kxqp.util.ToastUtil
import com.galtenor.kxqp.util.resource.ResourceUtil
import com.galtenor.user.account.util.ThreadPool

class PurchaseViewModel : ViewModel() {
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException, so callers
     * test isGoodsListBeanInitialised first.
     */
    lateinit var mGoodsListBean: GoodsListBean

    private lateinit var mPayHelper: PayHelper
    /**
     * Set to true only when onPayResult gets result code 0; nothing in this class sets it back to
     * false.
     */
    var paidSuccess = false

    /**
     * Filled through postValue from the IO thread in requestGoods, so observers receive it on the
     * main thread.
     */
    val goodsResponse = MutableLiveData<Response<GoodsListBean>>()
    val isProgressDialogShow = MutableLiveData<Boolean>()
    val isConfirmOrderDialogShow = MutableLiveData<Boolean>()
    val isPaySuccessMsgDialogShow = MutableLiveData<Boolean>()

    /**
     * Nothing in this class assigns these four beans, and the is...Initialised checks let callers
     * test them before the price and bean getters read them.
     */
    lateinit var mHighSpeedMonthlyGoodsBean: GoodsBean
    lateinit var mHighSpeedYearlyGoodsBean: GoodsBean
    lateinit var mExclusiveMonthlyGoodsBean: GoodsBean
    lateinit var mExclusiveYearlyGoodsBean: GoodsBean

    fun isGoodsListBeanInitialised(): Boolean {
        return this::mGoodsListBean.isInitialized
    }
    fun isHighSpeedMonthlyGoodsBeanInitialised(): Boolean {
        return this::mHighSpeedMonthlyGoodsBean.isInitialized
    }
    fun isHighSpeedYearlyGoodsBeanInitialised(): Boolean {
        return this::mHighSpeedYearlyGoodsBean.isInitialized
    }
    fun isExclusiveMonthlyGoodsBeanInitialised(): Boolean {
        return this::mExclusiveMonthlyGoodsBean.isInitialized
    }
    fun isExclusiveYearlyGoodsBeanInitialised(): Boolean {
        return this::mExclusiveYearlyGoodsBean.isInitialized
    }

    /**
     * Expected to hold a GOODS_INDEX_* value; any other value, including the default 0, adds no
     * line name in getOrderName.
     */
    var mSelectedGoodsIndex: Int = 0
    /**
     * Expected to hold a GOODS_PRICE_* value from 1 to 4, which picks the bean that is priced and
     * paid; the default 0 falls back to the high-speed monthly bean.
     */
    var mSelectedGoodsPriceIndex: Int = 0

    private var mPurchaseRepository = PurchaseRepository.instance

    fun requestGoods(context: Context) {
        ThreadPool.io {
            val res: Response<GoodsListBean> = mPurchaseRepository.getGoods(context)
            goodsResponse.postValue(res)
        }

    }

    fun setConfirmOrderDialogShowed() {
        isConfirmOrderDialogShow.postValue(false)
    }

    fun onOpenVipClick(activity: Activity) {
        // The progress dialog opens before the asynchronous check, and the callback always closes
        // it but opens the confirm dialog only on success.
        isProgressDialogShow.postValue(true)
        AntiAddictionManager.getInstance(activity).checkAniAddictionInfo(null, activity){ success ->
            isProgressDialogShow.postValue(false)
            if (success) {
                isConfirmOrderDialogShow.postValue(true)
            }
        }
    }

    fun setPaySuccessMsgDialogShowed() {
        isPaySuccessMsgDialogShow.postValue(false)
    }

    fun getOrderName(context: Context) : String {
        // Line name and period are joined with no separator, so index 2 with price index 4 gives
        // the exclusive-line string followed directly by the yearly string.
        var str = ""

        when (mSelectedGoodsIndex) {
            GOODS_INDEX_HIGH_SPEED_LINE -> str += context.getString(R.string.overseas_high_speed_line)
            GOODS_INDEX_EXCLUSIVE_LINE  -> str += context.getString(R.string.overseas_exclusive_line)
        }

        when (mSelectedGoodsPriceIndex) {
            GOODS_PRICE_HIGH_SPEED_LINE_MONTHLY, GOODS_PRICE_EXCLUSIVE_LINE_MONTHLY -> str += context.getString(R.string.monthly_vip)

            GOODS_PRICE_HIGH_SPEED_LINE_YEARLY, GOODS_PRICE_EXCLUSIVE_LINE_YEARLY   -> str += context.getString(R.string.yearly_vip)
        }

        return str
    }

    fun getOrderPrice(): Float {
        // This default covers price indices outside 1 to 4, but it is read on every call, so the
        // high-speed monthly bean must be initialised even when another bean is selected.
        var price = mHighSpeedMonthlyGoodsBean.price
        when (mSelectedGoodsPriceIndex) {
            GOODS_PRICE_HIGH_SPEED_LINE_MONTHLY -> price = mHighSpeedMonthlyGoodsBean.price
            GOODS_PRICE_HIGH_SPEED_LINE_YEARLY  -> price = mHighSpeedYearlyGoodsBean.price
            GOODS_PRICE_EXCLUSIVE_LINE_MONTHLY  -> price = mExclusiveMonthlyGoodsBean.price
            GOODS_PRICE_EXCLUSIVE_LINE_YEARLY   -> price = mExclusiveYearlyGoodsBean.price
        }

        return price
    }

    fun isNeedToShowExclusiveLines(): Boolean {
        return mSelectedGoodsPriceIndex == GOODS_PRICE_EXCLUSIVE_LINE_MONTHLY ||
               mSelectedGoodsPriceIndex == GOODS_PRICE_EXCLUSIVE_LINE_YEARLY
    }

    fun getSelectGoodsBean(): GoodsBean {
        val goodsBean: GoodsBean = when (mSelectedGoodsPriceIndex) {
            GOODS_PRICE_HIGH_SPEED_LINE_MONTHLY -> mHighSpeedMonthlyGoodsBean
            GOODS_PRICE_HIGH_SPEED_LINE_YEARLY  -> mHighSpeedYearlyGoodsBean
            GOODS_PRICE_EXCLUSIVE_LINE_MONTHLY  -> mExclusiveMonthlyGoodsBean
            GOODS_PRICE_EXCLUSIVE_LINE_YEARLY   -> mExclusiveYearlyGoodsBean
            else -> {
                mHighSpeedMonthlyGoodsBean
            }
        }

        return goodsBean
    }

    fun setPayHelper(payHelper: PayHelper) {
        mPayHelper = payHelper
        // Because MyPayHandler is an inner class, its callbacks update this view model's LiveData
        // and paidSuccess.
        mPayHelper.setPayHandler(MyPayHandler())
    }

    fun startPayNow(context: Context, payBean: PayBean) {
        // Any nonzero payState blocks a new payment with a toast and returns before the progress
        // dialog opens.
        if (mPayHelper.payState != 0) {
            ToastUtil.showToast(context, ResourceUtil.getString(context, "goods_pay_in_progress"))
            return
        }
        isProgressDialogShow.postValue(true)

        // The bean is attached before dispatch so that later handler callbacks, and the count in
        // reportBiPurchase, read the current selection.
        payBean.goodsBean = getSelectGoodsBean()
        // A payType other than 1 or 2 starts no payment and leaves the progress dialog showing.
        when (payBean.payType) {
            1 -> mPayHelper.payWithAli(payBean)
            2 -> mPayHelper.payWithWechat(payBean)
        }
    }

    inner class MyPayHandler : PayProcessHandler {
        override fun onCreateOrder(context: Context, payBean: PayBean) {
            // The progress dialog stays open here; onCreateOrderFailed or onPayResult closes it.
            reportBiPurchase("订单生成", payBean,"成功", "")
        }

        override fun onCreateOrderFailed(context: Context, payBean: PayBean, errMsg: String) {
            isProgressDialogShow.postValue(false)
            ToastUtil.showToast(context, errMsg)
            reportBiPurchase( "订单生成", payBean,  "失败", errMsg)
        }

        override fun onStartPay(context: Context, payBean: PayBean) {
            reportBiPurchase( "跳转支付", payBean, "", "")
        }

        // resultCode：0 成功，-2 放弃支付，其他为失败
        override fun onPayResult(context: Context, intent: Intent) {
            // A missing resultCode extra defaults to -1, which falls into the failure branch.
            val resultCode = intent.getIntExtra("resultCode", -1)
            // A missing payBean extra throws NullPointerException through the non-null assertion.
            val payBean = intent.getParcelableExtra<PayBean> ("payBean")!!
            when (resultCode) {
                -2 -> {
                    ToastUtil.showToast(context, ResourceUtil.getString(context, "goods_pay_cancel"))
                    reportBiPurchase("支付成功", payBean, "失败", "用户取消")
                }

                0 -> {
                    paidSuccess = true
                    ToastUtil.showToast(context, ResourceUtil.getString(context, "goods_pay_success"))
                    isPaySuccessMsgDialogShow.postValue(true)
                    reportBiPurchase("支付成功", payBean, "成功", "")
                }

                else -> {
                    ToastUtil.showToast(context, ResourceUtil.getString(context, "goods_pay_fail"))
                    // This branch also needs a resultMsg extra, or the assertion throws.
                    val resultMsg = intent.getStringExtra("resultMsg")!!
                    reportBiPurchase("支付成功", payBean,  "失败", resultMsg)
                }
            }

            // Runs after every branch, so the progress dialog closes whether the payment
            // succeeded, was cancelled or failed.
            isProgressDialogShow.postValue(false)
        }
    }

    private fun reportBiPurchase(currentSituation: String, payBean: PayBean?, isSucceed: String, failureReason: String) {
        // With no PayBean there is nothing to describe, so no report is sent.
        if (payBean == null) return

        val biData = HashMap<String, String>()

        biData["current_situation"] = currentSituation
        biData["commodity_type"] = "线路升级"
        biData["commodity_name"] = payBean.orderName
        // A null goodsBean becomes the text "null", because toString is called on the nullable
        // count.
        biData["account_num"] = payBean.goodsBean?.count.toString()
        biData["payment_method"] = getPayMethodName(payBean.payType)
        biData["account_price"] = payBean.orderPrice.toString()
        biData["is_succeed"] = isSucceed
        biData["failure_reason"] = failureReason
        BiAction.reportPurchase(biData)
    }

    fun getPayMethodName(payType: Int): String {
        // Any unknown payType is labelled the same as type 1.
        return when (payType) {
            1  -> "支付宝"
            2  -> "微信"
            else -> "支付宝"
        }
    }

    /**
     * These are two separate numbering schemes, a line type from 1 to 2 and a price option from 1
     * to 4. Values 1 and 2 appear in both, so the two indices must not be swapped.
     */
    companion object {
        const val GOODS_INDEX_HIGH_SPEED_LINE = 1
        const val GOODS_INDEX_EXCLUSIVE_LINE = 2

        const val GOODS_PRICE_HIGH_SPEED_LINE_MONTHLY = 1
        const val GOODS_PRICE_HIGH_SPEED_LINE_YEARLY = 2

        const val GOODS_PRICE_EXCLUSIVE_LINE_MONTHLY = 3
        const val GOODS_PRICE_EXCLUSIVE_LINE_YEARLY = 4
    }
}
