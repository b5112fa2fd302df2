package com.galtenor.kxqp.util;

import android.content.Context;

import app.info.DeviceInfo;

public class NetworkStateUtils {

    public static boolean ifNetUsable(Context context) {
        return DeviceInfo.isActiveNetworkConnected(context);
    }
}
