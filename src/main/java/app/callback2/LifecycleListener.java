/*
 * Callback with five lifecycle-style notifications, one of them an error, for implementers.
 */
package app.callback2;

public interface LifecycleListener {
    void onCreate();

    void onResume2();

    void onPause2();

    void onError();

    void onStop2();
}
