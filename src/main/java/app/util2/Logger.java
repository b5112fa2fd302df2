package app.util2;

/** The app's logger (log.Logger) under the name the schedule files import. */
public class Logger extends log.Logger {

    public static void log(String msg) {
        d(msg);
    }
}
