/*
 * Callback reporting text updates, an integer percent value, and errors.
 */
package app.callback2;

public interface TextProgressListener {
    void onText(String text);

    void onProgress(int percent);

    void onError();
}
