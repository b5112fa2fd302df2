package com.galtenor.kxqp.gs.util;

/**
 * Numbers kept as text: stored user ids and the times in links.
 */
public class UserIdHelper {

    /** The number in text, or 0 when it is empty or not a number. */
    public static int toInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** A stored user id as a number (the rid a push message targets); 0 when there is none. */
    public static int parseUserId(String userId) {
        return toInt(userId);
    }
}
