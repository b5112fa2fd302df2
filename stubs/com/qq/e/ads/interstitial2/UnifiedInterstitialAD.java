/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e), which no registry serves: the members the app
 * calls, loading each ad from the server stand-in (GDTAdSdk.fetch) and showing it as a plain
 * placeholder view, calling back the app's listeners as an ad service does.
 */
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** An interstitial: fetched, then shown as a dialog over the activity, with a close text. */
public class UnifiedInterstitialAD {
    private final Activity activity;
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private UnifiedInterstitialMediaListener mediaListener;
    private VideoOption videoOption;
    private JSONObject ad;
    private Dialog dialog;
    private boolean shown;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void setVideoOption(VideoOption option) {
        videoOption = option;
    }

    public void setMediaListener(UnifiedInterstitialMediaListener listener) {
        mediaListener = listener;
    }

    public void loadAD() {
        GDTAdSdk.fetch(posId, "interstitial", new GDTAdSdk.FetchCallback() {
            @Override
            public void onAd(JSONObject result) {
                ad = result;
                listener.onADReceive();
                listener.onRenderSuccess();
            }

            @Override
            public void onNoAd(AdError error) {
                listener.onNoAD(error);
            }
        });
    }

    public boolean isValid() {
        return ad != null && !shown;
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

    public void show() {
        if (!isValid() || activity.isFinishing()) {
            return;
        }
        shown = true;
        dialog = new Dialog(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView close = new TextView(activity);
        close.setText("关闭");
        close.setOnClickListener(v -> close());
        TextView creative = GDTAdSdk.creativeView(activity, ad);
        creative.setOnClickListener(v -> {
            listener.onADClicked();
            listener.onADLeftApplication();
        });
        layout.addView(close);
        layout.addView(creative);
        dialog.setContentView(layout);
        dialog.setOnDismissListener(d -> listener.onADClosed());
        dialog.show();
        listener.onADOpened();
        listener.onADExposure();
    }

    public void close() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void destroy() {
        close();
        ad = null;
    }
}
