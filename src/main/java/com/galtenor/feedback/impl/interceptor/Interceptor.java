/*
 * Lets the feedback screen's owner customise what happens after a submission finishes and when the
 * user navigates back.
 */
package com.galtenor.feedback.impl.interceptor;

import com.galtenor.feedback.impl.ActivityFeedback;

/**
 * 当反馈结果返回时，会回调该接口的 {@link #onCommitFinished(ActivityFeedback, boolean, String)}
 * 方法，用于执行反馈提交结束后的特殊逻辑。
 */
public interface Interceptor {
    void onCommitFinished(ActivityFeedback activityFeedback, boolean result, String message);
    void onBack(ActivityFeedback activityFeedback);
}
