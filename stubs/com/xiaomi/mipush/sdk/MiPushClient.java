/*
 * Stand-in for the Xiaomi push SDK (MiPush): not the maker's code; see makerpush.MakerPush.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.Collections;

import makerpush.MakerPush;

public class MiPushClient {

    /**
     * Registers the app: the app's PushMessageReceiver gets the "register" command result, with
     * the new token as its argument.
     */
    public static void registerPush(Context context, String appId, String appKey) {
        String token = MakerPush.newToken("xiaomi", context);
        MiPushCommandMessage result = new MiPushCommandMessage("register", 0L, null, Collections.singletonList(token));
        for (PushMessageReceiver receiver : MakerPush.components(context, PushMessageReceiver.class)) {
            MakerPush.onMain(() -> {
                receiver.onReceiveRegisterResult(context, result);
                receiver.onCommandResult(context, result);
            });
        }
    }
}
