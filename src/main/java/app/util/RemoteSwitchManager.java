/*
 * Holds a remotely controlled on/off flag that starts from the value saved in SharedPreferences
 * and is refreshed from a server. requestSync hands syncSwitch to the IO thread pool when the
 * network is connected. syncSwitch posts a JSON request up to three times until the reply contains
 * "true" or "false". It then updates the field, saves the new value as a string, and calls the
 * listener on that same background thread.
 */
package app.util;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.gs.thpool.ThreadPool;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteSwitchManager {

    public Context context;
    /**
     * Used as both the preferences file name and the key inside it.
     */
    public String prefKey = "switcher";
    public boolean enabled;

    public interface OnSwitchChangedListener {
        void onSwitchChanged(boolean value);
    }

    public OnSwitchChangedListener listener = null;

    public RemoteSwitchManager(Context context) {
        this.context = context;
        // Boolean.valueOf gives true only for "true", ignoring case, so a missing or unknown
        // stored value starts as false.
        this.enabled = Boolean.valueOf(context.getSharedPreferences(prefKey, Context.MODE_PRIVATE).getString(prefKey, "false"));
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setListener(OnSwitchChangedListener value) {
        listener = value;
    }

    public void requestSync() {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                if (!ConnectionChecker.isConnected(context)) {
                    return;
                }
                RemoteSwitchManager.this.syncSwitch(context);
            }
        });
    }

    public final String buildRequestJson(Context context) {
        String result;
        int oldmanState = 0;
        // The default MODE_PRIVATE is 0, so a missing first_version compares as 0.
        int oldVersion = context.getSharedPreferences("hello", Context.MODE_PRIVATE).getInt("first_version", Context.MODE_PRIVATE);
        int currentVersion = 0;
        try {
            currentVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Stored 3 and installed 5 gives oldman "1"; equal versions, or a failed package lookup
        // that leaves 0, give "0".
        if (currentVersion > oldVersion) {
            oldmanState = 1;
        }

        JSONObject obj = null;
        try {
            obj = new JSONObject();
            GameInfoUtil.fillCommonParams(context, obj);
            obj.put("key", "switch");
            obj.put("oldman", oldmanState == 1 ? "1" : "0");
            obj.put("productId", 2);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // obj is created before anything that can throw, so there is always an object to send. A
        // JSONException skips only the puts that follow it.
        result = obj.toString();

        return result;
    }

    public final void syncSwitch(Context context) {
        if (context == null) {
            return;
        }

        String request = buildRequestJson(context);
        String url = ServerUrls.SWITCH_URL;

        // With no URL or an empty request body, nothing is sent and the flag keeps its value.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(request)) {
            return;
        }

        String data = null;
        Boolean result = null;
        int retryCount = 3;

        while (result == null && retryCount > 0) {
            data = NetworkUtils.postAuto(url, request);

            new StringBuilder().append("syncSwitch result : ").append(data);
            if (!TextUtils.isEmpty(data)) {
                // "true" is tested first, so a reply containing both words counts as true. A reply
                // containing neither word triggers another attempt.
                if (data.contains("true")) {
                    result = true;
                } else if (data.contains("false")) {
                    result = false;
                }
            }

            if (result != null) {
                break;
            }

            // Attempts are spaced 100 ms apart, so three failures cost about 300 ms of sleep.
            --retryCount;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (result != null) {
            // The flag, the stored value and the listener change only on a recognized reply.
            enabled = result;

            // apply writes the preference asynchronously, so the new value is saved across
            // restarts without blocking this thread.
            context.getSharedPreferences(prefKey, Context.MODE_PRIVATE).edit().putString(prefKey, result.toString()).apply();

            if (listener != null) {
                listener.onSwitchChanged(enabled);
            }
        }
    }
}
