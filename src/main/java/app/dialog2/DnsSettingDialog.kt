/*
 * Lets a tester enter a DNS value, keep it in the proxy preferences under the key
 * "sp_test_key_dns", or remove it. onCreateContent inflates the layout, wires the three buttons to
 * onClick and fills the field through loadDns. onClick then routes each press to clearDns, saveDns
 * or dismiss. showDialog needs the FragmentManager that the secondary constructor sets.
 */
package app.dialog2

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import app.testproxy.TestUtil
import com.mibelor.na.R
import com.galtenor.kxqp.util.ToastUtil

/**
 * description: 测试dns设置
 */
class DnsSettingDialog() : BaseTestDialog(), View.OnClickListener {

    lateinit var closeButton: ImageView
    lateinit var titleView: TextView
    lateinit var dnsInput: EditText
    lateinit var clearDnsButton: TextView
    lateinit var setDnsButton: TextView

    lateinit var mFragmentManager: FragmentManager

    /**
     * Only this constructor sets mFragmentManager. A dialog made with the no-argument constructor
     * throws on showDialog, because the lateinit field is still unset.
     */
    constructor(fm: FragmentManager) : this() {
        this.mFragmentManager = fm
    }

    override fun onCreateContent(layout: FrameLayout?) {
        val context = LayoutInflater.from(activity)
        val dialogView = context.inflate(R.layout.dialog_test_dns_set, null)
        closeButton = dialogView.findViewById(R.id.iv_close)
        titleView = dialogView.findViewById(R.id.dialog_title)
        dnsInput = dialogView.findViewById(R.id.et_dns)
        clearDnsButton = dialogView.findViewById(R.id.tv_clear_dns)
        setDnsButton = dialogView.findViewById(R.id.tv_set_dns)

        closeButton.setOnClickListener(this)
        clearDnsButton.setOnClickListener(this)
        setDnsButton.setOnClickListener(this)

        // This runs after dnsInput is bound, so the field shows the stored value as soon as the
        // dialog opens.
        loadDns()

        layout?.addView(dialogView)
    }

    /**
     * 清除dns
     */
    fun clearDns() {
        TestUtil.removeProxySp(mContext, "sp_test_key_dns")
        dnsInput.setText("")
        ToastUtil.showToast(context, "清除成功，请杀掉并重启APP")
    }

    /**
     * 保存设置好的DNS,并退出弹框
     */
    fun saveDns() {
        val dnsText = dnsInput.text.toString()
        // The text is not trimmed, so only a truly empty field is rejected. Whitespace is saved as
        // typed.
        if (TextUtils.isEmpty(dnsText)) {
            ToastUtil.showToast(context, "请输入DNS")
            return
        }
        TestUtil.saveProxyJson(mContext, "sp_test_key_dns", dnsText)
        ToastUtil.showToast(context, "设置成功")
        dismiss()
    }

    /**
     * 加载DNS
     */
    fun loadDns() {
        val dnsJson = TestUtil.getSavedProxyJson(mContext, "sp_test_key_dns")
        // An empty or missing stored value leaves the field with the text the layout gives it.
        if (!TextUtils.isEmpty(dnsJson)) {
            dnsInput.setText(dnsJson)
        }
    }

    /**
     * 显示该弹框
     */
    fun showDialog() {
        show(mFragmentManager, "")
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_clear_dns -> {
                clearDns()
            }

            R.id.tv_set_dns -> saveDns()


            R.id.iv_close -> dismiss()

        }
    }
}
