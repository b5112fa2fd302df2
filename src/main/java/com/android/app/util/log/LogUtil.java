package com.android.app.util.log;

/** The app's logger (log.Logger) under the name OaidHelper imports. */
public class LogUtil extends log.Logger {
}
