package callback;

import android.text.TextUtils;
import android.widget.Toast;

import com.android.feedback.impl.ActivityFeedback;

import app.feedback.FeedbackCallback;

/**
 * The feedback screen's own handling of a result: the success view, or the server's message.
 */
public class DefaultCallback implements FeedbackCallback {
    @Override
    public void onResult(ActivityFeedback activityFeedback, boolean success, String error) {
        if (success) {
            activityFeedback.showSuccess();
        } else if (!TextUtils.isEmpty(error)) {
            Toast.makeText(activityFeedback, error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClose(ActivityFeedback activityFeedback) {
        activityFeedback.finish();
    }
}
