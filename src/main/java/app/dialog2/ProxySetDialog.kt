/*
 * Lets a tester view, edit, save, clear or fetch one proxy node (ip, port, password, key, plugin
 * options) for the game, download or login path chosen by mode. mode picks both the dialog title
 * and the TestUtil storage key, so every load, save and clear goes to the same entry.
 * onCreateContent binds the views, preloads any saved node into the inputs and starts observing
 * the view model. A remote ID click asks the view model for a node, and the observed result fills
 * the inputs for the tester to save.
 */
package app.dialog2

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import app.log.Logger
import app.testfeedback.TestFeedbackViewModel
import app.testproxy.TestUtil
import com.mibelor.na.R
import com.galtenor.kxqp.ui.repository.Response
import com.galtenor.kxqp.ui.test.bean.TestProxyBean
import com.galtenor.kxqp.util.ToastUtil

class ProxySetDialog: BaseTestDialog, View.OnClickListener {
    // 0:游戏代理dialog，1:下载代理，2:登录代理
    private var mode: Int = 0
    /**
     * Set only by the two-argument constructor, and showDialog reads it, so a dialog built with
     * the no-argument constructor must be shown another way.
     */
    private lateinit var fragmentManager: FragmentManager
    private lateinit var ivClose: ImageView
    private lateinit var tvTitle: TextView
    private lateinit var ipInput: EditText
    private lateinit var portInput: EditText
    private lateinit var pwdInput: EditText
    private lateinit var keyInput: EditText
    private lateinit var pluginInput: EditText
    private lateinit var pluginContainer: LinearLayout
    private lateinit var remoteIdInput: EditText
    private lateinit var tvGetRemoteIp: TextView
    private lateinit var tvClearIp: TextView
    private lateinit var tvSetIp: TextView
    private lateinit var testViewModel: TestFeedbackViewModel
    private val viewCache4 = mutableMapOf<Int, View>()

    constructor(fm: FragmentManager, mode: Int) : super() {
        fragmentManager = fm
        this.mode = mode
    }

    /**
     * Leaves mode at 0 and fragmentManager unset, and Android uses this constructor when it
     * recreates the fragment, so a recreated dialog behaves as the game-node dialog.
     */
    constructor() : super()

    override fun onCreateContent(layout: FrameLayout?) {
        // Scoped to this dialog, so observeRemoteIp and the remote-ID click share one view model
        // and its proxyResult.
        testViewModel = ViewModelProvider(this).get(TestFeedbackViewModel::class.java)
        val layoutInflater = LayoutInflater.from(activity)
        val view = layoutInflater.inflate(
                R.layout.dialog_test_proxy_set,
                null as ViewGroup?
        )
        ivClose = view.findViewById(R.id.iv_close)
        tvTitle = view.findViewById(R.id.dialog_title)
        ipInput = view.findViewById(R.id.et_ip)
        portInput = view.findViewById(R.id.et_port)
        pwdInput = view.findViewById(R.id.et_pwd)
        keyInput = view.findViewById(R.id.et_key)
        pluginInput = view.findViewById(R.id.et_plugin)
        remoteIdInput = view.findViewById(R.id.et_remote_id)
        tvGetRemoteIp = view.findViewById(R.id.tv_get_remote_ip)
        tvClearIp = view.findViewById(R.id.tv_clear_ip)
        tvSetIp = view.findViewById(R.id.tv_set_ip)
        pluginContainer = view.findViewById(R.id.plugin_container)

        ivClose.setOnClickListener(this)
        tvGetRemoteIp.setOnClickListener(this)
        tvClearIp.setOnClickListener(this)
        tvSetIp.setOnClickListener(this)

        // Must run after all views are bound, since it sets the title and writes saved values into
        // the inputs.
        applyModeUi()
        layout?.addView(view)
        // Registered only after testViewModel is assigned above, because an earlier call would
        // read an uninitialized lateinit.
        observeRemoteIp()
    }

    override fun clearViews() {
        viewCache4.clear()
    }

    /**
     * Only modes 0 to 2 map to a storage key. The remote ID input is left as typed, and the toast
     * tells the tester the change takes effect after an app restart.
     */
    fun clearSavedProxy() {
        when (mode) {
            0 -> TestUtil.removeProxySp(mContext, "sp_test_key_game_ip")
            1 -> TestUtil.removeProxySp(mContext, "sp_test_key_dl_ip")
            2 -> TestUtil.removeProxySp(mContext, "sp_test_key_login_ip")
        }
        ipInput.setText("")
        portInput.setText("")
        pwdInput.setText("")
        keyInput.setText("")
        pluginInput.setText("")
        ToastUtil.showToast(context, "清除成功，请杀掉并重启APP")
    }

