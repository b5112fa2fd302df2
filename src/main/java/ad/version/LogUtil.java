package ad.version;

/** The app's logger (log.Logger) under the name AdBiManager imports. */
public class LogUtil extends log.Logger {

    public static void log(String tag, String msg) {
        d(tag, msg);
    }
}
