/*
 * Copies a text to the clipboard and, 2000 ms later, brings the WeChat app forward. It can also
 * launch a mini program through the WeChat open SDK and open the app's QR scanner. The two jump
 * methods differ only in the clip content: the first uses getText(), the second the caller's label
 * or a fallback. Both return true at once, before WeChat is opened. openWechat and
 * openQRCodeScanner report any failure to start with a toast rather than throwing.
 */
package com.galtenor.kxqp.support.thirdparty;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.na.R;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.user.account.util.ThreadPool;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信公众号
 */
public class Weixin extends BasePublicNumber {

    public static final String appId = "YOUR_WECHAT_APP_ID";

    public Weixin() {
        super();
        // Sets the inherited name field to empty; addr is left unset, so the inherited URI-based
        // jump is not used by this class.
        name = "";
    }

    @Override
    public boolean jump(final Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The first argument is only the clip's label; the copied text comes from getText, which
        // subclasses can override.
        ClipData textCd = ClipData.newPlainText("ourplay_mobile", getText());
        cm.setPrimaryClip(textCd);
        ToastUtil.showToast(context, R.string.copy_success);
        // context is captured and used 2000 ms later, so it must still be able to start activities
        // at that point.
        ThreadPool.mainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                openWechat(context);
            }
        }, 2000);
        // Always true, even if WeChat later fails to open; that failure only shows up as a toast
        // from openWechat.
        return true;
    }

    public void openWechat(Context context) {
        try {
            Intent intent = new Intent();
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context such as the
            // application.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            context.startActivity(intent);
        } catch (Exception e) {
            // Any failure, for example ActivityNotFoundException when the package is absent, is
            // shown as the not-installed message.
            ToastUtil.showToast(context, R.string.share_sdk_not_install_wechat);
        }
    }

    /**
     * 复制内容到剪贴板,然后延时打开微信
     *
     * @param context
     */
    public boolean jump(final Context context, String label) {
        if (TextUtils.isEmpty(label)) {
            // Null or empty labels fall back to a fixed text, so the clipboard never receives an
            // empty clip.
            label = "ourplay_app";
        }

        //复制
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The same string is used as both the clip label and the copied text.
        ClipData textCd = ClipData.newPlainText(label, label);
        cm.setPrimaryClip(textCd);
        ToastUtil.showToast(context, R.string.copy_success);

        //跳转
        ThreadPool.mainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                openWechat(context);
            }
        }, 2000);
        return true;
    }

    /**
     * 根据小程序原始ID跳转到小程序
     *
     * @param context
     * @param miniProgramId 小程序原始ID
     * @param path
     */
    public static void jumpToMiniProgram(Context context, String miniProgramId, String path) {
        if (TextUtils.isEmpty(miniProgramId)) {
            ToastUtil.showToast(context, context.getString(R.string.get_mini_program_id_failed));
            return;
        }

        // The install check runs before any SDK object is created, so no request is sent without
        // the app.
        if (!weiXinInstalled(context)) {
            ToastUtil.showToast(context, R.string.share_sdk_not_install_wechat);
            return;
        }

        Log.d(TAG, "jumpToMiniProgram: deeplink:" + path);

        IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = miniProgramId; // 填小程序原始id
        // When path is null or empty, req.path stays unset and the mini program opens at its
        // default page.
        if (!TextUtils.isEmpty(path)) {
            req.path = path; //拉起小程序页面的可带参路径，不填默认拉起小程序首页，对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"。
        }
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }

    /**
     * 打开二维码扫描界面
     * 通过在启动微信的Intent中放入extra "LauncherUI.From.Scaner.Shortcut" 进入扫一扫界面。
     */
    public void openQRCodeScanner(Context context) {
        try {
            // getLaunchIntentForPackage returns null when the package is not installed; putExtra
            // then throws, and the catch below shows the not-installed toast.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");; // 微信包：com.tencent.mm
            intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
            intent.setAction("android.intent.action.VIEW");
            // setFlags replaces the flags that came with the launch intent instead of adding to
            // them.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(context, R.string.share_sdk_not_install_wechat);
        }
    }


    public static boolean weiXinInstalled(Context context) {
        PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        boolean isContant = true;
        try {
            // Only NameNotFoundException marks WeChat as absent; any successful lookup leaves the
            // result true.
            packageManager.getPackageInfo("com.tencent.mm", PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            isContant = false;
        }
        return isContant;
    }

    public String getText() {
        return "ourplay_app";
    }

}
