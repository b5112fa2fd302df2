/*
 * Shares a link to QQ or Qzone through the Tencent SDK. ensureTencent lazily sets the file
 * provider authority and creates the shared Tencent instance. shareLink fills a Bundle for the
 * chosen target and passes one static listener that only logs the result.
 */
package app.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.tauth.DefaultUiListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import app.qualavik.GameUtil;
import app.log.Logger;

public class QqShareUtil {
    /**
     * Empty until ensureTencent sets it to "<package>.fileProvider"; a non-empty value set before
     * that is kept.
     */
    public static String fileProviderAuthority = "";//分享文件需要的
    public static Tencent tencent;

    public static void ensureTencent(Context context) {
        if (TextUtils.isEmpty(fileProviderAuthority)) {
            fileProviderAuthority = context.getPackageName() + ".fileProvider";
        }
        // Created once and then reused, so the context from the first call is the one the instance
        // was built with.
        if (tencent == null) {
            tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context, fileProviderAuthority);
        }
    }

    /**
     * Shared by every share call; each callback only writes a debug log.
     */
    public static IUiListener uiListener = new DefaultUiListener() {
        @Override
        public void onCancel() {
            Logger.d("QQShareUtil", "IUiListener.onCancel");
        }

        @Override
        public void onComplete(Object o) {
            Logger.d("QQShareUtil", "IUiListener.onCancel: " + o.toString());
        }

        @Override
        public void onError(UiError uiError) {
            Logger.d("QQShareUtil", "IUiListener.onError: " + uiError.errorMessage);
        }

        @Override
        public void onWarning(int i) {
            Logger.d("QQShareUtil", "IUiListener.onWarning: " + i);
        }
    };

    /**
     * shareType 0 sends to QQ with a single image URL string and the app label as appName.
     * shareType 1 sends to Qzone with the image as a one-element list, which is left out when icon
     * is empty. Any other value does nothing beyond ensureTencent.
     */
    public static void shareLink(Activity activity, String title, String desc, String url, String icon, int shareType) {
        ensureTencent(activity);
        if (shareType == 0) {
            Bundle params = new Bundle();
            params.putInt("req_type", 1);
            params.putString("title", title);
            params.putString("summary", desc);
            params.putString("targetUrl", url);
            params.putString("imageUrl", icon);
            params.putString("appName", GameUtil.getAppLabel(activity));
            tencent.shareToQQ(activity, params, uiListener);
        } else if (shareType == 1) {
            Bundle params = new Bundle();
            params.putInt("req_type", 1);
            params.putString("title", title);
            params.putString("summary", desc);
            params.putString("targetUrl", url);
            if (!TextUtils.isEmpty(icon)) {
                ArrayList<String> imageUrls = new ArrayList<>();
                imageUrls.add(icon);
                params.putStringArrayList("imageUrl", imageUrls);//分享的图片, 以ArrayList<String>的类型传入
            }
            tencent.shareToQzone(activity, params, uiListener);
        }
    }
}
