/*
 * Runs as a background Android service that builds a fixed, ordered list of ActionBase handlers
 * once and forwards its lifecycle to them. Each handler gets onCreate once, onStart on every start
 * command, and onDestroy when the service ends. Start intents are offered to the handlers in list
 * order until one handle call returns true. The first handler is an UploadScheduler whose upload
 * step also posts device and channel details to a stats endpoint.
 */
package com.galtenor.kxqp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.galtenor.kxqp.gs.util.XorCipher;

import app.download.DownloadModuleManager;

import app.util.NetworkUtils;
import app.util.DeviceUtils;

import java.util.ArrayList;

import app.actions.PushAction;
import app.actions.GameUpdateAction;

import org.json.JSONObject;

import app.base.ActionBase;

import app.stats4.StatisticBuilder;
import app.stats4.UploadScheduler;

import app.info.ApkInfo;
import app.info.DeviceInfo;

import log.Logger;

import app.actions.CheckUpdateJarAction;
import app.actions.CheckGameInfoAction;
import app.actions.CheckGameTypeAction;
import app.actions.UpdateConfigurationAction;

public class SmtServService extends Service {

    /**
     * List order sets the creation, start and destroy order, and which handler gets the first
     * chance to claim an intent.
     */
    public final ArrayList<ActionBase> handlers = new ArrayList<>();
    /**
     * The service itself, set in onCreate and null before it.
     */
    public Context context;

    @Override
    public IBinder onBind(Intent intent) {
        // Depends on context, which onCreate sets before any bind.
        return DownloadModuleManager.getInstance(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        String TAG = "SmtServService";
        UploadScheduler.UploadAction action = new UploadScheduler.UploadAction("105", "200", "a",
                "com.android.staticslio.StatisticsManager") {
            public String uploadUrl = "https://stats.example/project/controller/tou/boostReportNew.php";

            @Override
            public void onStart(Context context) {
                super.onStart(context);
            }

            @Override
            public void upload(Context context, boolean monthly) {
                super.upload(context, monthly);
                // Runs on every upload, monthly or not, and sends with the service as context
                // rather than the callback's context.
                StatisticBuilder.create().initBean().withEventId("service活跃")
                        .withCategory(1000)
                        .withAction().uploadImmediately(SmtServService.this.context);
                if (!monthly) {
                    Logger.d(TAG, "whenUploadAtive : begin upload");
                    JSONObject jsonObject = NetworkUtils.buildPostParams(context);
                    // Failures in building, posting or decoding are logged and swallowed, so this
                    // callback does not throw.
                    try {
                        jsonObject.put("androidId", DeviceInfo.getDeviceId(context));
                        jsonObject.put("ua", DeviceUtils.INSTANCE.getUserAgent(context));
                        jsonObject.put("mainChId", String.valueOf(ApkInfo.readMainChannel(context)));
                        jsonObject.put("subChId", String.valueOf(ApkInfo.readSubChannel(context)));
                        final String params = jsonObject.toString();
                        String result = NetworkUtils.postAuto(uploadUrl, params);
                        Logger.d(TAG, "whenUploadAtive : result:$result");
                        // A null reply skips decoding, and the decoded text is only logged.
                        if (result != null) {
                            String decrypted = XorCipher.xorDecodeUtf8(result, "utf-8");
                            Logger.d(TAG, "handleAppActivation : decrypt=" + decrypted);
                        }
                    } catch (Exception e) {
                        Log.e("SmtServService", "whenUploadAtive: ex=" + e.getMessage(), e);
                    }
                }
            }
        };
        UploadScheduler scheduler = new UploadScheduler.Builder(action).build();
        // Added first, so it is created first and offered every intent before the other actions.
        handlers.add(scheduler);

        CheckUpdateJarAction updateJarAction = new CheckUpdateJarAction();
        handlers.add(updateJarAction);
        handlers.add(new PushAction());

        handlers.add(new GameUpdateAction());
        handlers.add(new CheckGameInfoAction());
        handlers.add(new CheckGameTypeAction());
        handlers.add(new UpdateConfigurationAction());

        for (ActionBase actionBase : handlers) {
            actionBase.onCreate(context);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (ActionBase actionBase : handlers) {
            actionBase.onDestroy();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent startIntent = new Intent(this, GrayInnerService.class);
        // An exception from startService is printed instead of propagated, so the handlers below
        // still run.
        try {
            startService(startIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null intent, as when the system restarts a sticky service, becomes an empty action.
        String action = intent == null ? "" : intent.getAction();
        // Every handler gets onStart on every start command, even for a null intent.
        for (ActionBase actionBase : handlers) {
            actionBase.onStart();
        }

        if (intent != null) {
            // Stop at the first handler that accepts the intent
            for (ActionBase actionBase : handlers) {
                if (actionBase.handle(intent, action, startId)) {
                    break;
                }
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Does no work of its own: each start drops any foreground state, removing its notification,
     * and stops itself, printing any exception, and it cannot be bound.
     */
    public static class GrayInnerService extends Service {

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            try {
                stopForeground(true);
                stopSelf();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return super.onStartCommand(intent, flags, startId);
        }
    }
}
