package app.log;

/** The app's logger (log.Logger) under the name the app/ files import. */
public class Logger extends log.Logger {

    public static void logDebug(String tag, String msg) {
        d(tag, msg);
    }
}
