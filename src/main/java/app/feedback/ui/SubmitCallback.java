package app.feedback.ui;

import com.android.feedback.impl.request.FeedbackRequest;

import java.util.List;

/**
 * Takes the feedback screen's actions: fetching the issue types and submitting.
 */
public interface SubmitCallback {
    void fetchIssueTypes(String url);

    void submitFeedback(FeedbackRequest request, List<String> imagePaths);
}
