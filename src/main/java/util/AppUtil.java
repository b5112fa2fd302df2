package util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.info.DeviceInfo;
import log.Logger;

/** Logging and network helpers of the statistics code. */
public class AppUtil {

    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    /** A mobile network that goes through the system's default proxy (a WAP access point). */
    public static final int NETWORK_MOBILE_PROXY = 2;
    public static final int NETWORK_MOBILE = 3;

    public static boolean isLogEnabled() {
        return Logger.isDebug;
    }

    public static void logInfo(String tag, String msg) {
        Logger.i(tag, msg);
    }

    public static void logWarn(String msg) {
        Logger.w("AppUtil", msg);
    }

    public static boolean isNetworkConnected(Context context) {
        return DeviceInfo.isActiveNetworkConnected(context);
    }

    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        return getProxyHost(context) != null ? NETWORK_MOBILE_PROXY : NETWORK_MOBILE;
    }

    public static String getProxyHost(Context context) {
        return android.net.Proxy.getHost(context);
    }

    public static int getProxyPort(Context context) {
        return android.net.Proxy.getPort(context);
    }
}
