package settings;

/**
 * Whether the app may run games through its acceleration proxy; App turns it on at start.
 */
public final class ProxySettings {

    public static boolean enabled;

    private ProxySettings() {
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    /** Back to the state App sets at start (on an account change). */
    public static void reset() {
        enabled = true;
    }
}
