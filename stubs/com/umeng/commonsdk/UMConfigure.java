/*
 * Stand-in for the Umeng analytics SDK's entry point (no registry here serves the SDK): a plain
 * stand-in that keeps the app key, channel and settings it is given, and sends nothing.
 */
package com.umeng.commonsdk;

import android.content.Context;

public final class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    public static final int DEVICE_TYPE_BOX = 2;

    public static String appKey;
    public static String channel;
    public static int deviceType;
    public static String pushSecret;
    public static boolean logEnabled;
    public static boolean preInitialized;
    public static boolean initialized;

    private UMConfigure() {
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void preInit(Context context, String key, String ch) {
        appKey = key;
        channel = ch;
        preInitialized = true;
    }

    public static void init(Context context, String key, String ch, int type, String secret) {
        appKey = key;
        channel = ch;
        deviceType = type;
        pushSecret = secret;
        initialized = true;
    }
}
