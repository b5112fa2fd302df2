package app.logging;

/** The app's logger (log.Logger) under the name TestConfigInjector imports. */
public class Logger extends log.Logger {
}
