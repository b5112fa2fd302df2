/*
 * Both logging methods take a tag and a message and do nothing.
 */
package com.android.downloadmodule;

public class LogUtil {

    private static final boolean logDebug = false;
    public static void d(String tag, String msg) {
    }
    public static void e(String tag, String msg) {
    }

}
