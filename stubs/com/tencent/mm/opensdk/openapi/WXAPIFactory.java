/*
 * Stand-in for the WeChat OpenSDK (a sign-in, share and billing service): only the members the
 * app calls. WeChat itself is a phone app that is not here: the API finds it installed only when
 * the package com.tencent.mm is. Then a pay request is answered as WeChat Pay would, through the
 * app's <package>.wxapi.WXPayEntryActivity, and a mini-program launch through
 * <package>.wxapi.WXEntryActivity; the stand-in answers unpaid (errCode -2: the user paid
 * nothing). The intents carry their content in the extras named in WXApiStandIn.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

public final class WXAPIFactory {
    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXApiStandIn(context, appId);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApiStandIn(context, appId);
    }
}
