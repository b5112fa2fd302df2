/*
 * Reads the notification id extra from a clicked intent and logs it; -1, the default for a missing
 * extra, means there is no id and is skipped.
 */
package com.galtenor.kxqp.push.notification;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NotificationStatistics {
    private static final String TAG = "NotificationStatistics";
    public static final String NOTIFICATION_ID = "notification_id";

    public static void handle(Context context, Intent intent) {
        if(intent != null) {
            handle(context, intent.getIntExtra(NOTIFICATION_ID, -1));
        }
    }

    public static void handle(Context context, int id) {
        if(id != -1) {
            Log.d(TAG, "handle: " + id);
        }
    }


}
