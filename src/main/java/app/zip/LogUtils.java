/*
 * Holds a LogPrinter hook, with both fields starting on the same empty instance, and a debug flag
 * that ZipUtils checks before calling log.
 */
package app.zip;

public class LogUtils {


  public static LogPrinter logger;
  public static LogPrinter defaultLogger = logger = new LogPrinter() {
  };

  public static boolean debug = false;

  // Only assembles the message; nothing is printed.
  public static void log(String tag, String... logItems) {
    StringBuilder stringBuilder = new StringBuilder(400);
    for (int i = 0, count = logItems.length; i < count; i++) {
      stringBuilder.append(logItems[i]);
    }
  }
}
