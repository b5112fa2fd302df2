package com.android.feedback.impl.data;

/**
 * A server reply with its data (the issue types, for the feedback screen).
 */
public class ResponseData<T> {
    public int code;
    public String msg;
    public T data;
}
