package app.callback2;

/**
 * Task callbacks for start, finish, error and cancel; onLoaded carries a URL.
 */
public interface TaskListener {
    void onStart();

    void onLoaded(String url);

    void onFinish();

    void onError();

    void onCancel();
}
