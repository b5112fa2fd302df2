package callback;

import login.LoginResultListener;

/**
 * Holds the listener that hears how logins go (ActivityLogin.launchWithListener); ActivityLogin
 * drops it when it closes.
 */
public class LoginResultHolder {
    private static LoginResultListener listener;

    public static void setListener(LoginResultListener resultListener) {
        listener = resultListener;
    }

    public static LoginResultListener getListener() {
        return listener;
    }
}
