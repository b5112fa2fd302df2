package com.android.feedback.impl.interact.data;

/**
 * The file store's reply to an upload: the key the file was stored under.
 */
public class CDNData {
    public String key;
    public String hash;
}
