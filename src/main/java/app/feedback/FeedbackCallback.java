package app.feedback;

import com.android.feedback.impl.ActivityFeedback;

/**
 * What the feedback screen does with the result of a submit and with its back button.
 */
public interface FeedbackCallback {
    void onResult(ActivityFeedback activityFeedback, boolean success, String error);

    void onClose(ActivityFeedback activityFeedback);

    /** The back button closes the screen. */
    default void onBack(ActivityFeedback activityFeedback) {
        onClose(activityFeedback);
    }
}
