package com.galtenor.kxqp.util.info;

import android.content.Context;

import app.info.DeviceInfo;

/**
 * The device information of app.info.DeviceInfo under the names the kxqp, account and statistics
 * files call, with the Android id from UserInfoUtil.
 */
public class PhoneInfo extends DeviceInfo {

    /** Turns on UserInfoUtil's debug log. */
    public static boolean LOG_STATUS = false;

    public static String getAndroidId(Context context) {
        return UserInfoUtil.getAndroidId(context);
    }

    /** The Android id as the user-info file holds it; only the main process mirrors it to the preferences. */
    public static String getAndroidId(Context context, boolean isMainProcess) {
        return UserInfoUtil.getUserInfoMapFromFile(context, isMainProcess, null).get(UserInfoUtil.ANDROIDID);
    }

    public static String getModel(Context context) {
        return getCachedModel(context);
    }

    public static boolean isNetworkConnected(Context context) {
        return isActiveNetworkConnected(context);
    }

    public static String getNetType(Context context) {
        return getNetworkType(context);
    }

    public static String getScreenDensity(Context context) {
        return getScreenResolution(context);
    }

    public static String getSDKVersion() {
        return getSdkVersionString();
    }

    public static String getAndroidVersion() {
        return getOsRelease();
    }

    public static String getAbi() {
        return getCpuAbi();
    }

    public static String getAbi2() {
        return getCpuAbi2();
    }

    public static String getStringOfProperty(String key) {
        return getSystemProperty(key);
    }
}
