package com.android.admodule.util;

import android.util.Log;

/**
 * Description : 日志打印工具类
 */
public class LogUtil {
    private static final String TAG = "LogUtil";
    /**
     * 是否打印日志
     */
    public static boolean isDebug;

    public static final String TAG_FATAL = "FATAL EXCEPTION";

    /**
     * The constructor throws, so the class is used only through its static methods.
     */
    public LogUtil() {
        //避免被实例化
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void i(String msg) {
        // The single-argument variants log under the fixed tag "LogUtil".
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


    /**
     * These log only when isDebug is set. It defaults to false, so nothing is printed until it is
     * switched on. Null content is printed as "null".
     */
    public static void i(String tag, String content) {
        if (isDebug) {
            Log.i(tag, content == null ? "null" : content);
        }
    }

    public static void d(String tag, String content) {
        if (isDebug) {
            Log.d(tag, content == null ? "null" : content);
        }
    }

    public static void e(String tag, String content) {
        if (isDebug) {
            Log.e(tag, content == null ? "null" : content);
        }
    }

    public static void v(String tag, String content) {
        if (isDebug) {
            Log.v(tag, content == null ? "null" : content);
        }
    }

    public static void w(String tag, String content) {
        if (isDebug) {
            Log.w(tag, content == null ? "null" : content);
        }
    }

    // 不受 isDebug 控制，tag 加 "System-" 前缀
    public static void o(String tag, String content) {
        // This ignores isDebug and is always printed.
        Log.w("System-" + tag, content == null ? "null" : content);
    }

    /**
     * 输出时不会去验证{@link #isDebug},避免测试时没有日志
     * @param tag tag
     * @param content content
     */
    public static void fatal(String tag, String content) {
        // Always printed under TAG_FATAL, with tag and content joined by a tab. For example, tag
        // "Net" and content "x" give "Net\tx".
        Log.e(TAG_FATAL, String.format("%s\t%s", tag, content));
    }
}
