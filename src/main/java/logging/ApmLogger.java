package logging;

/** The app's logger (log.Logger) under the name the APM files import. */
public class ApmLogger extends log.Logger {

    public static void log(String tag, String msg) {
        d(tag, msg);
    }
}
