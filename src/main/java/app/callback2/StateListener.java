package app.callback2;

/**
 * Four state callbacks, none taking arguments.
 */
public interface StateListener {
    void onStart();

    void onFinish();

    void onError();

    void onSuccess();
}
