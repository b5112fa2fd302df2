/*
 * Receives a broadcast that wraps the real Intent in the "realIntent" extra. When the wrapped
 * intent names a notification type and a positive index, a statistics intent is sent to a fixed
 * service in the same package. The wrapped intent is then launched as an activity.
 */
package com.android.airpush;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

public class PushNotificationReceiver extends BroadcastReceiver {
    private static final String TAG = "PushNotificationReceive";
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            Parcelable realIntent = intent.getParcelableExtra("realIntent");
            Log.d(TAG, "realIntent = "+realIntent);
            try {
                if (realIntent instanceof Intent ) {
                    // A missing index defaults to 0, which skips the statistics step.
                    int index = ((Intent) realIntent).getIntExtra("index", 0);
                    String type = ((Intent) realIntent).getStringExtra("notification");
                    Log.d(TAG, "index = "+index + ", type = "+type);
                    if (!TextUtils.isEmpty(type) && index > 0 ) {
                        Intent statisticsIntent = new Intent("com.galtenor.kxqp.action.notification.statistics");
                        statisticsIntent.putExtra("notification", type);
                        statisticsIntent.putExtra("index", index);
                        statisticsIntent.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.SmtServService"));
                        context.startService(statisticsIntent);
                    }
                    // Launched whether or not statistics were sent. Any Throwable, including a
                    // failed start, is caught so the receiver never crashes.
                    context.startActivity((Intent) realIntent);
                } else {
                    Log.d(TAG, "is not intent");
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }
    }

}
