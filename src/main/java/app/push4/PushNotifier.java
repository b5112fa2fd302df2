package app.push4;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;

import androidx.core.app.NotificationCompat;

import com.android.spush.PushItem;
import com.android.spush.control.PushUser;
import com.galtenor.kxqp.push.ui.PushTeleportActivity;

/**
 * Shows a pulled push item as a notification. Its click goes through PushTeleportActivity to the
 * host service as a push click (PushUser.ACTION_PUSH_CLICK) carrying the item.
 */
public class PushNotifier {
    public static final String CHANNEL_ID = "push";

    /**
     * The item's id is the notification id, so a repeated item replaces its notification.
     * noClear keeps it through "clear all".
     */
    public static void showNotification(Context context, PushItem item, boolean noClear) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "push", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent click = new Intent(context, PushTeleportActivity.class);
        click.putExtra("action", PushUser.ACTION_PUSH_CLICK);
        click.putExtra(PushUser.EXTRA_ITEM, item.toString());
        click.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) item.id, click,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String text = item.content == null ? "" : Html.fromHtml(item.content).toString();
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(item.title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setOngoing(noClear)
                .build();
        manager.notify((int) item.id, notification);
    }
}
