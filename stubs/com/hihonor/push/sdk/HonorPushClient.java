/*
 * Stand-in for the Honor push SDK: not the maker's code; see makerpush.MakerPush.
 */
package com.hihonor.push.sdk;

import android.content.Context;

import makerpush.MakerPush;

public class HonorPushClient {
    private static final HonorPushClient INSTANCE = new HonorPushClient();

    public static HonorPushClient getInstance() {
        return INSTANCE;
    }

    public boolean checkSupportHonorPush(Context context) {
        return MakerPush.isMakerPhone("honor");
    }

    /**
     * With autoInit the app gets its token at once, in its HonorMessageService.onNewToken.
     */
    public void init(Context context, boolean autoInit) {
        if (!autoInit || !checkSupportHonorPush(context)) {
            return;
        }
        String token = MakerPush.newToken("honor", context);
        for (HonorMessageService service : MakerPush.components(context, HonorMessageService.class)) {
            MakerPush.onMain(() -> service.onNewToken(token));
        }
    }
}
