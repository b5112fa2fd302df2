package settings;

/** Logging settings set by com.galtenor.kxqp.util.LogUtil.init. */
public class LogSettings {
    public static boolean showStackTrace;
}
