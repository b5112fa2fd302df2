/*
 * Opens a WeChat mini-program assistant for one of three entry points, each named by a fixed key.
 * A public `jump...` method passes its key to the private `jumpAssistant`, which shows a progress
 * dialog and asks the server for that key's mini-program config off the main thread. Back on the
 * main thread it closes the dialog. If a config arrived, it opens the mini-program with a deeplink
 * extended by user, device and channel parameters, then reports a click whose fields depend on the
 * same key.
 */
package com.galtenor.kxqp.assistant

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.mibelor.na.R
import com.galtenor.kxqp.statistics.BiAction
import com.galtenor.kxqp.support.thirdparty.Weixin
import com.galtenor.kxqp.ui.data.model.WXMiniProgram
import com.galtenor.kxqp.ui.dialog.CustomPsDialog
import com.galtenor.kxqp.util.NetUtils
import com.galtenor.kxqp.util.ToastUtil
import com.galtenor.kxqp.util.info.DualaidApkInfo
import com.galtenor.kxqp.util.info.PhoneInfo
import com.galtenor.user.account.util.UserUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * 小助手辅助类：
 * @see jointMiniProgramParams 为小程序链接添加用户信息
 * @see jumpCustomerAssistant 跳转常见问题小助手
 */
object AssistantHelp {
    /**
     * Delivers the parsed config, or null on any failure, on the main thread so the caller can
     * always dismiss its dialog.
     */
    private fun getWXMiniProgramConfig(context: Context, key: String, callBack: ((WXMiniProgram?) -> Unit)?) {
        // GlobalScope is not cancelled with the Activity, so the callback can run after the screen
        // has gone.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val requestParams = HashMap<String, String>()
                requestParams["pkgname"] = context.packageName
                requestParams["key"] = key
                requestParams["rid"] = UserUtil.getRid(context)
                // The sub-channel ID sent here comes from `getSubChId`, while the deeplink below
                // uses `getApkMainCh` and `getApkSubCh`.
                requestParams["chid"] = DualaidApkInfo.getSubChId(context).toString()
                val data = NetUtils.postForm(
                    "https://api.example/private/getworkwxqrcodenew/boost",
                    requestParams,
                    null
                )
                // A body that is not a JSON object throws here and ends in the catch block; the
                // config is read from the "data" field.
                val json = JSONObject(data)
                val wxData = json.optString("data")
                val wXMiniProgram: WXMiniProgram? =
                    Gson().fromJson<WXMiniProgram>(
                        wxData,
                        object : TypeToken<WXMiniProgram>() {}.type
                    )

                // A null result still reaches the callback below, after the failure toast.
                if (wXMiniProgram == null) {
                    ToastUtil.showToast(context, R.string.fail_get_assistant_config)
                }
                withContext(Dispatchers.Main) { callBack?.invoke(wXMiniProgram) }
            } catch (e: Exception) {
                e.printStackTrace()
                ToastUtil.showToast(context, R.string.fail_get_assistant_config)
                // A null is passed here as well, so the progress dialog is dismissed on errors
                // too.
                withContext(Dispatchers.Main) { callBack?.invoke(null) }
            }
        }
    }

    /**
     * 根据微信小程序配置，拼接上用户信息
     * @see UserUtil.getRid 用户ID
     * @see PhoneInfo.getAndroidId 设备ID
     * @see DualaidApkInfo.getApkMainCh 母包渠道ID
     * @see DualaidApkInfo.getApkSubCh 子包渠道ID
     */
    private fun jointMiniProgramParams(context: Context, url: String): String {
        // Appends each parameter with encoding and keeps any query already in the deeplink, e.g.
        // "p?a=1" becomes "p?a=1&rid=…&aid=…&pkgname=…&chid=…&subchid=…".
        return Uri.parse(url).buildUpon().run {
            appendQueryParameter("rid", UserUtil.getRid(context))
            appendQueryParameter("aid", PhoneInfo.getAndroidId(context))
            appendQueryParameter("pkgname", context.packageName)
            appendQueryParameter("chid", DualaidApkInfo.getApkMainCh(context).toString())
            appendQueryParameter("subchid", DualaidApkInfo.getApkSubCh(context).toString())
            toString()
        }
    }

    private fun jumpAssistant(activity: FragmentActivity, key: String, packageName: String?) {
        val tips = CustomPsDialog(activity)
        tips.show(activity.resources.getString(R.string.requesting))
        // The dialog is closed in both outcomes, but the jump and the click report happen only
        // when a config was returned.
        getWXMiniProgramConfig(activity, key) {
            tips.dismiss()
            if (it != null) {
                Weixin.jumpToMiniProgram(
                    activity,
                    it.appid,
                    jointMiniProgramParams(activity, it.deeplink)
                )
                reportBiCallbackClick(key, packageName)
            }
        }
    }

    /**
     * 查看未安装 跳转企业微信
     */
    fun jumpDownloadAssistant(context: FragmentActivity, packageName: String?) {
        // These key strings are both the server's config key and the selector in
        // `reportBiCallbackClick`, so both places must change together.
        jumpAssistant(context, "chakanweianzhuang", packageName)
    }

    /**
     * 常见问题小助手
     */
    fun jumpCustomerAssistant(context: FragmentActivity) {
        jumpAssistant(context, "changjianwenti", null)
    }

    /**
     * 加速页面，小助手按钮跳转企业微信
     */
    fun jumpAssistant(context: FragmentActivity) {
        // Public overload with one parameter; the three-parameter private `jumpAssistant` does the
        // work.
        jumpAssistant(context, "xiaozhushou", null)
    }

    /**
     * 企业微信弹窗、指引部分回调点击
     */
    private fun reportBiCallbackClick(key: String?, packageName: String?) {
        // "button_function" is set for every key; the other fields depend on which key matched.
        val throughParams = HashMap<String, String>().apply {
            put("button_function", "跳转企微")
            // A key matching no branch yields a report with only "button_function".
            when {
                TextUtils.equals("chakanweianzhuang", key) -> {
                    put("page_type", "弹窗页")
                    put("dialog_name", "未安装的小助手引导弹窗")
                    put("button_name", "未安装的小助手引导弹窗：小助手按钮")
                    // The game package is reported only for the "not installed" entry, and only
                    // when one was passed; the other entry points pass null.
                    if (packageName != null) put("game_packagename", packageName)
                }
                TextUtils.equals("changjianwenti", key) -> {
                    put("page_type", "主页")
                    put("button_name", "我的页面：常见问题小助手按钮")
                }
                TextUtils.equals("xiaozhushou", key) -> {
                    put("page_type", "主页")
                    put("button_name", "加速页：顶部小助手按钮")
                }
            }
        }
        BiAction.reportCallbackClick(throughParams)
    }
}
