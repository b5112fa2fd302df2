package app.feedback.ui;

import android.content.Context;

import org.json.JSONObject;

/**
 * The feedback screen as its presenter sees it.
 */
public interface FeedbackView {
    Context getContext();

    /** A submit has started. */
    void submit();

    void showResult(boolean result, String detail);

    /** The issue-type reply (or an error text) from the server. */
    void showError(String message);

    /** Adds what the screen knows about the device to the request before it is sent. */
    JSONObject attachDeviceInfo(JSONObject dataObj);
}
