package com.android.feedback.impl.interact.data;

/**
 * The server's reply to a submitted feedback: code 0 means taken.
 */
public class ResponseFeedback {
    public int code;
    public String msg;
}
