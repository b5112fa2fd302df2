/*
 * Routes in-app buttons to a WeChat mini program or an H5 page chosen by a server config key. Most
 * public entry methods pass a key to showJumpDialog, which asks the user to confirm; after
 * confirmation requestAndLaunch fetches the config on an IO coroutine and gets it back on the main
 * thread. It then either opens the H5 link in CommonWebActivity or jumps to the mini program.
 * Every outgoing link goes through buildWxMiniLink, which adds user, device and channel
 * parameters, and only the mini-program path reports a click event.
 */
package wx.assistant

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.mibelor.na.R
import com.galtenor.kxqp.gs.util.showConfirmJumpWechatDialog
import com.galtenor.kxqp.network.result.ResultHelper
import com.galtenor.kxqp.ui.CommonWebActivity
import com.galtenor.kxqp.ui.data.model.WXMiniProgram
import com.galtenor.kxqp.util.ToastUtil
import account.dialog.UserManager
import app.dialog.LoadingDialog
import app.info.ApkInfo
import app.info.DeviceInfo
import app.repository.SiYuRepository
import app.share2.MiniProgramJumper
import app.stats3.BiLoader
import app.stats3.BiReporter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object AssistantHelp {

    /**
     * 获取微信小程序配置
     */
    private fun getWXMiniProgramConfig(context: Context, key: String, result: ((WXMiniProgram?) -> Unit)?) {
        // Launched on GlobalScope with the IO dispatcher, so the network call stays off the main
        // thread and is not tied to any screen's lifecycle.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                var finalResult: WXMiniProgram? = null
                val response = SiYuRepository.instance.fetchWXMiniProgramConfig(context, key)
                val data = response.data
                if (ResultHelper.isSuccessful(response) && data != null) {
                    val list = data.list
                    // Only the first entry of the returned list is used; an empty or null list
                    // leaves the result null, as does an unsuccessful response or missing data.
                    if (!list.isNullOrEmpty()) finalResult = list[0]
                }
                // A null result shows a failure toast, but the callback below still runs with null
                // so the caller can close its loading dialog.
                if (finalResult == null)
                    ToastUtil.showToast(context, R.string.fail_get_assistant_config)
                withContext(Dispatchers.Main) {
                    result?.invoke(finalResult)
                }
                // Returning here stops the callback from running a second time through the null
                // fallback after the catch block.
                return@launch
            } catch (exception: Exception) {
                exception.printStackTrace()
                ToastUtil.showToast(context, R.string.fail_get_assistant_config)
            }
            // Reached only when the try block threw, so a failed request still ends with a null
            // callback on the main thread.
            withContext(Dispatchers.Main) {
                result?.invoke(null)
            }
        }
    }

    /**
     * 加速引导页点击加入微信群
     */
    fun joinGroupAfterGameEnd(context: FragmentActivity, gamePkgName: String, appid: String) {
        showJumpDialog(context, "end_game_addgroup", gamePkgName, appid)
    }

    /**
     * 实名认证 - 加入微信群
     */
    fun joinGroupFromIdentification(context: FragmentActivity) {
        jumpByKey(context, "identification_addgroup", null)
    }

    /**
     * 游戏详情页点击加入微信群
     */
    fun joinGroupFromDetail(context: FragmentActivity, gamePkgName: String, appid: String) {
        showJumpDialog(context, "detail_addgroup", gamePkgName, appid)
    }

    /**
     * 判断是否是小助手菜单
     */
    private fun isAssistantKey(key: String?): Boolean = TextUtils.equals("chakanweianzhuang", key)
            || TextUtils.equals("changjianwenti", key)
            || TextUtils.equals("xiaozhushou", key)

    /**
     * 构建微信小程序链接（追加参数）
     */
    fun buildWxMiniLink(context: Context, wxminilink: String, appid: String = ""): String {
        val uri = Uri.parse(wxminilink)
        val builder = uri.buildUpon()
        builder.appendQueryParameter("rid", UserManager.getUserId(context))
        builder.appendQueryParameter("aid", DeviceInfo.getDeviceId(context))
        builder.appendQueryParameter("pkgname", context.packageName)
        builder.appendQueryParameter("chid", ApkInfo.getMainChannel(context).toString())
        builder.appendQueryParameter("subchid", ApkInfo.getSubChannel(context).toString())
        // 追加参数
        if (appid.isNotEmpty())
            builder.appendQueryParameter("appid", appid)
        builder.appendQueryParameter("deviceID", BiLoader.getDidOrDefault())
        return builder.toString()
    }

    /**
     * 跳转小助手
     */
    fun openAssistant(context: FragmentActivity) {
        jumpByKey(context, "xiaozhushou", null)
    }

    /**
     * 跳转常见问题
     */
    fun openCommonQuestions(context: FragmentActivity) {
        // The "&key=...&from=..." suffix is joined as plain text. This works because
        // buildWxMiniLink always adds rid and aid, so the link already has a query part. This path
        // opens the page directly, with no confirm dialog, config request or click report.
        CommonWebActivity.startWithUrl(context, "${buildWxMiniLink(context, "https://h5.speedup.example/html/contact_service/")}&key=changjianwenti&from=99_app")
    }

    /**
     * 跳转微信客服
     */
    fun openWxCustomerService(context: FragmentActivity) {
        jumpByKey(context, "wxkefu", null)
    }

    /**
     * 未安装的小助手引导弹窗 - 跳转小助手
     */
    fun openInstallAssistantDialog(context: FragmentActivity, gamePkgName: String?) {
        // Skips the confirm dialog and goes straight to the config request with an empty appid.
        requestAndLaunch(context, "chakanweianzhuang", gamePkgName, "")
    }

    /**
     * 我的页面 - 福利大放送
     */
    fun openPersonalPage(context: FragmentActivity) {
        jumpByKey(context, "personalpage", null)
    }

    /**
     * 游戏礼包
     */
    fun openGameGiftCdk(context: FragmentActivity, gamePkgName: String, appid: String) {
        showJumpDialog(context, "detail_gamecdk", gamePkgName, appid)
    }

    /**
     * 跳转实名认证
     */
    fun openIdentification(context: FragmentActivity) {
        jumpByKey(context, "identification", null)
    }

    /**
     * 线路升级页 - 实名认证
     */
    fun openVipBought(context: FragmentActivity) {
        jumpByKey(context, "vipbought", null)
    }

    /**
     * Public shortcut for keys that have no appid; the empty appid it passes means buildWxMiniLink
     * adds no appid parameter.
     */
    fun jumpByKey(context: FragmentActivity, key: String, gamepkg: String?) {
        showJumpDialog(context, key, gamepkg, "")
    }

    private fun showJumpDialog(context: FragmentActivity, key: String?, gamepkg: String?, appid: String?) {
        // The three keys accepted by isAssistantKey get the assistant wording; every other key,
        // including null, gets the other message.
        val message = if (isAssistantKey(key)) context.getString(R.string.jumping_to_wx_assistant)
        else context.getString(R.string.jumping_to_wx_siyu)
        showConfirmJumpWechatDialog(context, message) {
            // Only the callback value 2 starts the request; any other value ends the flow here.
            if (it == 2) {
                requestAndLaunch(context, key, gamepkg, appid)
            }
        }
    }

    private fun requestAndLaunch(context: FragmentActivity, key: String?, gamepkg: String?, appid: String?) {
        // The WeChat-installed flag is stored before the request, so it is recorded even when the
        // config fetch fails.
        reportWxInstalled(context)
        val loadingDialog = LoadingDialog(context)
        loadingDialog.setMessage(context.resources.getString(R.string.requesting))
        // A null key is sent as an empty string.
        getWXMiniProgramConfig(context, key.orEmpty()) {
            // Runs on the main thread once per request, whether or not a config came back.
            loadingDialog.dismiss()
            if (it != null) {
                // When isJumpH5 is true, the H5 link opens in-app. Otherwise the deeplink gets the
                // same parameters and goes to MiniProgramJumper with the config's own appid, while
                // the caller's appid goes into the link query. Only this mini-program branch
                // reports a click.
                if (it.isJumpH5()) {
                    CommonWebActivity.startWithUrl(context, buildWxMiniLink(context, it.jumpH5, appid.orEmpty()))
                } else {
                    val appId: String? = it.appid
                    MiniProgramJumper.jumpToMiniProgram(
                        context, appId,
                        buildWxMiniLink(context, it.deeplink, appid.orEmpty())
                    )
                    // 上报跳转微信小程序点击量
                    reportButtonClick(key, gamepkg)
                }
            }
        }
    }

    /**
     * 上报跳转微信小程序按钮点击量
     */
    private fun reportButtonClick(key: String?, gamepkg: String?) {
        // Every report carries button_function and a main-page page_type. The when block adds a
        // button_name for each known key; for chakanweianzhuang it also overrides page_type, adds
        // a dialog name and adds the game package when one is given. A key not listed, such as
        // wxkefu, is reported with only the two default fields.
        val params: HashMap<String, String> = HashMap()
        params["button_function"] = "跳转企微"
        params["page_type"] = "主页"
        when {
            TextUtils.equals("chakanweianzhuang", key) -> {
                params["page_type"] = "弹窗页"
                params["dialog_name"] = "未安装的小助手引导弹窗"
                params["button_name"] = "未安装的小助手引导弹窗：小助手按钮"
                gamepkg?.let {
                    params["game_packagename"] = it
                }
            }
            TextUtils.equals("changjianwenti", key) -> {
                params["button_name"] = "我的页面：常见问题小助手按钮"
            }
            TextUtils.equals("xiaozhushou", key) -> {
                params["button_name"] = "加速页：顶部小助手按钮"
            }
            TextUtils.equals("banner", key) -> {
                params["button_name"] = "加速页：banner"
            }
            TextUtils.equals("personalpage", key) -> {
                params["button_name"] = "我的页面：福利大放送"
            }
            TextUtils.equals("detail_gamecdk", key) -> {
                params["button_name"] = "游戏礼包按钮"
            }
            TextUtils.equals("detail_addgroup", key) -> {
                params["button_name"] = "游戏详情页：加入微信群按钮"
            }
            TextUtils.equals("end_game_addgroup", key) -> {
                params["button_name"] = "加速引导页：加入微信群按钮"
            }
            TextUtils.equals("identification", key) -> {
                params["button_name"] = "实名认证"
            }
            TextUtils.equals("vipbought", key) -> {
                params["button_name"] = "线路升级页：实名认证"
            }
        }
        BiReporter.reportCallbackClick(params)
    }

    /**
     * 上报是否安装了微信
     */
    private fun reportWxInstalled(context: Context) {
        // The flag is written as a user preset parameter: "是" when WeChat is installed, "否"
        // otherwise.
        val installed = if (MiniProgramJumper.isWeChatInstalled(context)) "是" else "否"
        BiLoader.setUserPresetParam("weixin_installed", installed)
    }

}
