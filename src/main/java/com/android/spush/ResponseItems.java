package com.android.spush;

import java.util.List;

/**
 * The push server's reply to a message-list request: {"data": {"items": [...]}}.
 */
public class ResponseItems {
    public Data data;

    public static class Data {
        public List<PushItem> items;
    }
}
