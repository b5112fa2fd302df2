package com.galtenor.user.account.util;

/**
 * The account module's logger (LogUtil) under the name its network files import; DEBUG and enabled
 * are its debug switch (off in this release build: no debug interceptors).
 */
public class Logger extends LogUtil {

    public static boolean DEBUG = false;
    public static boolean enabled = DEBUG;

    public static void logDebug(String tag, String msg) {
        d(tag, msg);
    }
}
