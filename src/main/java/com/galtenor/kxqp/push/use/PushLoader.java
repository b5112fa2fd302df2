/*
 * Base logic for loading and starting a push SDK, gated by the subclass's enable() and by whether
 * the configured channel is in PushConfig.PUSH_CHANNELS. loadPushSdk has the subclass load the jar
 * through loadJar. initPushSdk initialises through PushManager. connectToHMSAgent acts only for
 * the huawei channel. A static helper reads per-id flags from shared preferences.
 */
package com.galtenor.kxqp.push.use;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.galtenor.kxqp.push.PushControl;
import com.galtenor.kxqp.push.PushManager;
import com.galtenor.kxqp.push.PushConfig;

public abstract class PushLoader {

    public static final String TAG = "PushLoader";

    /**
     * Case-insensitive match; a null channel or an empty channel list gives false.
     */
    public static boolean needLoadPush(String channelName) {
        for (String s : PushConfig.PUSH_CHANNELS) {
            if (s.equalsIgnoreCase(channelName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 加载推送的jar包
     * @return false表示不需要使用或无法加载推送jar
     */
    public boolean loadPushSdk(Context ctx) {
        Log.d(TAG, "loadPushSdk: ");
        if (enable()) {
            PushConfig config = PushConfig.getInstance();
            String channel = config.getChannel();

            if (needLoadPush(channel)) {
                Log.d(TAG, "setContext: " + ctx);
                String apk = config.getApkPath(channel);
                String path = config.getOptimizedDir(channel);
                loadJar(ctx, apk, path);
                // The channel is saved only when a push control is available, but true is returned
                // whenever loadJar returns normally.
                PushControl pushCtrl = PushManager.getPushControl(ctx);
                if (pushCtrl != null) {
                    config.saveChannel(ctx, config.getChannel());
                }
                Log.d(TAG, "loadPushSdk: success");
                return true;
            } else {
                Log.d(TAG, "not need");
            }
        }
        return false;
    }

    public abstract boolean enable();

    /**
     * Called with the APK path and the optimized directory that PushConfig gives for the current
     * channel.
     */
    public abstract void loadJar(Context ctx, String apkPath, String loadPath);

    public void initPushSdk(Context ctx) {
        Log.d(TAG, "initPushSdk: ");
        if (!enable()) {
            return;
        }

        PushConfig config = PushConfig.getInstance();
        String channel = config.getChannel();

        if (!needLoadPush(channel)) {
            return;
        }

        // Initialisation happens only when PushManager returns a control for this context.
        PushControl pushCtrl = PushManager.getPushControl(ctx);
        if (pushCtrl != null) {
            PushManager.init(ctx);

            Log.d(pushCtrl.getAppId(ctx), pushCtrl.getAppKey(ctx));
        }
    }

    public void connectToHMSAgent(Activity act) {
        Log.d(TAG, "connectToHMSAgent: ");
        if (!enable()) {
            return;
        }

        PushConfig config = PushConfig.getInstance();
        String channel = config.getChannel();

        // Only the "huawei" channel, in any letter case, connects. Exceptions from the connect
        // call are printed and swallowed.
        if (!"huawei".equalsIgnoreCase(channel)) {
            return;
        }

        try {
            PushManager.connectHMSAgent(act);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查是不是推送服务
     */
    public static boolean checkIsManufacturerPush(Context ctx, int resId) {
        // Below API 11 the preferences open in MODE_PRIVATE, otherwise in MODE_MULTI_PROCESS, so
        // values written by other processes are picked up.
        SharedPreferences cfg = ctx.getSharedPreferences("push_config",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        // For resId 5 the key is "pushId_5"; only a stored 1 gives true, and a missing key
        // defaults to 0, which gives false.
        return cfg.getInt("pushId_"+resId, 0) == 1;
    }


}
