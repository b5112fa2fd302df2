/*
 * Logs under fixed tags: e always logs an error under CATHTTP, while d and time write debug output
 * only when DEBUG is on.
 */
package com.galtenor.kxqp.network.cathttp;

import android.util.Log;

/**
 * Description : 日志工具
 */
public class Logger {

    public static final String TAG = "CATHTTP";
    public static boolean DEBUG = false;
    public static String TAG_LIVE = "requestLive";
    public static String TAG_REJECT = "reject";
    public static String TAG_REQUEST_INFO = "requestInfo";
    public static String TAG_RESPONSE_INFO = "responseInfo";
    public static String TAG_TIMER = "network_timer";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void d(String tag, Object message) {
        if (DEBUG) {
            Log.d(tag, message + "");
        }
    }

    public static void time(long time) {
        if (DEBUG) {
            // Elapsed milliseconds since the given start, e.g. a start of 1000 read at 1250 logs
            // 250.
            long random = System.currentTimeMillis() - time;
            Log.d(TAG_TIMER, random + "");
        }
    }
}
