/*
 * Wraps the log.Logger switches: init sets whether debug output and stack traces are on, and the
 * output helpers below print only while Logger.isDebug is on, either cutting long text into pieces
 * or building a message only when it will be shown.
 */
package com.galtenor.kxqp.util;

import settings.LogSettings;

import log.Logger;

public class LogUtil extends Logger {

    private static final String TAG = "LogUtil";

    private static boolean once;

    /**
     * Only the first call takes effect; later calls cannot change either setting.
     */
    public static void init(boolean enableLog, boolean showStackTrace) {
        if (!once) {
            once = true;
            isDebug = enableLog;
            LogSettings.showStackTrace = showStackTrace;
        }
    }


    /**
     * 将过长的日志按3072个字符分段输出
     */
    public static void splitOut(String key, String value) {
        if (Logger.isDebug) {
            final int maxLength = 3 * 1024;
            // A 7000-character value prints as 3072, 3072 and then 856 characters.
            while (value.length() > maxLength) {
                Logger.d(key, value.substring(0, maxLength));
                value = value.substring(maxLength);
            }
            Logger.d(key, value);
        }
    }

    /**
     * The message is only built when debug logging is on, which saves the cost of building strings
     * that would be thrown away.
     */
    public static void d(String key, LazyMessage lazyMessage) {
        if (Logger.isDebug) {
            Logger.d(key, lazyMessage.getMessage());
        }
    }

    public static void splitOut(String key, LazyMessage lazyMessage) {
        if (Logger.isDebug) {
            splitOut(key, lazyMessage.getMessage());
        }
    }

    @FunctionalInterface
    public interface LazyMessage {
        String getMessage();
    }
}
