package log;

/**
 * The app's logger under the name most of its files import; it is the same logger as
 * com.galtenor.kxqp.util.log.LogUtil (one isDebug switch), with debug() as another name for d().
 */
public class Logger extends com.galtenor.kxqp.util.log.LogUtil {

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }
}
