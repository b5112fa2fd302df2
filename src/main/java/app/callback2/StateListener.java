/*
 * Callback for four outcomes: failure, unbound phone, error, or success.
 */
package app.callback2;

public interface StateListener {
    void onFailure();

    void onPhoneUnbound();

    void onError();

    void onSuccess();
}
