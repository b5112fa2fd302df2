/*
 * Shows an order-confirmation dialog built from a PayBean: order name, price, an optional spinner
 * of named exclusive lines, an Alipay or WeChat choice, and a confirm button. The secondary
 * constructor supplies the FragmentManager and PayBean, the chained setters configure it, and
 * show() displays it and reports a display event. Setters that touch views store a Runnable until
 * setContent inflates the layout, then replay it. Each button click reports a click event under
 * the same dialog name, and confirm hands the chosen line index and pay type to the callback.
 */
package com.galtenor.kxqp.ui.dialog

import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.FragmentManager

import com.mibelor.na.R
import com.galtenor.kxqp.pay.bean.PayBean
import com.galtenor.kxqp.statistics.BiAction
import com.galtenor.kxqp.ui.widget.ClickControlledSpinner
import com.galtenor.user.account.util.FormatUtil

/**
 * 确认订单弹窗
 */
class ConfirmOrderDialog() : BaseDialogFragment(), View.OnClickListener {

    /**
     * Only this constructor sets mFragmentManager and mPayBean, so it must be used before show()
     * and before setContent reads the PayBean.
     */
    constructor(fm: FragmentManager, payBean: PayBean) : this() {
        mFragmentManager = fm
        mPayBean = payBean
    }
    private val dialogName = "线路升级页_开通弹窗"
    private lateinit var mFragmentManager: FragmentManager
    private lateinit var mPayBean: PayBean
    private lateinit var ivClose: ImageView
    private lateinit var llSpinner: LinearLayout
    private lateinit var spnExclusiveLine: ClickControlledSpinner
    private lateinit var tvOrderName: TextView
    private lateinit var tvOrderPrice: TextView
    private lateinit var rlAliPay: RelativeLayout
    private lateinit var rbAliPay: RadioButton
    private lateinit var rlWechatPay: RelativeLayout
    private lateinit var rbWechatPay: RadioButton
    private lateinit var btnConfirm: TextView

    /**
     * Each one holds a view change requested before setContent has inflated the views. A later
     * call replaces the earlier Runnable, so only the last value requested is applied.
     */
    private var setCloseIconRunnable: Runnable? = null
    private var setConfirmTextRunnable: Runnable? = null
    /**
     * Stays -1 until the spinner reports a selection, and stays -1 when no line has a name and the
     * spinner row is hidden.
     */
    private var mSelectedLineIndex = -1
    private var confirmAutoDismiss = true //点击确认时，弹窗自动消失。传false可保持弹窗显示

    /**
     * 设置关闭图标显示状态
     */
    fun setCloseIconVisibility(visibility: Int): ConfirmOrderDialog {
        // An uninitialized ivClose means setContent has not run yet, so the change is deferred
        // instead of applied now.
        if (!this::ivClose.isInitialized) {
            setCloseIconRunnable = Runnable {
                ivClose.visibility = visibility
            }
        } else {
            ivClose.visibility = visibility
        }
        return this
    }

    /**
     * 设置确认按钮文本
     */
    fun setConfirmText(msg: String): ConfirmOrderDialog {
        // The text is deferred in the same way as the close icon, for when the dialog has not yet
        // been laid out.
        if (!this::btnConfirm.isInitialized) {
            setConfirmTextRunnable = Runnable {
                btnConfirm.text = msg
            }
        } else {
            btnConfirm.text = msg
        }
        return this
    }

    /**
     * 设置点击确认回调
     * @param callBack 第一个参数类型为ConfirmOrderDialog，表示this；
     * 第二个参数类型为Int，表示选择的专属线路下标；
     * 第三个int值，表示选择的支付方式，1支付宝，2微信
     */
    private var confirmCallBack: ((ConfirmOrderDialog, Int, Int) -> Unit)? = null

    /**
     * The callback runs from onClick on confirm, after any automatic dismissal has been requested.
     */
    fun setOnConfirm(callBack: (ConfirmOrderDialog, Int, Int) -> Unit): ConfirmOrderDialog {
        this.confirmCallBack = callBack
        return this
    }

    /**
     * 设置弹窗消失回调，回调参数为this
     */
    private var dismissCallBack: ((ConfirmOrderDialog) -> Unit)? = null
    fun setOnDismiss(callBack: (ConfirmOrderDialog) -> Unit): ConfirmOrderDialog {
        this.dismissCallBack = callBack
        return this
    }

    /**
     * 设置点击确定时，弹窗是否自动消失
     */
    fun setConfirmAutoDismiss(confirmAutoDismiss: Boolean): ConfirmOrderDialog {
        this.confirmAutoDismiss = confirmAutoDismiss
        return this
    }

    /**
     * 弹窗消失时调用
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs for every dismissal, whether it comes from the close icon, from confirm with
        // auto-dismiss on, or from setViewValues.
        dismissCallBack?.invoke(this)
    }

    /**
     * 显示弹窗
     */
    fun show() {
        // Shows the dialog with an empty tag, then reports a display event with the dialog type
        // and this dialog's name.
        show(mFragmentManager, "")
        val map = HashMap<String, String>()
        map["dialog_type"] = "弹窗"
        map["dialog_name"] = dialogName

        BiAction.reportDialogShow(map)
    }

