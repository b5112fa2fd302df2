/*
 * Abstract sticky Android service that hosts a DownloadManager2 and hands it to clients as the
 * binder from onBind. onCreate builds the downloader, attaches the subclass's notifier config when
 * one is given, and starts a background HandlerThread. onStartCommand turns foreground start and
 * stop actions into tasks posted to that thread, so the foreground flag is only read and changed
 * there. Subclasses supply the notifier config and the foreground notification. onDestroy stops
 * all downloads, leaves the foreground and quits the looper.
 */
package com.android.app.network.multi.down;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.text.TextUtils;

import download.DownloadManager2;

import app.download3.RetryDecorator;

import java.util.HashMap;
import java.util.Map;

public abstract class DownService extends Service {


    public NotificationManager notificationManager;
    /**
     * Fetched on first use and cached in the public field afterwards.
     */
    public final NotificationManager getNotificationManager(){
        if(notificationManager==null){
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    public static NotificationManager notificationManagerOf(DownService s){
        return s.getNotificationManager();
    }

    public DownloadManager2 downloader;

    public Handler handler;

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind when clients bind again after all have
        // unbound.
        return true;
    }

    public DownService service;
    @Override
    public IBinder onBind(Intent intent) {
        // The downloader itself is the binder, so bound clients talk directly to the
        // DownloadManager2 created in onCreate.
        return downloader;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onStartCommand builds its action strings from this field, so it must be set here before
        // any command arrives.
        service = this;
        downloader = new DownloadManager2(service);
        RetryDecorator config = getNotificationConfig();
        // With a null config the downloader runs without a notifier.
        if(config!=null) downloader.setNotifier(config);

        //LooperThread
        HandlerThread thread = new HandlerThread("DownService");
        thread.start();
        // Foreground toggles run on this background looper, not the main thread.
        handler = new Handler(thread.getLooper());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(downloader!=null) downloader.stopAll();
        stopForeground(true);
        // Quitting the looper drops any foreground toggles still queued.
        handler.getLooper().quit();
    }

    public abstract RetryDecorator getNotificationConfig();

    public Map<String , Integer> notificationIds = new HashMap<>();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent, which a sticky restart can deliver, becomes an empty action that matches
        // neither branch.
        String act = intent==null?"":intent.getAction();
        // The package name is joined with no separator: for package "a.b" the action must be
        // exactly "a.baction.stopForeground".
        if(TextUtils.equals(act , service.getPackageName()+"action.stopForeground")){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checking the flag makes repeated stop requests no-ops; it is only changed on
                    // the handler thread.
                    if(foreground){
                        stopForeground(true);
                        // Besides leaving the foreground, notification id 20734 is cancelled
                        // explicitly.
                        notificationManagerOf(DownService.this).cancel(20734);
                        foreground=false;
                    }
                }
            });
        }else if(TextUtils.equals(act , service.getPackageName()+"action.startForeground")){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(!foreground){
                        showForegroundNotification();
                        foreground=true;
                    }
                }
            });
        }
        // START_STICKY asks the system to restart the service after it is killed, typically with a
        // null intent, which the branch above ignores.
        return START_STICKY;
    }

    public boolean foreground = false;

    public abstract void showForegroundNotification();

}
