/*
 * Opens a WeChat mini program by its id, with an optional path. It first checks for an empty id
 * and for WeChat being installed, and on either failure shows a toast and returns. It then builds
 * a release-type WXLaunchMiniProgram request and sends it through an IWXAPI. isWeChatInstalled
 * treats any failure to look up the com.tencent.mm package as not installed.
 */
package app.share2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.mibelor.na.R;
import com.galtenor.kxqp.util.ToastUtil;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import log.Logger;

/**
 * 可以jump任意小程序
 */
public class MiniProgramJumper extends WeChatBase {

    public static void jumpToMiniProgram(final Context context, final String id, String deeplink) {
        if (TextUtils.isEmpty(id)) {
            ToastUtil.showToast(context, context.getString(R.string.get_mini_program_id_failed));
            return;
        }
        if (!isWeChatInstalled(context)) {
            ToastUtil.showToast(context, R.string.share_sdk_not_install_wechat);
            return;
        }

        new StringBuilder().append("jumpToMiniProgram: deeplink:").append(deeplink);

        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = id;
        // A null or empty deeplink leaves req.path unset, so only the id is sent.
        if (!TextUtils.isEmpty(deeplink)) {
            req.path = deeplink;
        }
        Logger.d("BasePublicNumber", "jumpToMiniProgram type RELEASE");
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }

    public static boolean isWeChatInstalled(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // For an absent package, getPackageInfo throws NameNotFoundException. That exception
            // is swallowed, so packageInfo stays null and the method returns false.
            packageInfo = packageManager.getPackageInfo("com.tencent.mm",
                    PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }
}
