/*
 * Abstract Android Service that hosts a DownManager and returns it as the binder, so bound clients
 * call the IDService methods directly. Subclasses supply the foreground notification and may
 * supply a decorator for the manager. Start commands whose action is the package name followed by
 * a stop or start suffix switch foreground mode on a dedicated HandlerThread. Every change to the
 * foreground flag runs on that thread.
 */
package com.galtenor.kxqp.network.multi.down;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.text.TextUtils;

import com.galtenor.kxqp.network.multi.down.model.RootDecorate;

import java.util.HashMap;
import java.util.Map;

public abstract class DownService extends Service {

    private static final String TAG = "DownService";
    public static final String ACTION_STOP_FOREGROUND = "action.stopForeground";
    public static final String ACTION_STAT_FOREGROUND = "action.startForeground";

    protected DownManager serviceBinder;
    protected DownService mContext;
    protected Handler mWorkHandler;
    private NotificationManager mNotificationManager;
    /**
     * The notification id that is cancelled when foreground mode stops; the subclass's
     * startForeground is expected to use it.
     */
    protected static final int ID_NOTIFICATION_FORGROUND = 20734;
    private Map<String,Integer> mIdMap = new HashMap<>();

    /**
     * Read and written only inside runnables posted to mWorkHandler, so start and stop requests
     * are applied one at a time and never run twice in a row.
     */
    boolean isForeground = false;

    @Override
    public IBinder onBind(Intent intent) {
        return serviceBinder;
    }

    protected abstract void startForeground();

    protected abstract boolean isForeground();

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        serviceBinder = new DownManager(mContext);
        RootDecorate rootDownDecorate = getRootDownDecorate();
        // A null decorator leaves the manager's default RootDecorate in place.
        if (rootDownDecorate != null)
            serviceBinder.setRootDecorate(rootDownDecorate);
        // Worker thread for foreground switching; onDestroy quits its looper.
        HandlerThread thread = new HandlerThread("DownService");
        thread.start();
        mWorkHandler = new Handler(thread.getLooper());
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent; the empty action then matches neither branch.
        String action = intent==null?"":intent.getAction();
        // The action is the package name joined directly to the constant, with no separator added.
        if (TextUtils.equals(action, mContext.getPackageName() + ACTION_STOP_FOREGROUND)) {
            //停止前台
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isForeground) {
                        stopForeground(true);
                        getNotificationManager().cancel(ID_NOTIFICATION_FORGROUND);
                        isForeground = false;
                    }
                }
            });
        } else if (TextUtils.equals(action, mContext.getPackageName() + ACTION_STAT_FOREGROUND)) {
            //开启前台
            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isForeground) {
                        startForeground();
                        isForeground = true;
                    }
                }
            });
        }
        // START_STICKY makes the system recreate the service after it is killed, which is why a
        // null intent is handled.
        return START_STICKY;
    }

    private NotificationManager getNotificationManager() {
        if(mNotificationManager == null) {
            mNotificationManager = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
        }
        return mNotificationManager;
    }

    protected abstract RootDecorate getRootDownDecorate();

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind when clients bind again.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(serviceBinder!=null)
            serviceBinder.onDestroy();
        // Foreground is dropped here whatever the flag says, because the worker thread is about to
        // stop.
        stopForeground(true);
        mWorkHandler.getLooper().quit();
    }
}
