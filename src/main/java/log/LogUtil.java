package log;

/** The app's logger (log.Logger) under the name SplashManager imports. */
public class LogUtil extends Logger {
}
