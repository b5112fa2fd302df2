/*
 * Posts push notifications and routes their clicks. createNotification picks a small icon and
 * channel from the push type, gets a PendingIntent from generateEventIntent, creates the channel
 * on Android O and later, and posts under messageId. For the third-app type a click broadcasts to
 * PushNotificationReceiver with the real intent as the realIntent extra; for other types it starts
 * the host service named by AirPushMustDataImp with that intent and the type as extras.
 * handleClick makes the same split directly, broadcasting for the third-app type and otherwise
 * starting the intent as an activity.
 */
package com.galtenor.kxqp.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.android.airpush.PushItem;
import com.android.airpush.PushNotificationReceiver;
import com.galtenor.kxqp.util.resource.ResourceUtil;

public class NotificationManagerUtil {
    private static final String TAG = "NotificationManagerUtil";

    public static void createNotification(Context context, String type, String title, String message,
                                          Intent intent, int messageId, boolean autoClean) {
        Log.d(TAG, "createNotification");
        String iconStr = "icon";
        String channelName = "message";
        // The vip type also adds a shortcut extra to the caller's intent before it is wrapped; the
        // four message types keep the default message channel, and unknown types get the plain
        // icon and that channel.
        if (TextUtils.equals(type, PushItem.TYPE_VIP)) {
            intent.putExtra("shortcut", "openVip");
            iconStr = "icon_vip_new";
            channelName = "vip";
        } else if (TextUtils.equals(type, PushItem.TYPE_OFFICALACTIVITY)) {
            iconStr = "icon_activity";
            channelName = "activity";
        } else if (TextUtils.equals(type, PushItem.TYPE_NEWS)) {
            iconStr = "icon_info_news";
            channelName = "news";
        } else if (TextUtils.equals(type, PushItem.TYPE_UPDATE)) {
            iconStr = "icon_update";
            channelName = "update";
        } else if (TextUtils.equals(type, PushItem.TYPE_MESSAGE_TARGET)) {
            iconStr = "icon_message";
        } else if (TextUtils.equals(type, PushItem.TYPE_MESSAGE_BATCH)) {
            iconStr = "icon_message";
        } else if (TextUtils.equals(type, PushItem.TYPE_MESSAGE_SKIP_TARGET)) {
            iconStr = "icon_message";
        } else if (TextUtils.equals(type, PushItem.TYPE_MESSAGE_FOR_THIRD_APP)){
            iconStr = "icon_message";
        }

        PendingIntent pendingIntent = generateEventIntent(context, messageId, intent, type);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channel ids follow the name, e.g. service-vip; creating an existing channel again is
        // allowed, so every call can register it.
        String channelId = "service-" + channelName;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle(title)
                .setContentText(message)
                .setTicker(ResourceUtil.getString(context, "app_name"))
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(ResourceUtil.getIdOfDrawable(context, iconStr))
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        ResourceUtil.getIdOfDrawable(context, "icon")))
                .setContentIntent(pendingIntent).setDefaults(Notification.DEFAULT_ALL)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message)).setPriority(Notification.PRIORITY_DEFAULT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(channelId);
        }

        Notification notification = builder.build();
        // Assignment replaces any flags build() set, leaving auto-cancel; autoClean true adds
        // FLAG_NO_CLEAR, so the notification survives clear-all but still goes away when tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;// 点击自动删除
        if (autoClean) {
            notification.flags |= Notification.FLAG_NO_CLEAR;// 不能清理
        }
        // A second notification with the same messageId replaces the first.
        notificationManager.notify(messageId, notification);
        Log.d(TAG, "notify");
    }

    public static void handleClick(Context context, String type, Intent intent) {
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        if (TextUtils.equals(type, PushItem.TYPE_MESSAGE_FOR_THIRD_APP)) {
            Intent i = new Intent(context, PushNotificationReceiver.class);
            i.putExtra("realIntent", intent);
            context.sendBroadcast(i);
        } else {
            stackBuilder.addNextIntent(intent);
            stackBuilder.startActivities();
        }
    }

    public static PendingIntent generateEventIntent(Context context, int index, Intent realData, String type) {
        Intent event = new Intent(context.getPackageName() + ".action_push_click");
        String receiverClzz = new AirPushMustDataImp(context).getHostClassName(context);
        event.setClassName(context, receiverClzz);
        event.putExtra("event", realData);
        event.putExtra("type", type);

        // index is the request code: with FLAG_UPDATE_CURRENT, a later call with the same index
        // and an equal intent updates the extras of the existing PendingIntent instead of creating
        // another.
        PendingIntent pendingIntent;
        if (TextUtils.equals(type, PushItem.TYPE_MESSAGE_FOR_THIRD_APP)){
            Intent i = new Intent(context, PushNotificationReceiver.class);
            i.putExtra("realIntent", realData);
            pendingIntent = android.app.PendingIntent.getBroadcast(context, index, i,
                    android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = android.app.PendingIntent.getService(context, index, event,
                    android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_IMMUTABLE);
        }
        return pendingIntent;
    }
}
