/*
 * Logging sink for the download code whose log method discards both tag and message, so every
 * Logger.log call has no effect.
 */
package app.download4;

public class Logger {

    public static void log(String tag, String log) {
        // no-op
    }
}
