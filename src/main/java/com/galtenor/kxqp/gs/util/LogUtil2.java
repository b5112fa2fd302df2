/*
 * Extends Logger with a chunked debug print for long messages and a switch that turns debug
 * logging off.
 */
package com.galtenor.kxqp.gs.util;

import debug.DebugFlags;
import log.Logger;

/**
 * 用来做日志开关的
 */
public class LogUtil2 extends Logger {

    public static boolean initialized = false;

    /**
     * 分段打印长日志
     */
    public static void logChunked(String TAG, String msg) {
        // Prints nothing unless Logger.isDebug is on; msg must not be null.
        if (!Logger.isDebug) {
            return;
        }

        String lineSep = System.getProperty("line.separator");
        // Pieces are 1100 characters long, so a 2500-character msg prints as 1100, 1100 and then
        // the remaining 300. Each piece after the first is prefixed by a space and the line
        // separator.
        int l = 1100;
        int strLength = msg.length();
        int cruLength = 0;
        int cruCount = strLength / l;
        if (cruCount > 0) {
            Logger.d(TAG, msg.substring(cruLength, cruLength + l));
            cruLength = cruLength + l;
            for (int i = 1; i < cruCount; i++) {
                Logger.d(TAG, " " + lineSep + msg.substring(cruLength, cruLength + l));
                cruLength = cruLength + l;
            }
            if (cruLength != strLength) {
                Logger.d(TAG, " " + lineSep + msg.substring(cruLength, strLength));
            }
        } else {
            Logger.d(TAG, msg);
        }

    }

    /**
     * 关闭日志
     */
    public static void disableDebugLogging() {
        // Acts on the first call and on any later call that finds debug turned back on;
        // Logger.isDebug and DebugFlags.enabled both end up false.
        if (!initialized || Logger.isDebug) {
            initialized = true;
            Logger.isDebug = false;
            DebugFlags.enabled = false;
        }
    }

}