    override fun setContent(layout: FrameLayout?) {
        // The layout is inflated with no parent and then added to the given container. If layout
        // is null, the fields are still bound but the view is not attached.
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_confirm_order, null)
        ivClose = view.findViewById(R.id.iv_close)
        llSpinner = view.findViewById(R.id.ll_spinner)
        spnExclusiveLine = view.findViewById(R.id.spn_exclusive_line)
        tvOrderName = view.findViewById(R.id.tv_order_name)
        tvOrderPrice = view.findViewById(R.id.tv_order_price)
        rlAliPay = view.findViewById(R.id.rl_ali_pay)
        rbAliPay = view.findViewById(R.id.rb_ali_pay)
        rlWechatPay = view.findViewById(R.id.rl_wechat_pay)
        rbWechatPay = view.findViewById(R.id.rb_wechat_pay)
        btnConfirm = view.findViewById(R.id.confirm)

        // The deferred setters are replayed only once the fields they use have been assigned.
        setCloseIconRunnable?.run()
        setConfirmTextRunnable?.run()

       ivClose.setOnClickListener(this)
        rlAliPay.setOnClickListener(this)
        rbAliPay.setOnClickListener(this)
        rlWechatPay.setOnClickListener(this)
        rbWechatPay.setOnClickListener(this)
        btnConfirm.setOnClickListener(this)


        layout?.addView(view)
        // Runs after the replayed Runnables, so the order name, price and confirm text set here
        // are the values shown.
        setViewValues()
    }

    private fun setViewValues() {
        mPayBean?.apply {
            tvOrderName.text = orderName
            // The formatted price is followed by the yuan string, and the same formatted price is
            // inserted into the open_vip_with_amount1 format for the confirm button.
            tvOrderPrice.text = "${FormatUtil.getPriceStr(orderPrice)}${getString(R.string.yuan)}"
            val confirmContent = String.format(getString(R.string.open_vip_with_amount1), FormatUtil.getPriceStr(orderPrice))
            btnConfirm.text = confirmContent
            val spinnerList = ArrayList<String>()
            val prefix = getString(R.string.is_exclusive_line)
            // Entries whose name is null are skipped. A spinner position therefore counts only
            // named entries, so lineIndexList maps each position back to its exclusiveLineList index.
            val lineIndexList = ArrayList<Int>()
            // For example, a line list named [A, null, C] gives spinnerList [prefix+A, prefix+C]
            // and lineIndexList [0, 2]. Picking spinner position 1 then sets mSelectedLineIndex to
            // 2.
            exclusiveLineList.forEachIndexed { index, it ->
                val name = if (it.name == null) {
                    null
                } else {
                    prefix + it.name
                }
                name?.let {
                    spinnerList.add(it)
                    lineIndexList.add(index)
                }
            }
            // With no named line, the spinner row is hidden and the selected index keeps its
            // default of -1.
            if (spinnerList.isEmpty()) {
                llSpinner.visibility = View.GONE
            } else {
                llSpinner.visibility = View.VISIBLE
                val adapter = ArrayAdapter(context, R.layout.item_spn_exclusive_line, spinnerList)
                spnExclusiveLine.adapter = adapter
                spnExclusiveLine.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
                    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                        mSelectedLineIndex = lineIndexList[position]
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {
                    }

                }
                // Preselects the first entry, so the default line index is that of the first named
                // line rather than -1.
                spnExclusiveLine.setSelection(0)
                // Reports a click event each time this spinner's own click listener fires.
                spnExclusiveLine.setOnClickMyListener(object : ClickControlledSpinner.OnClickMyListener {
                    override fun onClick() {
                        reportBiClickEvent("线路升级页_开通弹窗_区域选择按钮", "选择专属线路")
                    }
                })
            }
        }?: dismiss()
    }

    override fun onClick(view: View) {
        when (view.id) {
            // Both the row and its radio button land here. Each branch checks one button and
            // unchecks the other, so the two stay mutually exclusive.
            R.id.rl_ali_pay, R.id.rb_ali_pay -> {
                rbAliPay.isChecked = true
                rbWechatPay.isChecked = false
                reportBiClickEvent("线路升级页_开通弹窗_支付宝按钮", "去选择支付方式")
            }
            R.id.rl_wechat_pay,R.id.rb_wechat_pay -> {
                rbWechatPay.isChecked = true
                rbAliPay.isChecked = false
                reportBiClickEvent("线路升级页_开通弹窗_微信按钮", "去选择支付方式")
            }
            R.id.confirm -> {
                // Dismissal is requested before the callback runs. Turn auto-dismiss off to keep
                // the dialog open and close it from the callback.
                if(confirmAutoDismiss){
                    dismiss()
                }
                // Any state where Alipay is not checked, including neither button being checked,
                // yields 2, meaning WeChat.
                val payType = if (rbAliPay.isChecked) 1 else 2
                reportBiClickEvent("线路升级页_开通弹窗_支付按钮", "去支付")
                confirmCallBack?.invoke(this, mSelectedLineIndex, payType)
            }
            R.id.iv_close -> dismiss()
        }
    }

    /**
     * Each click event carries this dialog's name, the fixed page type, and the button name and
     * function passed in.
     */
    private fun reportBiClickEvent(buttonName:String,buttonFunction:String){
        val map: HashMap<String, String> = HashMap<String, String>()
        map["dialog_name"] = dialogName
        map["page_type"] = "弹窗页"
        map["button_name"] = buttonName
        map["button_function"] = buttonFunction
        BiAction.reportClickEvent(map)
    }
}
