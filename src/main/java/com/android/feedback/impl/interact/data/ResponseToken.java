package com.android.feedback.impl.interact.data;

/**
 * The server's reply to an upload-token request.
 */
public class ResponseToken {
    public int code;
    public String msg;
    public TokenInfo data;

    /** The token, the file store's upload URL and the domain the stored files are read from. */
    public static class TokenInfo {
        public String token;
        public String upload;
        public String domain;
    }
}
