/*
 * Lets a tester edit a DNS value kept through TestProxyStorage under "sp_test_key_dns", the same
 * key name applyTestConfig reads. buildView inflates the layout, binds the views, wires their
 * clicks to onClick and fills the input with any saved value. Setting stores non-empty input and
 * closes the dialog. Clearing removes the stored value and empties the field but leaves the dialog
 * open.
 */
package com.galtenor.kxqp.ui.test.dialog

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.mibelor.na.R
import com.galtenor.kxqp.ui.test.storage.TestProxyStorage
import com.galtenor.kxqp.util.ToastUtil

/**
 * 1 有编辑文本框
 * 2 按键（设置/恢复默认）
 */
class DnsSetDialog(): BaseLoadingDialog(), View.OnClickListener {

    private lateinit var fragmentManager: FragmentManager

    /**
     * showDialog needs fragmentManager, and only this constructor assigns it; with the no-argument
     * constructor it stays uninitialized.
     */
    constructor(fm: FragmentManager) : this() {
        fragmentManager = fm
    }

    fun showDialog() {
        show(fragmentManager, "")
    }

    /**
     * These views are bound in buildView, so they must not be read before the view is built.
     */
    private lateinit var closeIcon: ImageView
    private lateinit var titleView: TextView
    private lateinit var dnsInput: EditText
    private lateinit var clearButton: TextView
    private lateinit var setButton: TextView

    override fun buildView(parent: FrameLayout?) {
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_test_dns_set, null)
        closeIcon = view.findViewById(R.id.iv_close)
        titleView = view.findViewById(R.id.dialog_title)
        dnsInput = view.findViewById(R.id.et_dns)
        clearButton = view.findViewById(R.id.tv_clear_dns)
        setButton = view.findViewById(R.id.tv_set_dns)
        //设置点击
        closeIcon.setOnClickListener(this)
        clearButton.setOnClickListener(this)
        setButton.setOnClickListener(this)

        // This runs after dnsInput is bound, because it writes into that field.
        loadSavedDns()

        parent?.addView(view)
    }

    private fun loadSavedDns() {
        val dns = TestProxyStorage.getString2(mContext, "sp_test_key_dns")
        if (!TextUtils.isEmpty(dns)) {
            dnsInput.setText(dns)
        }
    }

    private fun clearSavedDns() {
        TestProxyStorage.removeString(mContext, "sp_test_key_dns")

        dnsInput.setText("")
        ToastUtil.showToast(context, "清除成功，请杀掉并重启APP")
    }

    private fun saveDns() {
        val dns = dnsInput.text.toString()
        // Empty input is rejected with a toast and nothing is saved; the clear button is the way
        // to remove a stored value.
        if (TextUtils.isEmpty(dns)) {
            ToastUtil.showToast(context, "请输入DNS")
            return
        }
        //保存
        TestProxyStorage.saveString(mContext, "sp_test_key_dns", dns)
        ToastUtil.showToast(context, "设置成功")
        dismiss()
    }

    override fun onClick(view: View?) {
        when(view?.id) {
            R.id.iv_close -> this.dismiss()
            R.id.tv_clear_dns -> clearSavedDns()
            R.id.tv_set_dns -> {
                saveDns()
            }
        }
    }

}
