/*
 * Stand-in for the QQ open SDK (QQ share is an outside service; only the members the app calls).
 * A share goes to the QQ app when it is installed, as a text share of the link; without QQ the
 * listener hears the SDK's "QQ not installed" error.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {
    private static boolean permissionGranted;
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context, String authority) {
        return new Tencent(appId);
    }

    /** The app has the user's consent to let the SDK read device data. */
    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener);
    }

    private void share(Activity activity, Bundle params, IUiListener listener) {
        Intent qq = activity.getPackageManager().getLaunchIntentForPackage("com.tencent.mobileqq");
        if (qq == null || !permissionGranted) {
            listener.onError(new UiError(-6, "QQ is not installed", appId));
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND).setPackage("com.tencent.mobileqq").setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, params.getString("title"))
                .putExtra(Intent.EXTRA_TEXT, params.getString("summary") + " " + params.getString("targetUrl"));
        activity.startActivity(send);
        listener.onComplete(params);
    }
}
