/*
 * Callback with two outcomes: onSucceed carries a string, onFailed carries nothing.
 */
package com.galtenor.feedback.impl;

/**
 * 反馈上传回调
 */
public interface FeedbackCallback {

    void onSucceed(String feedbackJson);
    void onFailed();
}
