/*
 * Stand-in for the vivo push SDK: not the maker's code; see makerpush.MakerPush.
 */
package com.vivo.push;

import android.content.Context;

import com.vivo.push.sdk.PushMessageCallback;

import makerpush.MakerPush;

public class PushClient {
    private final Context context;

    private PushClient(Context context) {
        this.context = context;
    }

    public static PushClient getInstance(Context context) {
        return new PushClient(context.getApplicationContext());
    }

    public boolean isSupport() {
        return MakerPush.isMakerPhone("vivo");
    }

    public void initialize(PushConfig config) {
    }

    /**
     * On a vivo phone the listener gets 0 and the app's receivers get a new regId; else the
     * listener gets 1.
     */
    public void turnOnPush(IPushActionListener listener) {
        if (!isSupport()) {
            listener.onStateChanged(1);
            return;
        }
        listener.onStateChanged(0);
        String regId = MakerPush.newToken("vivo", context);
        for (PushMessageCallback receiver : MakerPush.components(context, PushMessageCallback.class)) {
            MakerPush.onMain(() -> receiver.onReceiveRegId(context, regId));
        }
    }
}
