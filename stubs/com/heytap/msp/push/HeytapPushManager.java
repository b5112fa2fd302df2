/*
 * Stand-in for the OPPO (HeyTap) push SDK: not the maker's code; see makerpush.MakerPush.
 */
package com.heytap.msp.push;

import android.content.Context;

import com.heytap.msp.push.callback.ICallBackResultService;

import makerpush.MakerPush;

public class HeytapPushManager {

    public static void init(Context context, boolean debug) {
    }

    public static boolean isSupportPush(Context context) {
        return MakerPush.isMakerPhone("oppo", "oneplus", "realme");
    }

    /**
     * The callback gets code 0 and a new token on an OPPO phone, else code -1 and no token.
     */
    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        if (isSupportPush(context)) {
            callback.onRegister(0, MakerPush.newToken("oppo", context), null, null);
        } else {
            callback.onRegister(-1, null, "push not supported", null);
        }
    }
}
