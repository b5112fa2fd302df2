/*
 * Stand-in for Huawei Mobile Services push (HMS): not the maker's code; see makerpush.MakerPush.
 */
package com.huawei.hms.api;

import android.content.Context;

import makerpush.MakerPush;

public class HuaweiMobileServicesUtil {

    /** 0 on a Huawei phone, else 1 (the services are missing). */
    public static int isHuaweiMobileServicesAvailable(Context context) {
        return MakerPush.isMakerPhone("huawei") ? 0 : 1;
    }
}
