package logger;

/** The app's logger (log.Logger) under the name VipViewModel imports. */
public class Logger extends log.Logger {
}
