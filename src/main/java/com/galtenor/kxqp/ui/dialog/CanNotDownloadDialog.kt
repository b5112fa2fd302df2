/*
 * A dialog fragment that tells the user a game can't be downloaded here and offers a button to get
 * it elsewhere by packageName. Callers must set packageName and versionCode before the button is
 * pressed. onViewCreated formats the message from string resources, and onResume makes the window
 * transparent and full width. onClick opens a custom-scheme link in an installed app, or a web
 * page if that app is missing, then dismisses and reports analytics. Cancelling reports a separate
 * click event.
 */
package com.galtenor.kxqp.ui.dialog

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.mibelor.na.R
import com.galtenor.kxqp.statistics.BiAction
import com.galtenor.kxqp.util.AppInfoUtils
import com.galtenor.kxqp.util.resource.ResourceUtil

class CanNotDownloadDialog :DialogFragment(), View.OnClickListener {
    /**
     * Must be set before any click; onClick throws IllegalArgumentException if it is not.
     */
    lateinit var packageName :String
    /**
     * Must also be set before a click, because onClick reads it for the report, and an unset
     * lateinit throws there.
     */
    lateinit var versionCode :String

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_can_not_download, container, false);
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val tvMsg = view.findViewById<TextView>(R.id.msg);
        val btnGoToGT = view.findViewById<TextView>(R.id.btn_go_to_gt);
        if (tvMsg != null) {
            val string = ResourceUtil.getString(activity, "msg_can_not_download");
            val appName = ResourceUtil.getString(activity, "app_name");
            // The message resource needs a format placeholder that receives the app name.
            tvMsg.text = String.format(string, appName);
        }

        if (btnGoToGT != null) {
            btnGoToGT.setOnClickListener(this);
        }
    }

    /**
     * Guards only against a dialog that is already visible, so a repeated call doesn't add a
     * second copy under the same tag while one is showing.
     */
    fun show(fr:androidx.fragment.app.FragmentManager) {
        if (!isVisible) {
            show(fr, "CanNotDownload");
        }
    }

    override fun onResume() {
        super.onResume()
        // The window exists by onResume. The transparent background lets the layout's own
        // background show, and MATCH_PARENT widens the dialog past the default dialog width.
        dialog?.window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    override fun onClick(v: View) {
        var buttonName = ""
        if (!this::packageName.isInitialized) {
            throw IllegalArgumentException("没有设置包名");
        }
        // When the target package is installed, the deep link is sent to that package only.
        // Otherwise the same package name goes into a web URL that is opened with ACTION_VIEW.
        if (AppInfoUtils.isExist(activity, "com.hotplaygames.gt")) {
            val uri = Uri.parse("xapkdownload://xapkdownload.com/detail?pkg=" + packageName);
            val intent = Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.hotplaygames.gt");
            activity?.startActivity(intent);
            buttonName = "跳转GTapp"
        } else {
            val url = "http://www.hotplaygames.com/details/?apkpkg=$packageName";
            val intent = Intent();
            intent.action = Intent.ACTION_VIEW;
            intent.data = Uri.parse(url);
            activity?.startActivity(intent);
            buttonName = "跳转GT网页"
        }
        // The dialog closes after launching and before the reports, and buttonName records which
        // route was taken.
        dismiss()

        val params = HashMap<String, String>()
        params.put("game_packagename", packageName)
        params.put("game_version", versionCode)
        params.put("dialog_name", "第三方链接跳转弹窗")
        params.put("button_function", buttonName)
        BiAction.reportThirdPartyLoad(params)
        reportBiClickEvent("第三方链接跳转弹窗前往下载按钮", "跳转第三方下载")
    }

    /**
     * Runs on back press or an outside touch but not on dismiss() from onClick, so each use
     * reports only one of the two click events.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        reportBiClickEvent("第三方链接跳转弹窗取消", "弹窗取消")
    }

    /**
     * Shared click-report fields; callers supply only the button name and function.
     */
    private fun reportBiClickEvent(buttonName: String, buttonFunction: String) {
        val params = HashMap<String, String>()
        params.put("dialog_name", "第三方链接跳转弹窗")
        params.put("page_type", "弹窗页")
        params.put("button_name", buttonName)
        params.put("button_function", buttonFunction)
        BiAction.reportClickEvent(params)
    }
}
