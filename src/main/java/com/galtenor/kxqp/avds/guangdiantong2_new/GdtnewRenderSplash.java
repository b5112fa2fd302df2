/*
 * Shows a splash ad built from a single native ad fetched through the GDT NativeUnifiedAD SDK,
 * drawn into one of three own layouts, and reports every stage to the callback as an onAdHandle
 * action with a map of details. Control runs applySplashAd → toServer → onADLoaded, which keeps
 * the ad and prepares the view, then showAd, which fills the view via renderAd unless it is
 * already rendered, attaches it and starts a one-second countdown on the main-thread handler. The
 * countdown ends in onAdDismissed unless the skip button or destory stops it first. ecpm and
 * hasSendBiddingNotification link showAd's win notice to destory's loss notice, so each priced ad
 * gets one of the two.
 */
package com.galtenor.kxqp.avds.guangdiantong2_new;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.app.util.resource.ResourceUtil;
import com.galtenor.kxqp.avds.AvdSplashCallBack;
import com.galtenor.kxqp.avds.AvdSplashCallBackImp;
import com.galtenor.kxqp.avds.AvdsFactory;
import com.galtenor.kxqp.avds.GdtManager;
import com.galtenor.kxqp.avds.ObtainData;
import com.galtenor.kxqp.avds.OwnRenderSplash;
import com.galtenor.kxqp.avds.data.PrivacyInfo;
import com.galtenor.kxqp.callback.ImageLoadingListener;
import com.galtenor.kxqp.util.GlideReflectingUtil;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADAppMiitInfo;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GdtnewRenderSplash extends OwnRenderSplash {

    public static final String GDT_SPLASH_LAYOUT = "layout_gdt_render_splash";
    public static final String GDT_SPLASH_LAYOUT_2 = "layout_gdt_render_splash_2";
    public static final String GDT_SPLASH_LAYOUT_3 = "layout_gdt_render_splash_3";

    /**
     * Starting value of the countdown; with 5 the skip label reads 5, 4, 3, 2, 1, 0 before
     * auto-dismiss.
     */
    private static final int TIME_COUNT = 5;
    /**
     * Next number to display; setSkipTimeDown decrements it after each display, and -1 means the
     * countdown is over.
     */
    private int mCountTime;
    private static final int MSG_TIME_COUNT_DOWN = 1;
    private String gdtRenderSplashId = null;
    public String TAG = "GdtnewRenderSplash";
    /**
     * Bid price read from the loaded ad; 0 means no price, which disables both win and loss
     * notices.
     */
    private int ecpm = 0;
    /**
     * Container from applySplashAd, used by showAd when it is passed null and sent in callback
     * maps as "adView".
     */
    private ViewGroup viewGroup;
    private int splashPosition;
    /**
     * Set once a win notice is sent in showAd, so that destory does not also send a loss notice.
     */
    private boolean hasSendBiddingNotification;

    private NativeUnifiedADData nativeUnifiedADData;

    /**
     * Bound to the main looper, so countdown ticks run on the UI thread and may update the skip
     * label directly.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_TIME_COUNT_DOWN) {
                // At -1 the last number (0) was shown one second earlier, so the ad closes instead
                // of ticking again.
                if (mCountTime == -1) {
                    if (callBack != null) {
                        // dismissed because the countdown ran out
                        callBack.onAdDismissed(AvdSplashCallBackImp.DISMISS_TYPE_AUTO_JUMP);
                    }
                    mHandler.removeMessages(MSG_TIME_COUNT_DOWN);
                } else {
                    setSkipTimeDown();
                }
            }
        }
    };

    public GdtnewRenderSplash(AvdsFactory rootFactory) {
        super(rootFactory);
        this.isSupportNewCallBack = true;
        this.supportPreRender = true;
    }

    /**
     * Builds the SDK load listener; only the first ad of the returned list is kept, and an empty
     * result is reported as a failure.
     */
    private NativeADUnifiedListener getAdListener() {
        return new NativeADUnifiedListener() {
            @Override
            public void onADLoaded(List<NativeUnifiedADData> list) {
                if (list == null || list.size() == 0) {
                    onErrorWithFailed("list is null or empty", -1);
                    return;
                }
                nativeUnifiedADData = list.get(0);
                // Prepares the splash view as soon as data arrives, before the success report, so
                // the map can carry the container and price.
                initRenderSplashView();
                setLoadSuccessTime();
                if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("adId", gdtRenderSplashId);
                    map.put("adPlat", rootFactory.getAdPlatId());
                    map.put("adView", viewGroup);
                    ecpm = nativeUnifiedADData.getECPM();
                    // The price key is only added for a positive eCPM, so receivers must treat its
                    // absence as "no price".
                    if (ecpm > 0) {
                        map.put("price", ecpm);
                    }
                    ((AvdSplashCallBackImp) callBack).onAdHandle(AvdSplashCallBackImp.ACTION_REQUEST_AD_SUCCESS, map);
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                onErrorWithFailed(adError.getErrorMsg(), adError.getErrorCode());
            }
        };
    }

    /**
     * Picks the main image, falling back to the first list entry when the single URL is empty;
     * e.g. imgUrl "" with list ["a","b"] shows "a", and an empty URL with no list fails.
     */
    private void handleImageAd(String imgUrl, List<String> imgList) {
        if (TextUtils.isEmpty(imgUrl) && imgList != null && imgList.size() > 0) {
            imgUrl = imgList.get(0);
        }
        if (TextUtils.isEmpty(imgUrl)) {
            onErrorWithFailed("imgUrl is empty", -1);
            return;
        }
        setSplashMediaImage(imgUrl);
    }

    /**
     * Fills the splash layout from the ad data, wires the skip button, binds the SDK click and
     * exposure tracking, and rejects pattern type 2 with a failure report.
     */
    private void renderAd(NativeUnifiedADData adItem) {
        String imgUrl = adItem.getImgUrl();
        int adType = adItem.getAdPatternType();
        String desc = adItem.getDesc();
        String title = adItem.getTitle();
        String iconUrl = adItem.getIconUrl();
        List<String> imgList = adItem.getImgList();
        boolean isApp = adItem.isAppAd();
        int appStatus = adItem.getAppStatus();
        int progress = adItem.getProgress();
        long downCount = adItem.getDownloadCount();
        int appScore = adItem.getAppScore();
        double appPrice = adItem.getAppPrice();
        if (advTitle != null) {
            advTitle.setText(title);
        }
        if (advDescription != null) {
            advDescription.setText(desc);
        }
        if (advText != null) {
            advText.setText(isApp ? ObtainData.idOfString("ad_click_download", context) : ObtainData.idOfString("explore_more", context));
        }
        // Skipping stops the pending tick first so the handler cannot also fire an auto-dismiss
        // after this click.
        mTvSkip.setOnClickListener(v -> {
            mHandler.removeMessages(MSG_TIME_COUNT_DOWN);
            if (callBack != null) {
                // dismissed by the skip button
                callBack.onAdDismissed(AvdSplashCallBackImp.DISMISS_TYPE_CLICK);
            }
            destory();
        });
        if (adIcon != null) {
            adIcon.setVisibility(View.VISIBLE);
            GlideReflectingUtil.setImageDrawable(context, iconUrl, adIcon, new ImageLoadingListener() {
                @Override
                public void onLoadingComplete(Bitmap bitmap) {
                }

                @Override
                public void onLoadingFailed() {
                }
            });
        }
        // pattern type 2 is a video ad, which this splash cannot render
        if (adType != 2) {
            // Image loading comes before the privacy block and SDK binding, and a failure here is
            // only reported, so the code after it still runs.
            handleImageAd(imgUrl, imgList);
            NativeUnifiedADAppMiitInfo appMiitInfo = adItem.getAppMiitInfo();
            // Privacy details are only rendered when the SDK supplies app information for this ad.
            if (appMiitInfo != null) {
                PrivacyInfo info = new PrivacyInfo();
                info.setAppName(appMiitInfo.getAppName());
                info.setVersion(appMiitInfo.getVersionName());
                info.setPrivacy(appMiitInfo.getPrivacyAgreement());
                info.setDeveloper(appMiitInfo.getAuthorName());
                info.setPermission(appMiitInfo.getPermissionsUrl());
                info.setFunction(appMiitInfo.getDescriptionUrl());
                renderPrivacyInfo(info);
            }

            NativeAdContainer container = mRenderSplashLayout.findViewById(
                    ObtainData.idOfId("nativeAdContainer", context));
            List<View> clickableViews = new ArrayList<>();
            // Only renderLayout is registered as clickable, so SDK click reporting covers taps on
            // that view alone.
            clickableViews.add(renderLayout);
            // A true result from GdtManager.checkContext is handled as an unusable context, and
            // the ad is then not bound.
            if (GdtManager.checkContext(context)) {
                onErrorWithFailed("renderAd context is null " + (context == null), -1);
                return;
            }

            adItem.bindAdToView(context, container,
                    null, clickableViews);
            adItem.setNativeAdEventListener(new NativeADEventListener() {

                @Override
                public void onADExposed() {
                    if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("adId", gdtRenderSplashId);
                        map.put("adPlat", rootFactory.getAdPlatId());
                        map.put("adView", viewGroup);
                        ((AvdSplashCallBackImp) callBack).onAdHandle(AvdSplashCallBackImp.ACTION_AD_EXPOSURE, map);
                    }
                }

                @Override
                public void onADClicked() {
                    if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("adId", gdtRenderSplashId);
                        map.put("adPlat", rootFactory.getAdPlatId());
                        // Click reports carry the numeric layout code from getLayoutType rather
                        // than the view.
                        map.put("layout", getLayoutType());
                        ((AvdSplashCallBackImp) callBack).onAdHandle(AvdSplashCallBackImp.ACTION_AD_CLICK, map);
                    }
                }

                @Override
                public void onADError(AdError adError) {
                    onErrorWithFailed(adError.getErrorMsg(), adError.getErrorCode());
                }

                @Override
                public void onADStatusChanged() {
                }
            });
            return;
        }
        onErrorWithFailed("ImageMode is not support", TYPE_AD_ERROR);
    }

    /**
     * Shows the skip text plus the current number, decrements it, and schedules the next tick one
     * second later; removing pending ticks first keeps a single chain running. If mTvSkip is null,
     * no tick is scheduled and no auto-dismiss happens.
     */
    private void setSkipTimeDown() {
        if (mTvSkip != null) {
            String text = ResourceUtil.getString(context, "skip_text") + (mCountTime--);
            mTvSkip.setText(text);
            mHandler.removeMessages(MSG_TIME_COUNT_DOWN);
            mHandler.sendEmptyMessageDelayed(MSG_TIME_COUNT_DOWN, 1000);
        }
    }

    /**
     * Resets countdown, render and bidding state before each request so a reused instance starts
     * clean, then asks the SDK for exactly one ad.
     */
    private void toServer() {
        mCountTime = TIME_COUNT;
        mRenderSuccess = false;
        mNeedShowAd = false;
        hasSendBiddingNotification = false;
        try {
            if (GdtManager.checkContext(context) || TextUtils.isEmpty(gdtRenderSplashId)) {
                onErrorWithFailed("context is null or gdtRenderSplashId is empty " + (context == null), -1);
                return;
            }
            // Without a callback no request is made, and no failure is reported either.
            if (callBack != null && context != null) {
                NativeUnifiedAD adManager = new NativeUnifiedAD(context, gdtRenderSplashId, getAdListener());
                adManager.loadData(1);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            Log.e(TAG, "toServer: has exception = " + t.getMessage());
            onErrorWithFailed("toServer exception " + t.getMessage(), -1);
        }
    }

    /**
     * Passes a null map, so the ad id must already be set from an earlier call or the request
     * fails as "splashId is empty".
     */
    @Override
    public void applySplashAd(Context context, AvdSplashCallBack callBack, ViewGroup viewGroup) {
        applySplashAd(context, callBack, viewGroup, null);
    }

    /**
     * A cached ad is usable only while data is held and the SDK reports it valid.
     */
    @Override
    public boolean cacheCanUse() {
        long diffTime = cacheDiffTime();
        return nativeUnifiedADData != null && nativeUnifiedADData.isValid();
    }

    @Override
    public void destory() {
        super.destory();
        // Clears all pending ticks so a destroyed splash cannot later fire an auto-dismiss.
        mHandler.removeCallbacksAndMessages(null);
        if (nativeUnifiedADData != null) {
            // Every ad that carried a bid price and received no win notice gets a loss notice
            // with reason 10001 when destroyed.
            if (ecpm > 0 && !hasSendBiddingNotification) {
                sendLossNotification(-1, 10001, "");
            }
            nativeUnifiedADData.destroy();
        }
    }

    /**
     * Maps the current layout name to a numeric code for callback maps: the first layout gives 2,
     * the second 3, the third 1, and any other 0.
     */
    public int getLayoutType() {
        switch (splashLayout) {
            case GDT_SPLASH_LAYOUT:
                return 2;
            case GDT_SPLASH_LAYOUT_2:
                return 3;
            case GDT_SPLASH_LAYOUT_3:
                return 1;
            default:
                return 0;
        }
    }

    /**
     * Points the superclass layout names at this class's three GDT layouts.
     */
    @Override
    public void initRootLayout() {
        LAYOUT = GDT_SPLASH_LAYOUT;
        LAYOUT_2 = GDT_SPLASH_LAYOUT_2;
        LAYOUT_3 = GDT_SPLASH_LAYOUT_3;
    }

    @Override
    public void applySplashAd(Context context, AvdSplashCallBack callBack, ViewGroup viewGroup, Map<String, Object> map) {
        super.applySplashAd(context, callBack, viewGroup, map);
        Log.d(TAG, "apply GdtnewSplashAd " + splashPosition + ", " + (rootFactory != null ? rootFactory.getAdPlatId() : "") + ", map = " + map);
        setContext(context);
        setCallBack(callBack);
        if (map != null) {
            Object splashId = map.get("adId");
            if (splashId != null) {
                gdtRenderSplashId = String.valueOf(splashId);
            }
            Object spRatio = map.get("win_ratio");
            if (spRatio != null) {
                // The unboxing cast needs an Integer; a value of another boxed type throws
                // ClassCastException.
                this.winRatio = (int) spRatio;
            }
        }
        Log.d(TAG, "gdtSplashId = " + gdtRenderSplashId);
        if (TextUtils.isEmpty(gdtRenderSplashId)) {
            Log.e(TAG, "applySplashAd: splashId is empty");
            onErrorWithFailed("splashId is empty", -1);
            return;
        }
        // Stored only after the id check, so a failed call leaves the previous container in place.
        this.viewGroup = viewGroup;
        if (this.callBack != null && this.callBack instanceof AvdSplashCallBackImp) {
            Map<String, Object> outMap = new HashMap<>();
            outMap.put("adId", gdtRenderSplashId);
            outMap.put("adPlat", rootFactory.getAdPlatId());
            ((AvdSplashCallBackImp) this.callBack).onAdHandle(AvdSplashCallBackImp.ACTION_REQUEST_AD, outMap);
        }
        toServer();
    }

    @Override
    public void onErrorWithFailed(String msg, int code) {
        Log.d(TAG, "onErrorWithFailed: " + msg);
        if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
            Map<String, Object> map = new HashMap<>();
            map.put("adId", gdtRenderSplashId);
            map.put("adPlat", rootFactory.getAdPlatId());
            map.put("errorMsg", msg + "_" + code);
            ((AvdSplashCallBackImp) callBack).onAdHandle(AvdSplashCallBackImp.ACTION_REQUEST_AD_FAILD, map);
        }
    }

    @Override
    public void sendLossNotification(int price, int reason, String adn) {
        super.sendLossNotification(price, reason, adn);
        Log.d(TAG, "sendLossNotification: " + price +  ",  " + reason  + ", "+ adn + ", " + gdtRenderSplashId +", "+ ecpm);
        // Forwards the loss to the SDK through the ad data held now, which may be null if nothing
        // loaded.
        GdtManager.sendLossNotification(nativeUnifiedADData, price, reason, adn);
    }

    @Override
    public void showAd(ViewGroup viewGroup) {
        // Renders here only if the ad was not rendered in advance.
        if (!mRenderSuccess) {
            renderAd(nativeUnifiedADData);
        }
        super.showAd(viewGroup);
        ViewGroup realViewGroup = viewGroup;
        // A null argument falls back to the container stored by applySplashAd.
        if (viewGroup == null) {
            realViewGroup = this.viewGroup;
        }
        Log.d(TAG, "showAd " + mRenderSplashLayout + ", " + realViewGroup + ", " + mRenderSuccess);
        // Nothing is shown, and no win notice is sent, unless a layout, a container and a
        // successful render are all present.
        if (mRenderSplashLayout != null && realViewGroup != null && mRenderSuccess) {
            if (nativeUnifiedADData != null && ecpm > 0) {
                Map<String, Object> map = new HashMap<>();
                int costPrice = ecpm;
                // Applies win_ratio as a percentage to the bid, e.g. ecpm 1234 at ratio 85 gives
                // round(104890 / 100f) = round(1048.9) = 1049.
                if (winRatio > 0) {
                    costPrice = Math.round(costPrice * winRatio / 100f);
                }
                Log.d(TAG, "biddingSuccess: sendWinNotification: real " + ecpm + ", "+ costPrice + ", "+gdtRenderSplashId);
                map.put("expectCostPrice", costPrice);
                nativeUnifiedADData.sendWinNotification(map);
                hasSendBiddingNotification = true;
            }
            realViewGroup.removeAllViews();
            // A view can have only one parent, so the layout is detached from any earlier
            // container before addView, which would otherwise throw IllegalStateException.
            ViewGroup viewTemp = (ViewGroup) mRenderSplashLayout.getParent();
            if (viewTemp != null && viewTemp.getChildCount() > 0) {
                viewTemp.removeView(mRenderSplashLayout);
            }
            realViewGroup.addView(mRenderSplashLayout);

            // The countdown starts only once the layout is attached, so the first number appears
            // together with the ad.
            setSkipTimeDown();

            if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
                Map<String, Object> map = new HashMap<>();
                map.put("adId", gdtRenderSplashId);
                map.put("adPlat", rootFactory.getAdPlatId());
                map.put("adView", realViewGroup);
                map.put("layout", getLayoutType());
                ((AvdSplashCallBackImp) callBack).onAdHandle(AvdSplashCallBackImp.ACTION_AD_SHOW, map);
            }
        }
    }
}
