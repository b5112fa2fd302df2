/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e), which no registry serves: the members the app
 * calls, loading each ad from the server stand-in (GDTAdSdk.fetch) and showing it as a plain
 * placeholder view, calling back the app's listeners as an ad service does.
 */
package com.qq.e.comm.managers;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** Keeps the app id and fetches ads for an ad position from the ad server. */
public final class GDTAdSdk {
    public static final String AD_SERVER = "https://sdk.gdt-ads.example/ad";
    private static String appId;
    private static boolean personalized = true;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface FetchCallback {
        void onAd(JSONObject ad);

        void onNoAd(AdError error);
    }

    private GDTAdSdk() {
    }

    public static void init(Context context, String id) {
        appId = id;
    }

    public static String getAppId() {
        return appId;
    }

    public static void setPersonalizedState(boolean state) {
        personalized = state;
    }

    /** Asks the ad server for an ad of this position and type; answers on the main thread. */
    public static void fetch(String posId, String type, FetchCallback callback) {
        new Thread(() -> {
            JSONObject ad = null;
            String error = "no ad";
            try {
                URL url = new URL(AD_SERVER + "?appid=" + URLEncoder.encode(String.valueOf(appId), "UTF-8")
                        + "&posid=" + URLEncoder.encode(String.valueOf(posId), "UTF-8") + "&type=" + type
                        + "&personalized=" + (personalized ? 1 : 0));
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(3000);
                conn.setReadTimeout(3000);
                if (conn.getResponseCode() == 200) {
                    try (InputStream in = conn.getInputStream()) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buf = new byte[4096];
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                        }
                        JSONObject reply = new JSONObject(out.toString("UTF-8"));
                        if (reply.optInt("ret", -1) == 0) {
                            ad = reply.optJSONObject("ad");
                        } else {
                            error = reply.optString("msg", error);
                        }
                    }
                } else {
                    error = "http " + conn.getResponseCode();
                }
            } catch (Exception e) {
                error = String.valueOf(e.getMessage());
            }
            JSONObject result = ad;
            String msg = error;
            MAIN.post(() -> {
                if (result != null) {
                    callback.onAd(result);
                } else {
                    callback.onNoAd(new AdError(5004, msg));
                }
            });
        }).start();
    }

    /** The placeholder that stands for an ad's creative: its title on a plain coloured block. */
    public static TextView creativeView(Context context, JSONObject ad) {
        TextView view = new TextView(context);
        view.setText(ad.optString("title") + "\n" + ad.optString("desc"));
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.parseColor("#3F51B5"));
        view.setGravity(Gravity.CENTER);
        view.setMinHeight(200);
        return view;
    }

    public static void post(Runnable runnable, long delayMillis) {
        MAIN.postDelayed(runnable, delayMillis);
    }
}
