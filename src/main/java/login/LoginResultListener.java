package login;

/**
 * Told how a login went, by its way (1 SMS code, 2 password, 3 one-tap phone login): its steps,
 * success, cancel and failure.
 */
public interface LoginResultListener {
    void onLoginState(int loginWay, String loginSituation, String tip);

    void onLoginSuccess(int loginWay);

    void onLoginCanceled(int loginWay);

    void onLoginFailed(int loginWay, String errorMsg);
}
