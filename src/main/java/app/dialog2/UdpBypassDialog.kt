/*
 * Shows and changes one stored UDP bypass mode, kept as the text "0", "1" or "2" under a single
 * TestUtil key, or absent so that server configuration applies. Each mode button stores its
 * number, and the clear button removes the entry. Both then call refreshUdpModeDisplay, so the
 * label matches storage after every change.
 */
package app.dialog2

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import app.testproxy.TestUtil
import com.mibelor.na.R
import com.galtenor.kxqp.util.ToastUtil

class UdpBypassDialog: BaseTestDialog, View.OnClickListener {
    /**
     * Set only by the two-argument constructor, and showDialog depends on it.
     */
    private lateinit var fragmentManager: FragmentManager
    private lateinit var ivClose: ImageView
    private lateinit var tvTitle: TextView
    private lateinit var tvUdpModeDisplay: TextView
    private lateinit var tvUdpMode0: TextView
    private lateinit var tvUdpMode1: TextView
    private lateinit var tvUdpMode2: TextView
    private lateinit var tvClearProfile: TextView
    private val viewCache5 = mutableMapOf<Int, View>()

    constructor(fm: FragmentManager) : super() {
        fragmentManager = fm
    }

    constructor() : super()

    override fun onCreateContent(layout: FrameLayout?) {
        val layoutInflater = LayoutInflater.from(activity)
        val udpView = layoutInflater.inflate(
                R.layout.dialog_test_udp_bypass,
                null as ViewGroup?
        )
        ivClose = udpView.findViewById(R.id.iv_close)
        tvTitle = udpView.findViewById(R.id.dialog_title)
        tvUdpModeDisplay = udpView.findViewById(R.id.tv_udp_mode_display)
        tvUdpMode0 = udpView.findViewById(R.id.tv_udp_mode_0)
        tvUdpMode1 = udpView.findViewById(R.id.tv_udp_mode_1)
        tvUdpMode2 = udpView.findViewById(R.id.tv_udp_mode_2)
        tvClearProfile = udpView.findViewById(R.id.tv_clear_profile)

        ivClose.setOnClickListener(this)
        tvUdpMode0.setOnClickListener(this)
        tvUdpMode1.setOnClickListener(this)
        tvUdpMode2.setOnClickListener(this)
        tvClearProfile.setOnClickListener(this)
        // Runs before the view is added, so the label already shows the stored mode when the
        // dialog first appears.
        refreshUdpModeDisplay()
        layout?.addView(udpView)
    }

    override fun clearViews() {
        viewCache5.clear()
    }

    fun clearUdpBypass() {
        // Removing the entry falls back to server configuration, and the toast asks for an app
        // restart.
        TestUtil.removeProxySp(mContext, "sp_test_key_udp_bypass")
        refreshUdpModeDisplay()
        ToastUtil.showToast(context, "清除成功，请杀掉并重启APP")
    }

    fun refreshUdpModeDisplay() {
        // A null or empty entry and any text other than "0", "1" or "2" all show the same not-set
        // label, so a stored "5" reads as using server configuration.
        val saved = TestUtil.getSavedProxyJson(mContext, "sp_test_key_udp_bypass")
        val text = if (TextUtils.isEmpty(saved)) {
            "未设置，走服务器配置"
        } else {
            when (saved) {
                "0" -> "0，UDP包全部走代理"
                "1"-> "1，UDP包全部直出"
                "2" -> "2，非DNS的UDP包直出，DNS走代理"
                else ->  "未设置，走服务器配置"
            }
        }
        tvUdpModeDisplay.text = text
    }

    fun saveUdpMode(mode: Int) {
        // Stored as text so it matches the string branches in refreshUdpModeDisplay;
        // saveUdpMode(2) stores "2".
        TestUtil.saveProxyJson(mContext, "sp_test_key_udp_bypass", mode.toString())
        refreshUdpModeDisplay()
        ToastUtil.showToast(context, "设置成功")
    }

    fun showDialog() {
        // Shown with an empty tag, and needs the fragmentManager from the two-argument
        // constructor.
        show(fragmentManager, "")
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.iv_close -> dismiss()
            R.id.tv_clear_profile -> clearUdpBypass()
            R.id.tv_udp_mode_0 -> saveUdpMode(0)
            R.id.tv_udp_mode_1 -> saveUdpMode(1)
            R.id.tv_udp_mode_2 -> saveUdpMode(2)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Empties viewCache5 after the base teardown.
        clearViews()
    }
}
