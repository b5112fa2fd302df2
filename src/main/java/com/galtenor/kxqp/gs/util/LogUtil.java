package com.galtenor.kxqp.gs.util;

import com.mibelor.gspace.BuildConfig;

/** The app's logger (log.Logger through com.galtenor.kxqp.util.LogUtil) under the name the kxqp files import. */
public class LogUtil extends com.galtenor.kxqp.util.LogUtil {

    /** Sets the log switch from the build's settings, once per process. */
    public static void init() {
        init(BuildConfig.BUILD_LOG_SWITCH, BuildConfig.DEBUG);
    }
}
