package com.android.spush;

import com.google.gson.Gson;

/**
 * One pushed message as the push server sends it (Gson fills the fields from the reply) and as
 * SPushDBHelper stores it, one table per category.
 */
public class PushItem {

    /** The categories that have a table. */
    private static final String[] CATEGORIES = {"notify"};

    public long id;
    public String category;
    public int subType;
    public String title;
    public String content;
    public String actionUrl;
    public Remark remark;
    public long createTime;
    public long startTime;
    public long endTime;
    public String period;
    public int shown;
    public int read;
    public int deleted;
    public int showStatus;
    public TargetUser targetUser;
    public ShowPosition showPosition;

    public static boolean isCategoryLegal(String category) {
        for (String c : CATEGORIES) {
            if (c.equals(category)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

    /** Extra display data; stored as its JSON text. */
    public static class Remark {
        public String uniqueKey;
        public int hideMsgCenter;
        public String contentImg;
        public String contentActionText;
        public String detail;
        public String detailActionUrl;
        public String detailActionText;

        /** Null for empty or malformed text. */
        public static Remark parseJson(String json) {
            try {
                return new Gson().fromJson(json, Remark.class);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public String toString() {
            return new Gson().toJson(this);
        }
    }

    /** The user a message is meant for; rid 0 means everyone. */
    public static class TargetUser {
        public int rid;

        public TargetUser(int rid) {
            this.rid = rid;
        }
    }

    /** Where else the message shows; homePage 1 shows it on the home page. */
    public static class ShowPosition {
        public int homePage;

        public ShowPosition(int homePage) {
            this.homePage = homePage;
        }
    }
}
