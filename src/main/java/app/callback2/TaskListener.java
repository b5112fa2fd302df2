package app.callback2;

/**
 * Login callbacks: not registered, loaded (the reply), finish, error and cancel.
 */
public interface TaskListener {
    void onAccountNotRegistered();

    void onLoaded(String url);

    void onFinish();

    void onError();

    void onCancel();
}
