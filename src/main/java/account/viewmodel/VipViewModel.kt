/*
 * Backs a VIP purchase screen: it loads goods lists and payment channels in the background and
 * publishes them, with loading state, coupon text, discount text and payment outcomes, through
 * LiveData that the UI observes. The UI writes its choices into selectedGoods, ipGood,
 * selectedCoupon and the channel flags, and refreshCouponDesc and calculateTotalPrice reconcile
 * the coupon with the chosen goods to derive the price. pay copies the selections into a PayBean
 * and starts a PaymentRequest, whose callback forwards each stage to the inner PayCallback, which
 * posts results and sends analytics events. Each read of the lateinit goods list goes through
 * hasGoodsList, so goods lookups return empty or -1 until the list is assigned.
 */
package account.viewmodel

import android.app.Activity
import android.app.Application
import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.galtenor.kxqp.antiaddiction.AntiAddictionManager
import app.command.ForbiddenCommand
import app.pay.core.ChargeSource
import app.repository.GoodsRepository
import app.stats3.BiLoader
import app.stats3.BiReporter
import app.util.CouponManager
import app.bisdk.BiSdk
import com.mibelor.na.R
import com.mibelor.payment.PaymentRequest
import com.galtenor.kxqp.antiaddiction.AntiAddictionInfo
import com.galtenor.kxqp.gs.thpool.ThreadPool
import com.galtenor.kxqp.gs.util.reportToastShow
import com.galtenor.kxqp.network.Api
import com.galtenor.kxqp.pay.PaymentChannel
import com.galtenor.kxqp.pay.bean.GoodsBean
import com.galtenor.kxqp.pay.bean.GoodsListBean
import com.galtenor.kxqp.pay.bean.IPGoodBean
import com.galtenor.kxqp.pay.bean.IPGoodListBean
import com.galtenor.kxqp.pay.bean.PayBean
import com.galtenor.kxqp.ui.data.model.Coupon
import com.galtenor.kxqp.ui.fragment.AccelerateFragment
import com.galtenor.kxqp.ui.repository.Response
import com.galtenor.kxqp.ui.vip.VipManager
import com.galtenor.kxqp.util.ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logger.Logger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import vip.PayBeforeDialog
import java.math.BigDecimal
import java.math.RoundingMode

class VipViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Shared repository instance; both fetches below call it from ThreadPool.io threads, so
     * results are delivered with postValue rather than setValue.
     */
    private val mVipRepository = GoodsRepository.getInstance()
    val goodsListResult = MutableLiveData<Response<GoodsListBean>>()
    val ipGoodsListResult = MutableLiveData<Response<IPGoodListBean>>()

    /**
     * Assigned outside this class. Reading it before assignment throws
     * UninitializedPropertyAccessException, which is why every access here is guarded by
     * hasGoodsList.
     */
    lateinit var mGoodsListBean: GoodsListBean
    private val mPayCallback = PayCallback()
    /**
     * Read only by purchaseEntranceName: values 1 to 3 map to entrance labels and anything else
     * reports an empty string.
     */
    var entranceType:Int = 0
    var selectedCoupon: Coupon? = null
    val couponDesc = MutableLiveData<String>()
    val discountText = MutableLiveData<String>()
    /**
     * Both selectedGoods and ipGood may be set at once. pay needs at least one of them, and
     * calculateTotalPrice adds the prices of both.
     */
    var selectedGoods: GoodsBean? = null
    var ipGood: IPGoodBean? = null
    var purchaseSuccess = false
    val paymentChannels = MutableLiveData<List<PaymentChannel>>()

    /**
     * Runs on Dispatchers.IO inside viewModelScope, so the fetch is cancelled if the ViewModel is
     * cleared before it finishes. Selection state lives on the PaymentChannel objects in the
     * posted list.
     */
    fun initPayment() {
        viewModelScope.launch(Dispatchers.IO) {
            val list = ChargeSource.fetchPaymentChannels(1)
            paymentChannels.postValue(list)
        }
    }

    fun selectPaymentChannel(type: Int) {
        // Marks only the channel of the type the pay buttons stand for (1 Alipay, 2 WeChat, as
        // updatePaymentChannels reads them). An unknown type clears every selection.
        paymentChannels.value?.forEach { it.selected = it.type == type }
    }

    /**
     * Returns the first flagged channel, or null when channels are not loaded yet or none is
     * flagged; pay refuses to proceed on null.
     */
    fun findSelectedChannel(): PaymentChannel? = paymentChannels.value?.find { it.selected }

    fun hasGoodsList(): Boolean = ::mGoodsListBean.isInitialized

    val loading = MutableLiveData<Boolean>()
    val antiAddictionPassed = MutableLiveData<Boolean>()
    /**
     * Shows loading while verification runs and hides it in the callback. Result types 1 and 2
     * count as passed unless the returned info reports an age under 18. A null info object also
     * passes.
     */
    fun checkAntiAddiction(mActivity: FragmentActivity) {
        loading.postValue(true)
        AntiAddictionManager.getInstance(mActivity).verify(null, mActivity,"VIP页面") { type, antiAddictionInfo: AntiAddictionInfo? ->
            loading.postValue(false)
            if (type == 1 || type == 2) {
                if (antiAddictionInfo != null && antiAddictionInfo.age < 18) {
                    ToastUtil.showToast(
                        mActivity,
                        mActivity.getString(R.string.minority_cannot_buy)
                    )
                    // Finishing the activity and returning skips both the passed signal and the
                    // purchaseSuccess flag for minors.
                    mActivity.finish()
                    return@verify
                }
                antiAddictionPassed.postValue(true)
            }
            // Type 2 additionally marks purchaseSuccess, after the passed signal has already been
            // posted.
            if (type == 2) {
                purchaseSuccess = true
            }
        }
    }

    fun resetAntiAddictionPassed() = antiAddictionPassed.postValue(false)

    /**
     * Starts the goods fetch and, by default, the IP goods fetch as two independent background
     * tasks, so observers can receive the two results in either order.
     */
    fun loadVipData(mContext: Context,loadIp:Boolean = true) {
        ThreadPool.io {
            goodsListResult.postValue(mVipRepository.fetchGoodsList(mContext))
        }
        if(loadIp) {
            loadIpGoods(mContext)
        }
    }
    fun loadIpGoods(mContext: Context){
        ThreadPool.io {
            ipGoodsListResult.postValue(mVipRepository.fetchIpGoodsList(mContext))
        }
    }
    //发起支付
    fun pay(mActivity: Activity, mLifecycle: Lifecycle, payBean: PayBean) {
        // Preconditions: at least one product and a payment channel must be chosen; otherwise a
        // toast is shown and nothing is tracked or charged.
        if (selectedGoods == null && ipGood == null) {
            ToastUtil.showToast(mActivity, mActivity.getString(R.string.select_at_least_good))
            return
        }
        val channel = findSelectedChannel()
        if (channel == null) {
            ToastUtil.showToast(mActivity, mActivity.getString(R.string.select_pay_way))
            return
        }
        // The PayBean keeps the references held at this moment, so changing the selection fields
        // after pay starts does not alter this order.
        payBean.goodsBean = selectedGoods
        payBean.ipGoodBean = ipGood
        payBean.coupon = selectedCoupon
        // Every terminal PayCallback path (order failure, pay failure, cancel, success) posts
        // loading back to false.
        loading.postValue(true)
        trackPayEvent("支付点击", payBean, "成功", "")

        PaymentRequest.Builder()
            .setContext(mActivity)
            .setLifecycle(mLifecycle)
            .setChannel(channel)
            .setOrderId(payBean.coupon?.id?.toString())
            .setGoods(payBean)
            .setCallback(object : app.pay.core.CallbackAdapter() {
                // Tracks order creation and then the jump to payment; charge?.outTradeNo travels
                // on to reportPurchase as the server-side order_no.
                override fun onStart() {
                    mPayCallback.onOrderCreated(mActivity, payBean)
                    mPayCallback.onJumpToPay(mActivity, payBean, charge?.outTradeNo)
                }
                override fun onSuccess2() = mPayCallback.onPaySuccess(mActivity, payBean)
                override fun onError2(code: Int, message: String?) = mPayCallback.onPayFailed(mActivity, payBean, code, message)
                override fun onCancel2() = mPayCallback.onPayCanceled(mActivity, payBean)
                // The paid state is re-derived from the parsed trade number; a null trade number
                // or null parse result counts as unpaid.
                override fun isPaid(): Boolean = ChargeSource.parsePayResult(charge?.outTradeNo)?.isPaid == true
            }).toPay()
    }

    // 记录支付流程
    fun trackPayEvent(
        currentSituation: String,
        payBean: PayBean,
        isSucceed: String,
        reason: String
    ) {
        // Flattens the PayBean into string fields for BiReporter; the coupon and game package keys
        // are added only when they are present.
        val bi = HashMap<String, String>()
        bi["current_situation"] = currentSituation
        bi["commodity_type"] = goodsTypeName(payBean.type)
        bi["commodity_name"] = payBean.orderName
        bi["account_num"] = payBean.count.toString()
        bi["payment_method"] = payWayName(payBean.payType)
        bi["account_price"] = payBean.orderPrice.toString()
        bi["is_succeed"] = isSucceed
        bi["failure_reason"] = reason
        bi["purchase_entrance"] = purchaseEntranceName()
        payBean.coupon?.let { bi["deductible_bond"] = it.id.toString() }
        val pkg = gamePackageName()
        if (!pkg.isNullOrEmpty()) bi["game_packagename"] = pkg
        BiReporter.reportPurchase(bi)
    }

    // 向服务端上报支付信息
    private fun reportPurchase(orderIndex: String?, payType: Int, coupon: Coupon?) {
        viewModelScope.launch(Dispatchers.IO) {
            val bi = JSONObject()
            try {
                bi.put("current_page", BiReporter.currentPage)
                bi.put("purchase_entrance", purchaseEntranceName())
                coupon?.let { bi.put("deductible_bond", it.id.toString()) }
                val pkg = gamePackageName()
                if (!pkg.isNullOrEmpty()) bi.put("game_packagename", pkg)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            // Falls back to an empty object when the SDK has no preset params, so ab_version is
            // always added to something.
            var params = BiSdk.getPresetParams() ?: JSONObject()
            //ab版本号处理
            try {
                // Collects the non-empty vid of each nested experiment object; keys without an
                // object or without a vid are skipped. Example: {"e1":{"vid":"a"},"e2":{}} yields
                // ["a"].
                val abTestStat = BiSdk.getAbTestStat()
                val array = JSONArray()
                val keys = abTestStat?.keys()
                while (keys?.hasNext() == true) {
                    abTestStat?.optJSONObject(keys.next())?.optString("vid")?.let { if (it.isNotEmpty()) array.put(it) }
                }
                params.put("ab_version", array)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            val buy = JSONObject()
            try {
                buy.put("order_no", orderIndex)
                buy.put("pay_type", payType)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            //记录上报结果
            var response: Response<Any>? = null
            var failReason: String? = null
            try {
                // A blocking execute is acceptable because this coroutine is on the IO dispatcher;
                // a null call or a null body leaves response null.
                response = Api.getAppService().reportPurchase("purchase", BiLoader.getDidOrDefault(),BiLoader.getSsid(), bi.toString(), params.toString(), buy.toString())?.execute()?.body()
                Logger.d("VipViewModel", "upload pay start: $response")
            } catch (e: Exception) {
                failReason = e.message
                Logger.e("VipViewModel", "upload pay start: $e")
            } finally {
                //上传检测支付状态请求记录
                val checkInfo = HashMap<String, String>()
                checkInfo["content_type"] = "支付检测回调"
                // Only code 1 counts as success. Otherwise the reason is the response code, then
                // the exception message, then a fixed text; e.g. a thrown "timeout" with no
                // response reports "timeout".
                if (response?.code() == 1) {
                    checkInfo["is_succeed"] = "成功"
                } else {
                    checkInfo["failure_reason"] = (response?.code()?.toString()
                        ?: failReason) ?: "response is null"
                }
                BiReporter.reportSendContent(checkInfo)
            }
        }
    }

    private fun purchaseEntranceName() = when (entranceType) {
        1 -> "加速引导页_开通会员按钮底部"
        2 -> "游戏加速时长页_开通会员按钮"
        3 -> "加速引导页_开通会员按钮右边"
        else -> ""
    }


    /**
     * Prefers the explicitly set gamePackageName; when it is null or empty, falls back to the last
     * launched game package read via ForbiddenCommand.
     */
    private fun gamePackageName(): String? {
        if (gamePackageName.isNullOrEmpty()) {
            return ForbiddenCommand.readLastLaunchGamePkg(getApplication<Application>())
        }
        return gamePackageName
    }

    /**
     * Posts to the same payResult stream that onPaySuccess uses, with false as the outcome flag.
     */
    fun postPayFailure(payBean: PayBean) = payResult.postValue(Pair(false, payBean))

    /**
     * Inner class so that each handler can post to this ViewModel's loading, payFailed and
     * payResult streams.
     */
    inner class PayCallback {
        fun onOrderCreated(mActivity: Context, payBean: PayBean) {
            trackPayEvent("订单生成", payBean, "成功", "")
        }
        fun onOrderFailed(mActivity: Context, payBean: PayBean, errMsg: String) {
            loading.postValue(false)
            ToastUtil.showToast(mActivity, R.string.get_order_failed)
            trackPayEvent("订单生成", payBean, "失败", errMsg)
            payFailed.postValue(true)
        }
        fun onJumpToPay(mActivity: Context, payBean: PayBean, orderIndex: String?) {
            trackPayEvent("跳转支付", payBean, "", "")
            reportPurchase(orderIndex, payBean.payType, payBean.coupon)
        }
        fun onPayFailed(mActivity: Context, goodsBean: PayBean, code: Int, message: String?) {
            // Messages prefixed "OF-" are handled as order-creation failures; e.g. code 5 with
            // "OF-x" records the reason "5-OF-x".
            if (message != null && message.startsWith("OF-")) {
                onOrderFailed(mActivity, goodsBean, "$code-$message")
                return
            }
            loading.postValue(false)
            ToastUtil.showToast(mActivity, R.string.goods_pay_fail)
            trackPayEvent("支付成功", goodsBean, "失败", "$code-$message")
            payFailed.postValue(true)
        }
        fun onPayCanceled(mActivity: Context, goodsBean: PayBean) {
            loading.postValue(false)
            ToastUtil.showToast(mActivity, R.string.goods_pay_cancel)
            trackPayEvent("支付成功", goodsBean, "失败", "用户取消")
            payFailed.postValue(true)
        }
        // Only purchases that include line goods set the VIP success flag and report the toast; an
        // IP-only purchase skips both. The coupon is removed from the local store after the result
        // is posted.
        fun onPaySuccess(mActivity: Context, payBean: PayBean) {
            loading.postValue(false)
            AccelerateFragment.needRefreshOnResume = true
            if (payBean.goodsBean != null) {
                VipManager.getInstance(mActivity).setVipPurchaseSuccess(true)
                reportToastShow("高速线路购买成功toast")
            }
            PayBeforeDialog.markPayBeforeDialogShown(mActivity)
            ToastUtil.showToast(mActivity, R.string.goods_pay_success)
            // 通知支付成功结果
            payResult.postValue(Pair(true, payBean))
            payBean.coupon?.let { CouponManager.removeCoupon(mActivity, it) }
            trackPayEvent("支付成功", payBean, "成功", "")
        }
    }

    val payFailed = MutableLiveData<Boolean>()
    val payResult = MutableLiveData<Pair<Boolean,PayBean>>()
    fun resetPayFailed() = payFailed.postValue(false)
    /**
     * Selecting the coupon already chosen (same id) does nothing. Otherwise, if no goods are
     * chosen or the current goods do not fit the coupon, the first VIP goods the coupon applies to
     * becomes selected; when none fits, selectedGoods stays unchanged while the coupon is still
     * taken.
     */
    fun selectCoupon(coupon: Coupon) {
        if (selectedCoupon?.id != coupon.id) {
            selectedCoupon = coupon
            //如果选择了不支持当前套餐的优惠券，则更换套餐
            val curVipType = selectedGoods?.vipType?.toString() ?: "-1"
            val curPrice = selectedGoods?.price ?: 0f

            if (selectedGoods == null || !coupon.isApplicableToVipType(curVipType,curPrice)) {
                if(hasGoodsList()) {
                    val vip = mGoodsListBean.vip
                    for (vipBean in vip) {
                        if (coupon.isApplicableToVipType(vipBean.vipType.toString(), vipBean.price)) {
                            selectedGoods = vipBean
                            break
                        }
                    }
                }
            }
        }
    }

    /**
     * Among available VIP coupons that fit the current goods, keeps the selected coupon wherever
     * it appears in the list, and otherwise uses the first fitting one. The posted text is that
     * coupon's desc, or a count message when there is no desc.
     */
    fun refreshCouponDesc() {
        val list = CouponManager.getUserCoupons().value
        var desc: String?

        var effectiveCount = 0

        if (list.isNullOrEmpty()) {
            selectedCoupon = null // ⚠️ 关键：没券直接清空
        } else {
            val curVipType = selectedGoods?.vipType?.toString() ?: "-1"
            val curPrice = selectedGoods?.price ?: 0f

            var bestCoupon: Coupon? = null

            for (coupon in list) {
                if (coupon.isAvailable() && coupon.isApplicableToVip()) {
                    if (coupon.isApplicableToVipType(curVipType,curPrice)) {
                        // 优先保留当前已选中的，其次是第一张可用的
                        if (selectedCoupon != null && coupon.id == selectedCoupon!!.id) {
                            bestCoupon = selectedCoupon
                        }
                        if (bestCoupon == null) {
                            bestCoupon = coupon
                        }
                    }
                    // Counts every available VIP coupon, including those that do not fit the
                    // current goods; e.g. three such coupons with none fitting gives a null
                    // selection and a count of 3 in the text.
                    effectiveCount++
                }
            }

            // Without a goods list the previous selection is kept, even when the loop found a
            // different or no coupon.
            if (hasGoodsList()) {
                selectedCoupon = bestCoupon
            }
        }

        desc = selectedCoupon?.desc

        if (desc.isNullOrEmpty()) {
            desc = if (effectiveCount == 0) {
                "暂无可用"
            } else {
                "您有${effectiveCount}优惠券待使用"
            }
        }

        couponDesc.postValue(desc)
    }

    /**
     * Returns the id of the first VIP goods the selected coupon applies to, or "" when there is no
     * list, no coupon or no match.
     */
    fun findApplicableGoodsId(): String {
        if (!hasGoodsList()) return ""
        val vip = mGoodsListBean.vip
        val coupon = selectedCoupon ?: return ""
        //找到符合优惠券的商品
        for (vipBean in vip) {
            if (coupon.isApplicableToVipType(vipBean.vipType.toString(),vipBean.price)) {
                return vipBean.id
            }
        }
        return ""
    }
    //找到当前选中的商品索引
    fun findSelectedGoodsIndex(): Int {
        if (!hasGoodsList()) return -1
        val goods = selectedGoods ?: return -1
        // Matches by id rather than identity, so an equal goods object from a reloaded list still
        // resolves to its index.
        mGoodsListBean.vip.forEachIndexed { index, vipBean -> if(goods.id == vipBean.id) return index }
        return -1
    }

    /**
     * Types 1, 3 and 4 have labels; any other value keeps its number in the fallback, e.g. 2 gives
     * "未知-2".
     */
    fun goodsTypeName(type: Int) = when (type) {
        1 -> "线路升级"
        3 -> "IP加固"
        4 -> "线路升级-IP加固"
        else -> "未知-$type"
    }

    fun payWayName(payType: Int) =
        if (payType == 2) "微信" else "支付宝"

    var gamePackageName:String? = null

    /**
     * Joins the line goods title (prefixed with the high_speed_line string) and the IP goods name
     * with "-"; with only one product there is no separator, and with none the result is empty.
     */
    fun buildGoodsTitle(context: Context): String {
        var goodsTitle: String = ""
        selectedGoods?.let { goodsTitle += StringBuilder().append(context.getString(R.string.high_speed_line)).append(it.title).toString() }
        ipGood?.let {
            if (goodsTitle.isNotEmpty()) goodsTitle += "-"
            goodsTitle += it.name
        }
        return goodsTitle
    }

    /**
     * Calls refreshCouponDesc first so the coupon matches the current goods. Amounts go through
     * BigDecimal built from toString to avoid binary float error. Example: price 30, reduction 5,
     * IP goods 10 gives 35, with discount text for "5.00".
     */
    fun calculateTotalPrice(): Float {
        refreshCouponDesc()
        var totalPrice = BigDecimal("0")
        // 1. 处理加速包价格
        selectedGoods?.let {
            totalPrice = totalPrice.plus(BigDecimal(it.price.toString()))

            // 2. 处理优惠券减免金额
            val reduceMoney = selectedCoupon?.calculateReduceMoney(it.price) ?: 0.0
            val reduceBigDecimal = BigDecimal(reduceMoney.toString())
            // A reduction of zero or less is not subtracted from the total.
            if (reduceMoney > 0) {
                totalPrice = totalPrice.minus(reduceBigDecimal)
            }

            val formattedReduce = reduceBigDecimal.setScale(2, RoundingMode.HALF_UP).toString()
            // A reduction that rounds to 0.00 clears the discount text instead of showing a zero
            // amount.
            if (formattedReduce == "0.00") {
                discountText.postValue(null)
            } else {
                val context = getApplication<Application>()
                val template = context.getString(R.string.reduce_money)
                discountText.postValue(String.format(template, formattedReduce))
            }
        } ?: run {
            discountText.postValue(null)
        }

        // 3. 处理IP加固价格
        ipGood?.let {
            totalPrice = totalPrice.plus(BigDecimal(it.price.toString()))
        }

        return totalPrice.toFloat()
    }

    companion object
}
