package account.dialog;

/**
 * Whether the account network helpers log their requests.
 */
public class LogConfig {
    public static boolean debug = false;
}
