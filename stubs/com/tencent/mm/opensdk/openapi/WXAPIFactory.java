/*
 * Stand-in for the WeChat OpenSDK (no registry here serves it), with only the members the app
 * calls so far: WXAPIFactory hands out an IWXAPI that passes each request to the WeChat app
 * (package com.tencent.mm) as an intent carrying the request's fields.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class WXAPIFactory {
    /** The package of the WeChat app that requests go to. */
    public static final String WECHAT_PACKAGE = "com.tencent.mm";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return req -> {
            Bundle bundle = new Bundle();
            req.toBundle(bundle);
            bundle.putString("appId", appId);
            bundle.putString("callerPackage", context.getPackageName());
            Intent intent = new Intent().setPackage(WECHAT_PACKAGE).putExtras(bundle)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                return false;
            }
        };
    }
}
