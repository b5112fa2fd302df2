/*
 * Collects notification settings in public fields, set directly or through chainable setters, and
 * turns them into an Android Notification. build wraps buildNotification and turns any exception
 * into null. buildNotification calls createChannel first. On API 26+ with a target SDK of 26+ it
 * builds against that channel's id; otherwise it uses the channel-less legacy builder. It then
 * sets the flags and posts the notification only when showNotification is true.
 */
package com.galtenor.kxqp.gs.util;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.android.app.util.resource.ResourceUtil;

import log.Logger;

public class NotificationBuilder {
    public CharSequence ticker;
    public String contentTitle;
    public String contentText;
    public String smallIconName;
    public PendingIntent contentIntent;
    public int defaults;
    public Bitmap largeIcon;
    public boolean showNotification;
    public int notificationId;
    public boolean sticky;
    public int progressMax;
    public int progress;
    public boolean progressIndeterminate;
    /**
     * -1 means unset; createChannel then replaces it with IMPORTANCE_LOW and stores that value
     * back into this field, so later builds reuse it.
     */
    public int importance = -1;
    /**
     * -3 means unset, and the legacy path then uses PRIORITY_DEFAULT. On the channel path only
     * PRIORITY_MAX has an effect, raising the channel to IMPORTANCE_HIGH.
     */
    public int priority = -3;

    /**
     * Never throws: a failure in channel creation, resource lookup or notify is printed and gives
     * null, so callers must check for null.
     */
    public Notification build(Context context) {
        try {
            return buildNotification(context);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public final Notification buildNotification(Context context) {
        Notification notification = null;
        NotificationChannel channel = createChannel(context);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int sdkInt = Build.VERSION.SDK_INT;
        // Both the device API level and the app's target SDK must reach 26. createChannel applies
        // the same test, so channel is null exactly when this branch is skipped.
        if (sdkInt >= Build.VERSION_CODES.O && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O && channel != null) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel.getId())
                    .setContentTitle(contentTitle);
            String model = Build.MODEL;
            Logger.d("NotificationUtil", "createNotification mode" + model);
            // On one specific device model running API 28 the notification is raised to high
            // priority; otherwise the priority field is not applied on this path.
            if (!TextUtils.isEmpty(model) && model.toLowerCase().equals("mi 8") && sdkInt == Build.VERSION_CODES.P) {
                Logger.d("NotificationUtil", "createNotification mi 8");
                builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            }

            // The small icon falls back to a drawable named "icon" when smallIconName is null or
            // empty.
            builder.setContentText(contentText)
                    .setSmallIcon(ResourceUtil.getIdOfDrawable(context, TextUtils.isEmpty(smallIconName) ? "icon" : smallIconName));

            // Ticker, timestamp, click intent and large icon are set only when a contentIntent
            // exists. The ticker falls back to the app_name string resource.
            if (contentIntent != null) {
                builder.setTicker(TextUtils.isEmpty(ticker) ? ResourceUtil.getString(context, "app_name") : ticker)
                        .setWhen(System.currentTimeMillis())
                        .setContentIntent(contentIntent);

                if (largeIcon != null) {
                    builder.setLargeIcon(largeIcon);
                }
            }
            // A progressMax of 0 means no progress bar; on this path the bar does not depend on
            // contentIntent.
            if (progressMax != 0) {
                builder.setProgress(progressMax, progress, progressIndeterminate);
            }

            notification = builder.build();


        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setSmallIcon(ResourceUtil.getIdOfDrawable(context, TextUtils.isEmpty(smallIconName) ? "icon" : smallIconName));

            // On the legacy path, everything below (big-text style, priority, large icon, progress
            // and defaults) applies only when contentIntent is set.
            if (contentIntent != null) {
                builder.setTicker(TextUtils.isEmpty(ticker) ? ResourceUtil.getString(context, "app_name") : ticker)
                        .setWhen(System.currentTimeMillis())
                        .setContentIntent(contentIntent)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
                        .setPriority(priority == -3 ? Notification.PRIORITY_DEFAULT : priority);

                if (largeIcon != null) {
                    builder.setLargeIcon(largeIcon);
                }
                // Progress and defaults exclude each other. For example, progressMax 100 with
                // defaults DEFAULT_SOUND sets only the bar, and the sound is not applied.
                if (progressMax != 0) {
                    builder.setProgress(progressMax, progress, progressIndeterminate);
                } else if (defaults != 0) {
                    builder.setDefaults(defaults);
                }
            }
            notification = builder.build();
        }

        if (notification != null) {
            // Plain assignment replaces whatever flags the builder produced, leaving auto-cancel,
            // plus no-clear when sticky.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            if (sticky) {
                notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_NO_CLEAR;
            }
            if (showNotification) {
                // Posting again with the same notificationId replaces the earlier notification,
                // which lets repeated builds update progress.
                manager.notify(notificationId, notification);
            }
        }
        return notification;
    }

    @SuppressLint("WrongConstant")
    public final NotificationChannel createChannel(Context context) {
        NotificationChannel notificationChannel = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.O) {
            String packageName = context.getPackageName();
            String[] split = packageName.split("\\.");
            String id = split[split.length - 1];
            String name = split[split.length - 1];
            if (importance == -1) {
                importance = NotificationManager.IMPORTANCE_LOW;
            }
            notificationChannel = new NotificationChannel(id, name, importance);
            // With defaults set, lights and vibration follow the DEFAULT_LIGHTS and
            // DEFAULT_VIBRATE bits. With defaults 0, only lights are enabled.
            if (defaults != 0) {
                if ((defaults & Notification.DEFAULT_LIGHTS) == Notification.DEFAULT_LIGHTS) {
                    notificationChannel.enableLights(true);
                }
                if ((defaults & Notification.DEFAULT_VIBRATE) == Notification.DEFAULT_VIBRATE) {
                    notificationChannel.enableVibration(true);
                }
            } else {
                notificationChannel.enableLights(true);
            }
            if (priority == Notification.PRIORITY_MAX) {
                notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            }
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.setShowBadge(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);

        }
        return notificationChannel;
    }

    public NotificationBuilder setContentText2(String contentText) {
        this.contentText = contentText;
        return this;
    }

    public NotificationBuilder setDefaults(int defaultFlag) {
        this.defaults = defaultFlag;
        return this;
    }

    public NotificationBuilder setSticky(boolean sticky) {
        this.sticky = sticky;
        return this;
    }

    public NotificationBuilder setSmallIconName(String smallIconName) {
        this.smallIconName = smallIconName;
        return this;
    }

    public NotificationBuilder setLargeIcon(Bitmap largeIcon) {
        this.largeIcon = largeIcon;
        return this;
    }

    public NotificationBuilder setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
        return this;
    }

    public NotificationBuilder setNotificationId(int notificationId) {
        this.notificationId = notificationId;
        return this;
    }

    public NotificationBuilder setImportance(int importance) {
        this.importance = importance;
        return this;
    }

    public NotificationBuilder setContentIntent2(PendingIntent contentIntent) {
        this.contentIntent = contentIntent;
        return this;
    }

    public NotificationBuilder setProgress(int progressMax, int progress, boolean progressIndeterminate) {
        this.progressMax = progressMax;
        this.progress = progress;
        this.progressIndeterminate = progressIndeterminate;
        return this;
    }

    public NotificationBuilder setContentTitle2(String contentTitle) {
        this.contentTitle = contentTitle;
        return this;
    }
}
