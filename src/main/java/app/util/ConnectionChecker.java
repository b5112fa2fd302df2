package app.util;

import android.content.Context;

import app.info.DeviceInfo;

/** Network state checks (app.info.DeviceInfo) under the names the callers use. */
public class ConnectionChecker extends DeviceInfo {

    public static boolean isNetworkAvailable(Context context) {
        return isActiveNetworkConnected(context);
    }

    public static boolean isNetworkConnected(Context context) {
        return isActiveNetworkConnected(context);
    }

    public static boolean isConnected(Context context) {
        return isActiveNetworkConnected(context);
    }

    public static boolean isNetworkUsable(Context context) {
        return isActiveNetworkConnected(context);
    }

    public static boolean isNoNetwork(Context context) {
        return !isActiveNetworkConnected(context);
    }
}
