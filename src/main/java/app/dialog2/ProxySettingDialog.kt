/*
 * Hub dialog for test proxy settings. It shows the nodes last used for a game and opens child
 * dialogs for the game, download and login nodes, DNS and UDP bypass. It can also clear all proxy
 * preferences and fetch a proxy node by feedback ID. onCreateContent creates a
 * TestFeedbackViewModel scoped to this dialog, binds the views, fills the node labels and then
 * starts observing. A feedback fetch is a round trip: onClick shows the loading dialog and calls
 * the view model, and the observer later dismisses it and saves the returned node through
 * TestUtil.
 */
package app.dialog2

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import app.testfeedback.TestFeedbackViewModel
import app.testproxy.TestUtil
import app.util.GameInfoUtil
import com.mibelor.na.R
import com.galtenor.kxqp.gs.util.SpUtils
import com.galtenor.kxqp.ui.repository.Response
import com.galtenor.kxqp.ui.test.bean.TestFeedbackProxyBean
import com.galtenor.kxqp.util.ToastUtil

/**
 * description: 代理设置
 */
class ProxySettingDialog() : BaseTestDialog(), View.OnClickListener {

    lateinit var closeButton: ImageView
    lateinit var titleView: TextView
    lateinit var lastGameIpText: TextView
    lateinit var lastLoginIpText: TextView
    lateinit var lastDownloadIpText: TextView
    lateinit var setGameIpButton: TextView
    lateinit var setDownloadIpButton: TextView
    lateinit var setLoginIpButton: TextView
    lateinit var clearAllSpButton: TextView
    lateinit var setDnsButton: TextView
    lateinit var feedbackIdInput: EditText
    lateinit var getFeedbackProxyButton: TextView
    lateinit var setUdpBypassButton: TextView

    lateinit var mFragmentManager: FragmentManager

    lateinit var testViewModel: TestFeedbackViewModel

    /**
     * Child dialogs opened from onClick reuse this FragmentManager. It must be set here before
     * showDialog or any branch that opens one.
     */
    constructor(fm: FragmentManager) : this() {
        this.mFragmentManager = fm
    }

    override fun onCreateContent(layout: FrameLayout?) {
        // ViewModelProvider(this) ties the view model to this dialog, so the observer and
        // loadFeedbackProxy work on the same instance.
        testViewModel = ViewModelProvider(this).get(TestFeedbackViewModel::class.java)

        val context = LayoutInflater.from(activity)
        val dialogView = context.inflate(R.layout.dialog_test_proxy_main, null)

        closeButton = dialogView.findViewById(R.id.iv_close)
        titleView = dialogView.findViewById(R.id.dialog_title)
        lastGameIpText = dialogView.findViewById(R.id.tv_last_game_ip)
        lastLoginIpText = dialogView.findViewById(R.id.tv_last_login_ip)
        lastDownloadIpText = dialogView.findViewById(R.id.tv_last_dl_ip)
        setGameIpButton = dialogView.findViewById(R.id.tv_set_game_ip)
        setDownloadIpButton = dialogView.findViewById(R.id.tv_set_dl_ip)
        setLoginIpButton = dialogView.findViewById(R.id.tv_set_login_ip)
        clearAllSpButton = dialogView.findViewById(R.id.tv_clear_all_sp)
        setDnsButton = dialogView.findViewById(R.id.tv_set_dns)
        feedbackIdInput = dialogView.findViewById(R.id.et_feedback_id)
        getFeedbackProxyButton = dialogView.findViewById(R.id.tv_get_feedback_proxy)
        setUdpBypassButton = dialogView.findViewById(R.id.tv_set_udp_baypass)


        closeButton.setOnClickListener(this)
        setGameIpButton.setOnClickListener(this)
        setDownloadIpButton.setOnClickListener(this)
        setLoginIpButton.setOnClickListener(this)
        clearAllSpButton.setOnClickListener(this)
        setDnsButton.setOnClickListener(this)
        getFeedbackProxyButton.setOnClickListener(this)
        setUdpBypassButton.setOnClickListener(this)


        showLastNodes()
        setUdpBypassText()

        layout?.addView(dialogView)
        observeViewModel()
    }