    fun observeRemoteIp() {
        testViewModel.proxyResult.observe(this) { resp ->
            onRemoteIpResult(resp)
        }
    }

    private fun onRemoteIpResult(resp: Response<*>) {
        // Runs on both outcomes, closing the loading indicator that the remote-ID click opened.
        dismissLoading()
        if (resp.isSuccessful) {
            Logger.d("TestProxySetDialog", "getIpInfo success: ${resp.data()}")
            // A null payload passes this cast, and fillFields then leaves the inputs unchanged.
            fillFields(resp.data() as TestProxyBean?)
        } else {
            ToastUtil.showToast(context, "远程Ip获取失败")
        }
    }

    /**
     * A null bean leaves every input as it was. Plugin options are written even in modes 0 and 2,
     * where their input is hidden, so saveProxySettings still reads them.
     */
    fun fillFields(bean: TestProxyBean?) {
        bean ?: return
        ipInput.setText(bean.ip)
        portInput.setText(bean.port)
        pwdInput.setText(bean.pwd)
        keyInput.setText(bean.key)
        pluginInput.setText(bean.pluginOptions)
    }

    fun saveProxySettings() {
        val ip = ipInput.text.toString()
        val port = portInput.text.toString()
        val pwd = pwdInput.text.toString()
        val key = keyInput.text.toString()
        val plugin = pluginInput.text.toString()
        // Password and plugin may be blank, but ip, port and key may not. Nothing is trimmed or
        // checked as a number, so a port of "abc" is saved as typed.
        if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(port) || TextUtils.isEmpty(key)) {
            ToastUtil.showToast(context, "请输入完整信息")
            return
        }
        // Arguments are passed in the order ip, port, key, pwd.
        val proxyBean = TestProxyBean(ip, port, key, pwd)
        if (!TextUtils.isEmpty(plugin)) {
            // The plugin path is the fixed text "pluginPath". When the plugin input is blank,
            // neither plugin field is set here.
            proxyBean.plugin = "pluginPath"
            proxyBean.pluginOptions = plugin
        }
        when (mode) {
            0 -> TestUtil.saveProxy(mContext, "sp_test_key_game_ip", proxyBean)
            1 -> TestUtil.saveProxy(mContext, "sp_test_key_dl_ip", proxyBean)
            2 -> TestUtil.saveProxy(mContext, "sp_test_key_login_ip", proxyBean)
        }
        ToastUtil.showToast(context, "设置成功")
        dismiss()
    }

    fun applyModeUi() {
        // Hidden first so that only mode 1 shows the plugin input.
        pluginContainer.visibility = View.GONE
        when (mode) {
            0 -> {
                tvTitle.text = "设定测试游戏节点"
                fillFields(TestUtil.getSavedProxyBean(mContext, "sp_test_key_game_ip"))
            }
            1 -> {
                tvTitle.text = "设定测试下载节点"
                pluginContainer.visibility = View.VISIBLE
                fillFields(TestUtil.getSavedProxyBean(mContext, "sp_test_key_dl_ip"))
            }
            2 -> {
                tvTitle.text = "设定测试登录节点"
                fillFields(TestUtil.getSavedProxyBean(mContext, "sp_test_key_login_ip"))
            }
        }
    }

    fun showDialog() {
        // Shown with an empty tag, and needs the fragmentManager from the two-argument
        // constructor.
        show(fragmentManager, "")
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.iv_close -> dismiss()
            R.id.tv_clear_ip -> clearSavedProxy()
            R.id.tv_set_ip -> saveProxySettings()
            R.id.tv_get_remote_ip ->  {
                // Trimmed before both checks, so " 42 " requests ID 42, while "4a" or a number
                // beyond Int range fails toIntOrNull and is rejected.
                val remoteId = remoteIdInput.text.toString().trim()
                if (TextUtils.isEmpty(remoteId)) {
                    Toast.makeText(mContext, "内容不能为空", Toast.LENGTH_SHORT).show()
                    return
                }
                val remoteIdNum = remoteId.toIntOrNull()
                if (remoteIdNum == null) {
                    Toast.makeText(mContext, "ID格式不正确", Toast.LENGTH_SHORT).show()
                    return
                }
                // The loading stays up until onRemoteIpResult dismisses it.
                showLoading(getString(R.string.on_loading))
                testViewModel.loadProxyById(mContext, remoteIdNum)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Empties viewCache4 after the base teardown.
        clearViews()
    }
}
