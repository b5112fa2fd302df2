package com.android.app.util.log;

/** The app's logger (log.Logger) under the name the statistics reporter imports. */
public class AppLogger extends log.Logger {
}
