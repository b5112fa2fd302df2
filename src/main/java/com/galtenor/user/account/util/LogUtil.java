/*
 * Thin wrapper over the platform log: i, d, e, v and w log only while the static isDebug flag is
 * true, and the single-argument forms use the fixed tag "LogUtil". o and fatal log whatever the
 * flag says. A null message is logged as the text "null".
 */
package com.galtenor.user.account.util;

import android.util.Log;

public class LogUtil {

    public static final String TAG_FATAL = "FATAL EXCEPTION";
    private static final String TAG = "LogUtil";
    public static boolean isDebug = true;

    /**
     * Always throws, so the class is used only through its static members.
     */
    public LogUtil() {
        /* cannot be instantiated */
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static void i(String message) {
        i(TAG, message);
    }

    public static void d(String message) {
        d(TAG, message);
    }

    public static void e(String message) {
        e(TAG, message);
    }

    public static void v(String message) {
        v(TAG, message);
    }

    public static void i(String tag, String message) {
        if (isDebug) {
            if (null == message) {
                message = "null";
            }
            Log.i(tag, message);
        }
    }

    public static void d(String tag, String message) {
        if (isDebug) {
            if (null == message) {
                message = "null";
            }
            Log.d(tag, message);
        }
    }

    public static void e(String tag, String message) {
        if (isDebug) {
            if (null == message) {
                message = "null";
            }
            Log.e(tag, message);
        }
    }

    public static void v(String tag, String message) {
        if (isDebug) {
            if (null == message) {
                message = "null";
            }
            Log.v(tag, message);
        }
    }

    public static void w(String tag, String message) {
        if (isDebug) {
            if (null == message) {
                message = "null";
            }
            Log.w(tag, message);
        }
    }

    /**
     * Writes at warning level under the given tag prefixed with "System-", so "Net" becomes
     * "System-Net".
     */
    public static void o(String tag, String message) {
        if (null == message) {
            message = "null";
        }
        Log.w("System-" + tag, message);
    }

	/**
	 * Logs at error level under TAG_FATAL, with the caller's tag and the stack text joined by a
	 * tab.
	 */
	public static void fatal(String tag, String stack){
		Log.e(TAG_FATAL, String.format("%s\t%s", tag, stack));
	}

}
