/*
 * Stand-in for Huawei Mobile Services push (HMS): not the maker's code; see makerpush.MakerPush.
 */
package com.huawei.hms.push;

public class RemoteMessage {
    private final Notification notification;
    private final String data;

    public RemoteMessage(Notification notification, String data) {
        this.notification = notification;
        this.data = data;
    }

    /** Null for a data-only message. */
    public Notification getNotification() {
        return notification;
    }

    public String getData() {
        return data;
    }

    public static class Notification {
        private final String title;
        private final String body;

        public Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
