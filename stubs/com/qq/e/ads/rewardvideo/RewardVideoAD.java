/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e), which no registry serves: the members the app
 * calls, loading each ad from the server stand-in (GDTAdSdk.fetch) and showing it as a plain
 * placeholder view, calling back the app's listeners as an ad service does.
 */
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A reward video: fetched, then "played" in a full-screen dialog for its duration; played to its
 * end it completes and grants the reward, and its close text then closes it.
 */
public class RewardVideoAD {
    private final String posId;
    private final RewardVideoADListener listener;
    private ServerSideVerificationOptions options;
    private JSONObject ad;
    private boolean shown;
    private long remaining;
    private Dialog dialog;
    private TextView closeView;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
        this.options = options;
    }

    public void loadAD() {
        GDTAdSdk.fetch(posId, "reward", new GDTAdSdk.FetchCallback() {
            @Override
            public void onAd(JSONObject result) {
                ad = result;
                listener.onADLoad();
                listener.onVideoCached();
            }

            @Override
            public void onNoAd(AdError error) {
                listener.onError(error);
            }
        });
    }

    public boolean isValid() {
        return ad != null && !shown;
    }

    public int getECPM() {
        return ad == null ? -1 : ad.optInt("ecpm", -1);
    }

    public void showAD(Activity activity) {
        if (!isValid()) {
            return;
        }
        shown = true;
        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        closeView = new TextView(activity);
        TextView creative = GDTAdSdk.creativeView(activity, ad);
        creative.setOnClickListener(v -> listener.onADClick());
        layout.addView(closeView);
        layout.addView(creative);
        dialog.setContentView(layout);
        dialog.setCancelable(false);
        dialog.show();
        remaining = ad.optLong("duration", 15000);
        listener.onADShow();
        listener.onADExpose();
        play();
    }

    private void play() {
        if (remaining > 0) {
            closeView.setText("奖励将于 " + (remaining / 1000) + " 秒后发放");
            remaining -= 1000;
            GDTAdSdk.post(this::play, 1000);
            return;
        }
        Map<String, Object> reward = new HashMap<>();
        reward.put("transId", ad.optString("id") + "-" + System.currentTimeMillis());
        if (options != null) {
            reward.put("userId", options.getUserId());
        }
        listener.onReward(reward);
        listener.onVideoComplete();
        closeView.setText("关闭");
        closeView.setOnClickListener(v -> {
            dialog.dismiss();
            listener.onADClose();
        });
    }
}
