/*
 * Stand-in for the one-tap phone-number login SDK (cn.fly.verify, a sign-in service that asks the
 * carrier for the phone's number): not rebuilt. This device has no carrier to ask, so every
 * verification answers "not available" through onFailure, and the app falls back to its own login
 * screens as it does when the service fails. The settings calls are taken and kept.
 */
package cn.fly.verify;

import cn.fly.verify.common.exception.VerifyException;
import cn.fly.verify.datatype.UiSettings;

public class FlyVerify {
    /** The code and message of the answer: no carrier verification here. */
    public static final int CODE_NOT_AVAILABLE = 6119140;
    public static final String MSG_NOT_AVAILABLE = "one-tap login not available";

    static boolean policyGranted;
    static boolean debugMode;
    static int timeOut;
    static boolean autoFinish = true;
    static UiSettings uiSettings;

    public static void submitPolicyGrantResult(boolean granted) {
        policyGranted = granted;
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void setTimeOut(int millis) {
        timeOut = millis;
    }

    public static void autoFinishOAuthPage(boolean auto) {
        autoFinish = auto;
    }

    public static void setUiSettings(UiSettings settings) {
        uiSettings = settings;
    }

    /** No authorization page is ever shown, so there is none to close. */
    public static void finishOAuthPage() {
    }

    public static void preVerify(PreVerifyCallback callback) {
        callback.onFailure(new VerifyException(CODE_NOT_AVAILABLE, MSG_NOT_AVAILABLE));
    }

    public static void verify(VerifyCallback callback) {
        callback.onFailure(new VerifyException(CODE_NOT_AVAILABLE, MSG_NOT_AVAILABLE));
    }
}
