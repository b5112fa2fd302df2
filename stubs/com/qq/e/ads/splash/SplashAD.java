/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e), which no registry serves: the members the app
 * calls, loading each ad from the server stand-in (GDTAdSdk.fetch) and showing it as a plain
 * placeholder view, calling back the app's listeners as an ad service does.
 */
package com.qq.e.ads.splash;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** A splash ad: fetched, then shown in a container with a countdown and a skip text. */
public class SplashAD {
    private final Context context;
    private final String posId;
    private final SplashADListener listener;
    private JSONObject ad;
    private long remaining;
    private boolean dismissed;
    private TextView skipView;

    public SplashAD(Context context, String posId, SplashADListener listener) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAdOnly() {
        GDTAdSdk.fetch(posId, "splash", new GDTAdSdk.FetchCallback() {
            @Override
            public void onAd(JSONObject result) {
                ad = result;
                listener.onADLoaded(System.currentTimeMillis() + 30 * 60 * 1000L);
            }

            @Override
            public void onNoAd(AdError error) {
                listener.onNoAD(error);
            }
        });
    }

    public boolean isValid() {
        return ad != null && !dismissed;
    }

    public int getECPM() {
        return ad == null ? -1 : ad.optInt("ecpm", -1);
    }

    public String getECPMLevel() {
        return ad == null ? null : ad.optString("ecpm_level", null);
    }

    public Map<String, Object> getExtraInfo() {
        Map<String, Object> map = new HashMap<>();
        if (ad != null) {
            map.put("request_id", ad.optString("id"));
        }
        return map;
    }

    public void sendWinNotification(int price) {
    }

    public void sendLossNotification(int price, int reason, String adnId) {
    }

    /** Shows the ad for its duration (5 s unless the ad says), ticking each second; skip closes it. */
    public void showAd(ViewGroup container) {
        if (ad == null || container == null) {
            return;
        }
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        skipView = new TextView(context);
        skipView.setOnClickListener(v -> dismiss());
        TextView creative = GDTAdSdk.creativeView(context, ad);
        creative.setOnClickListener(v -> listener.onADClicked());
        layout.addView(skipView);
        layout.addView(creative);
        container.removeAllViews();
        container.addView(layout);
        remaining = ad.optLong("duration", 5000);
        listener.onADPresent();
        listener.onADExposure();
        tick();
    }

    private void tick() {
        if (dismissed) {
            return;
        }
        skipView.setText("跳过 " + (remaining / 1000));
        listener.onADTick(remaining);
        if (remaining <= 0) {
            dismiss();
            return;
        }
        remaining -= 1000;
        GDTAdSdk.post(this::tick, 1000);
    }

    private void dismiss() {
        if (!dismissed) {
            dismissed = true;
            listener.onADDismissed();
        }
    }
}
