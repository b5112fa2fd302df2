/*
 * Stand-in for Huawei Mobile Services push (HMS): not the maker's code; see makerpush.MakerPush.
 */
package com.huawei.hms.aaid;

import android.content.Context;

import makerpush.MakerPush;

public class HmsInstanceId {
    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context;
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    /** A new push token for this app. */
    public String getToken(String appId, String scope) {
        return MakerPush.newToken("huawei", context);
    }
}
