/*
 * Stand-in for the Tencent GDT ad SDK (com.qq.e), which no registry serves: the members the app
 * calls, loading each ad from the server stand-in (GDTAdSdk.fetch) and showing it as a plain
 * placeholder view, calling back the app's listeners as an ad service does.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.managers.GDTAdSdk;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One native ad as the ad server gave it. Bound to a container it reports its exposure, and a
 * click on one of the clickable views.
 */
public class NativeUnifiedADData {
    public static final int PATTERN_IMAGE = 1;
    public static final int PATTERN_VIDEO = 2;

    private final JSONObject ad;
    private NativeADEventListener eventListener;
    private boolean destroyed;

    NativeUnifiedADData(JSONObject ad) {
        this.ad = ad;
    }

    public String getTitle() {
        return ad.optString("title");
    }

    public String getDesc() {
        return ad.optString("desc");
    }

    public String getImgUrl() {
        return ad.optString("image");
    }

    public String getIconUrl() {
        return ad.optString("icon");
    }

    public List<String> getImgList() {
        List<String> list = new ArrayList<>();
        JSONArray images = ad.optJSONArray("images");
        for (int i = 0; images != null && i < images.length(); i++) {
            list.add(images.optString(i));
        }
        return list;
    }

    public int getAdPatternType() {
        return ad.has("video") ? PATTERN_VIDEO : PATTERN_IMAGE;
    }

    public int getPictureWidth() {
        return ad.optInt("width");
    }

    public int getPictureHeight() {
        return ad.optInt("height");
    }

    public boolean isAppAd() {
        return ad.has("app");
    }

    public int getAppStatus() {
        return 0;
    }

    public int getProgress() {
        return 0;
    }

    public long getDownloadCount() {
        JSONObject app = ad.optJSONObject("app");
        return app == null ? 0 : app.optLong("downloads");
    }

    public int getAppScore() {
        JSONObject app = ad.optJSONObject("app");
        return app == null ? 0 : app.optInt("score");
    }

    public double getAppPrice() {
        JSONObject app = ad.optJSONObject("app");
        return app == null ? 0 : app.optDouble("price", 0);
    }

    public NativeUnifiedADAppMiitInfo getAppMiitInfo() {
        JSONObject app = ad.optJSONObject("app");
        return app == null ? null : new NativeUnifiedADAppMiitInfo(app);
    }

    public int getECPM() {
        return ad.optInt("ecpm", -1);
    }

    public String getECPMLevel() {
        return ad.optString("ecpm_level", null);
    }

    public Map<String, Object> getExtraInfo() {
        Map<String, Object> map = new HashMap<>();
        map.put("request_id", ad.optString("id"));
        return map;
    }

    public boolean isValid() {
        return !destroyed;
    }

    public void sendWinNotification(int price) {
    }

    public void sendWinNotification(Map<String, Object> params) {
    }

    public void sendLossNotification(int price, int reason, String adnId) {
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        eventListener = listener;
    }

    /** Binds the ad: its clickable views report clicks, and the exposure follows. */
    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams params,
                             List<View> clickableViews) {
        if (clickableViews != null) {
            for (View view : clickableViews) {
                view.setOnClickListener(v -> {
                    if (eventListener != null) {
                        eventListener.onADClicked();
                    }
                });
            }
        }
        GDTAdSdk.post(() -> {
            if (eventListener != null && !destroyed) {
                eventListener.onADExposed();
            }
        }, 0);
    }

    public void bindImageViews(List<ImageView> imageViews, int defaultImage) {
    }

    /** Plays the video in the media view: a placeholder of the creative. */
    public void bindMediaView(MediaView mediaView, VideoOption option, NativeADMediaListener listener) {
        if (mediaView != null) {
            mediaView.removeAllViews();
            mediaView.addView(GDTAdSdk.creativeView(mediaView.getContext(), ad));
        }
        if (listener != null) {
            listener.onVideoInit();
            listener.onVideoLoaded(ad.optInt("duration", 15000) / 1000);
            listener.onVideoReady();
            listener.onVideoStart();
        }
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
    }
}
