package logging;

/** The app's logger (log.Logger) under the name BIApm imports. */
public class LogUtil extends log.Logger {
}
