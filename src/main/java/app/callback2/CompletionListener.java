/*
 * Callback for an operation's outcome: success, or failure with an integer error code.
 */
package app.callback2;

public interface CompletionListener {
    void onSuccess();

    void onError(int error);
}
