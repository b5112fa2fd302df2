/*
 * Decides what the feedback screen does after a submission finishes and when the user goes back:
 * it shows the success view or a failure toast, and closes the screen.
 */
package com.galtenor.feedback.impl.interceptor;

import android.widget.Toast;

import com.galtenor.feedback.R;
import com.galtenor.feedback.impl.ActivityFeedback;

/**
 * 默认反馈页拦截器，负责处理页面关闭和反馈提交结果的逻辑。
 */
public class DefaultInterceptor implements Interceptor {
    @Override
    public void onCommitFinished(ActivityFeedback activityFeedback, boolean success, String message) {
        // Only the success flag picks the branch; the message argument does not affect it.
        if(success) {
            activityFeedback.switchSuccessView();
        } else {
            Toast.makeText(activityFeedback, R.string.feedback_opinion_failure, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBack(ActivityFeedback activityFeedback) {
        activityFeedback.finish();
    }
}
