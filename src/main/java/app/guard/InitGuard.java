/*
 * Holds a public static flag that markInitialized sets true once.
 */
package app.guard;

public class InitGuard {
    public static boolean initialized = false;

    public static void markInitialized() {
        if (!initialized) {
            initialized = true;
        }
    }
}