    fun observeViewModel() {
        // Each value of feedbackResult goes to onFeedbackProxyResult. This dialog is the lifecycle
        // owner and is also passed as the dialog argument.
        testViewModel.feedbackResult.observe(this) { onFeedbackProxyResult(this, it) }
    }

    private fun onFeedbackProxyResult(dialog: ProxySettingDialog, response: Response<*>) {
        // Loading is dismissed on both outcomes. This closes the indicator that the
        // tv_get_feedback_proxy branch of onClick opened.
        dialog.dismissLoading()
        if (response.isSuccessful) {
            // On success the data is taken to be a TestFeedbackProxyBean and handed to
            // TestUtil.saveProxyFromFeedback.
            val proxyBean = response.data() as TestFeedbackProxyBean
            TestUtil.saveProxyFromFeedback(dialog.mContext, proxyBean)
            ToastUtil.showToast(dialog.context, "反馈节点设置成功")
        } else {
            ToastUtil.showToast(dialog.context, "反馈节点获取失败")
        }
    }

    /**
     * 显示最近游戏的节点
     */
    fun showLastNodes() {
        val nodePkgName = SpUtils.getInstance(context, "sp_node_cache").getString("sp_node_cache_game_pkg", null)
        // With no cached package name, the three labels keep the text from the layout. Otherwise
        // each label gets its prefix plus the IP that GameInfoUtil returns for that package.
        if (TextUtils.isEmpty(nodePkgName)) return
        lastGameIpText.text = "游戏节点：${GameInfoUtil.getGameIp(mContext, nodePkgName)}"
        lastLoginIpText.text = "游戏登录节点：${GameInfoUtil.getLoginIp(mContext, nodePkgName)}"
        lastDownloadIpText.text = "游戏下载节点：${GameInfoUtil.getDlIp(mContext, nodePkgName)}"
    }

    /**
     * 设置UDP直出的显示文字
     */
    fun setUdpBypassText() {
        setUdpBypassButton.text = "UDP直出设置"
    }

    /**
     * 显示该弹框
     */
    fun showDialog() {
        show(mFragmentManager, "")
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            // The game, download and login branches all open ProxySetDialog. They differ only in
            // the integer passed with the fragment manager: 0, 1 and 2, in the order of these
            // branches.
            R.id.tv_set_game_ip -> {
                //手动设置游戏节点IP及端口
                ProxySetDialog(mFragmentManager, 0).showDialog()
            }
            R.id.tv_set_dl_ip -> {
                //手动设置下载IP及端口
                ProxySetDialog(mFragmentManager, 1).showDialog()
            }
            R.id.tv_set_login_ip -> {
                //手动设置登录节点IP及端口
                ProxySetDialog(mFragmentManager, 2).showDialog()
            }
            R.id.tv_clear_all_sp -> {
                //清除所有设置
                TestUtil.removeAllProxySp(mContext)
                ToastUtil.showToast(context, "清除成功，请杀掉并重启APP")
                dismiss()
            }

            R.id.tv_set_dns -> {
                //手动设置DNS
                DnsSettingDialog(mFragmentManager).showDialog()
            }
            R.id.tv_get_feedback_proxy -> {
                //获取反馈代理节点
                val feedbackId = feedbackIdInput.text.toString().trim()
                // The ID is trimmed first, so an input of only spaces counts as empty. The return
                // then leaves onClick without calling the view model.
                if (TextUtils.isEmpty(feedbackId)) {
                    Toast.makeText(mContext, "内容不能为空", Toast.LENGTH_SHORT).show()
                    return
                } else {
                    // The loading dialog shown here stays open until onFeedbackProxyResult
                    // dismisses it, once the view model publishes a result.
                    showLoading(getString(R.string.on_loading))
                    testViewModel.loadFeedbackProxy(mContext, feedbackId)
                }
            }
            R.id.tv_set_udp_baypass -> {
                //是否开启UDP直出
                UdpBypassDialog(mFragmentManager).showDialog()
            }

            //关闭弹框
            R.id.iv_close -> dismiss()

        }
    }
}
