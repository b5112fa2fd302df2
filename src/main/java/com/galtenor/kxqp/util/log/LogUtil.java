/*
 * Wraps android.util.Log behind the static isDebug switch. The i, d, e, v and w methods print only
 * while isDebug is true, but o and fatal always print. The one-argument overloads forward with the
 * fixed "LogUtil" tag, and a null message is logged as the text "null".
 */
package com.galtenor.kxqp.util.log;

import android.util.Log;

/**
 *打印日志
 */
public class LogUtil {

    public static boolean isDebug = false;//是否需要打印日志

    public LogUtil() {
        /* cannot be instantiated */
        throw new UnsupportedOperationException("cannot be instantiated");
    }
    private static final String TAG = "LogUtil";
    public static final String TAG_FATAL = "FATAL EXCEPTION";


    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }
    public static void v(String msg) {
        v(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (isDebug) Log.i(tag, msg == null ? "null" : msg);
    }

    public static void d(String tag, String msg) {
        if (isDebug) Log.d(tag, msg == null ? "null" : msg);
    }

    public static void e(String tag, String msg) {
        if (isDebug) Log.e(tag, msg == null ? "null" : msg);
    }
    public static void v(String tag, String msg) {
        if (isDebug) Log.v(tag, msg == null ? "null" : msg);
    }

    public static void w(String tag, String msg) {
        if (isDebug) Log.w(tag, msg == null ? "null" : msg);
    }

    /**
     * Ignores isDebug and logs at warn level under a prefixed tag, e.g. tag "Net" becomes
     * "System-Net".
     */
    public static void o(String tag, String msg) {
        Log.w("System-" + tag, msg == null ? "null" : msg);
    }

    public static void fatal(String tag, String msg) {
        // Puts the caller's tag inside the message after the fixed tag, tab-separated, e.g. tag
        // "Io" and msg "x" log "Io\tx".
        Log.e(TAG_FATAL, String.format("%s\t%s", tag, msg));
    }
}
