package debug;

/** The debug switch turned off by LogUtil2.disableDebugLogging. */
public class DebugFlags {
    public static boolean enabled;
}
