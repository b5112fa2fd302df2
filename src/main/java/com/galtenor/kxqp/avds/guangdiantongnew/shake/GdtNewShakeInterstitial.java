/*
 * Loads one native ad through the ad SDK, renders it into a self-built full-screen Dialog and lets
 * the user trigger it by tapping or by shaking the phone. applyInterstitialAvd reads the config
 * map and then starts the request in toServer. onADLoaded keeps the first ad through checkUseAd
 * and reports success with any eCPM. renderAd(Activity) then builds the render view, binds it to
 * the ad and creates the dialog; onRenderSuccess calls showAd2 when a show is already pending.
 * Shared state sits in fields set along this chain, so showAd2 does nothing until renderAd has
 * created mCustomInterstitialAd.
 */
package com.galtenor.kxqp.avds.guangdiantongnew.shake;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.app.util.resource.ResourceUtil;
import com.galtenor.kxqp.avds.AdShakeManager;
import com.galtenor.kxqp.avds.AvdParallelCallBack;
import com.galtenor.kxqp.avds.AvdSplashCallBackImp;
import com.galtenor.kxqp.avds.AvdsFactory;
import com.galtenor.kxqp.avds.GdtManager;
import com.galtenor.kxqp.avds.InterstitialAvd;
import com.galtenor.kxqp.avds.ObtainData;
import com.galtenor.kxqp.avds.data.PrivacyInfo;
import com.galtenor.kxqp.avds.data.RenderBean;
import com.galtenor.kxqp.avds.guangdiantongnew.util.GdtUtils;
import com.galtenor.kxqp.avds.guangdiantongnew.view.IGdtRenderView;
import com.galtenor.kxqp.avds.guangdiantongnew.view.RenderViewFactory;
import com.galtenor.kxqp.avds.view.BaseRenderView;
import com.galtenor.kxqp.avds.view.IVideoView;
import com.galtenor.kxqp.avds.view.RenderViewCallback;
import com.galtenor.kxqp.avds.view.VideoViewProvider;
import com.galtenor.kxqp.avds.view.interstitial.bitmap.BaseBitmapInterstitialRenderView;
import com.galtenor.kxqp.avds.view.interstitial.bitmap.LBInterstitialRenderViewStyle1;
import com.galtenor.kxqp.avds.view.interstitial.bitmap.LBInterstitialRenderViewStyle2;
import com.galtenor.kxqp.avds.view.interstitial.bitmap.VBInterstitialRenderViewStyle1;
import com.galtenor.kxqp.avds.view.interstitial.video.BaseVideoInterstitialRenderView;
import com.galtenor.kxqp.avds.view.interstitial.video.LVInterstitialRenderViewStyle1;
import com.galtenor.kxqp.avds.view.interstitial.video.LVInterstitialRenderViewStyle2;
import com.galtenor.kxqp.avds.view.interstitial.video.VVInterstitialRenderViewStyle1;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADAppMiitInfo;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 广点通摇一摇插屏广告
 */
public class GdtNewShakeInterstitial extends InterstitialAvd {
    /**
     * The constructor appends the platform id, so two instances for different platforms log under
     * distinct tags.
     */
    protected String TAG = "GdtNewShakeInterstitial";

    /**
     * Reused on each render: cleared and refilled with exactly one view, the hot view or the whole
     * render view, before it is handed to bindAdToView.
     */
    private final List<View> clickableViews = new ArrayList<>();
    private AdShakeManager mAdShakeManager;//摇一摇管理
    private BaseRenderView mRenderView;//广告样式
    private Dialog mCustomInterstitialAd;//自定义
    private String mInterstitialId;//插屏广告位ID
    /**
     * Kept as a reference to the last config map passed to applyInterstitialAvd; the values
     * actually used are copied into fields there.
     */
    private Map<String, Object> mAdMap;
    /**
     * True when the config has show_shake equal to 1; showAd2 then reveals the shake hint even if
     * no usable shake_range was given.
     */
    private boolean mShowShake;

    private NativeUnifiedADData mUnifiedADData;
    private MediaView mMediaView;
    /**
     * Bid price read from the loaded ad in checkUseAd; a value above zero marks a bidding ad,
     * which adds price to the success callback and triggers the win notice in showAd2.
     */
    private int ecpm;

    public GdtNewShakeInterstitial(AvdsFactory mRootFactory) {
        super(mRootFactory);
        // Tells the base class this ad can be rendered before it is shown, which is why rendering
        // and showing are split between renderAd and showAd2.
        supportPreRender = true;
        if (mRootFactory != null) {
            TAG += "-" + mRootFactory.getAdPlatId();
        }
    }

    /**
     * Binds the activity and renders the ad already loaded by toServer, so it must run after
     * ACTION_REQUEST_AD_SUCCESS has been reported.
     */
    @Override
    public void renderAd(Activity activity) {
        super.renderAd(activity);
        Log.d(TAG, "renderAd: " + activity + ", " + mUnifiedADData + ", " + mInterstitialId);
        setContext(activity);
        setActivity(activity);
        // Passes the loaded ad data on; the private overload builds the render view and the dialog
        // that showAd2 needs.
        renderAd(mUnifiedADData);
    }

    /**
     * Reports a lost auction for the ad currently held, with the winning price, reason code and
     * winning network id.
     */
    @Override
    public void sendLossNotification(int winPrice, int lossReason, String adnId) {
        Log.d(TAG, "sendLossNotification: " + winPrice + ",  " + lossReason + ", " + adnId + ", " + mInterstitialId);
        GdtManager.sendLossNotification(mUnifiedADData, winPrice, lossReason, adnId);
    }

    /**
     * Shows the rendered dialog and fires the win notice and show callbacks, but only when the
     * dialog exists and is not already visible, so a second call while showing is ignored.
     */
    @Override
    public void showAd2(Activity activity) {
        Log.i(TAG, "showAd: mFullVideoAd=" + mCustomInterstitialAd + ", " + mShowShake + ", " + mRenderSuccess +
                ", " + activity + ", " + (activity != null ? activity.isFinishing() : null));
        if (mCustomInterstitialAd != null && !mCustomInterstitialAd.isShowing()) {
            // The win notice is sent only for bidding ads, those with an eCPM above zero.
            if (mUnifiedADData != null && ecpm > 0) {
                Map<String, Object> params = new HashMap<>();
                int realSecondEcpm = ecpm;
                // winRatio is a percentage of the own bid; for example eCPM 1000 with winRatio 80
                // gives Math.round(1000 * 80 / 100.0f) = 800 as expectCostPrice. With winRatio 0
                // or below the full eCPM is sent.
                if (winRatio > 0) {
                    realSecondEcpm = Math.round(ecpm * winRatio / 100.0f);
                }
                params.put("expectCostPrice", realSecondEcpm);
                Log.v(TAG, "biddingSuccess: sendWinNotification: real " + ecpm + ", " + realSecondEcpm);
                mUnifiedADData.sendWinNotification(params);
            }

            // Shake works only with at least three values in the range; the same test in renderAd
            // decides whether the view is registered with the shake manager.
            boolean supportShake = mShakeRange != null && mShakeRange.length >= 3;
            if (mShowShake || supportShake) {
                if (mRenderView instanceof BaseBitmapInterstitialRenderView) {
                    ((BaseBitmapInterstitialRenderView) mRenderView).showShakeView();
                }
                if (mRenderView instanceof BaseVideoInterstitialRenderView) {
                    ((BaseVideoInterstitialRenderView) mRenderView).showShakeView();
                }
            }
            // Posted to the view's message queue, so the feed exposure event arrives after show()
            // and the ACTION_AD_SHOW callback below have run.
            mRenderView.post(() -> {
                if (callBack != null) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("adId", mInterstitialId);
                    map.put("adPlat", rootFactory.getAdPlatId());
                    map.put("layout", getLayoutType());
                    callBack.onAdHandle(AvdSplashCallBackImp.ACTION_FEED_AD_EXPOSURE, map);
                }
            });
            // Close taps are ignored in onAdClose until this delay passes; when close_valid_after
            // was absent or zero, isCloseValid was never set to false here.
            mRenderView.postDelayed(() -> {
                isCloseValid = true;
            }, mValidAfterTime);
            // Back and outside taps cannot dismiss the dialog, so closing goes through onAdClose
            // or closeAd and the dismissal callback is always reported.
            mCustomInterstitialAd.setCancelable(false);
            mCustomInterstitialAd.show();
            if (callBack != null) {
                Map<String, Object> map = new HashMap<>();
                map.put("adId", mInterstitialId);
                map.put("adPlat", rootFactory.getAdPlatId());
                map.put("layout", getLayoutType());
                map.put("adView", mRenderView);
                callBack.onAdHandle(AvdSplashCallBackImp.ACTION_AD_SHOW, map);
            }
        }
    }

    /**
     * Maps the concrete render style to the layout code sent with exposure, show and click events:
     * 11 and 12 for the two LB styles, 13 for VB, 14 and 15 for the two LV styles, 16 for VV, and
     * 0 for any other view or for null.
     */
    public int getLayoutType() {
        if (mRenderView instanceof LBInterstitialRenderViewStyle1) {
            return 11;
        } else if (mRenderView instanceof LBInterstitialRenderViewStyle2) {
            return 12;
        } else if (mRenderView instanceof VBInterstitialRenderViewStyle1) {
            return 13;
        } else if (mRenderView instanceof LVInterstitialRenderViewStyle1) {
            return 14;
        } else if (mRenderView instanceof LVInterstitialRenderViewStyle2) {

            return 15;
        } else if (mRenderView instanceof VVInterstitialRenderViewStyle1) {
            return 16;
        }
        return 0;
    }

    @Override
    public void applyInterstitialAvd(Context context, AvdParallelCallBack splashCallBack, ViewGroup container, Map<String, Object> mAdMap) {
        super.applyInterstitialAvd(context, splashCallBack, container, mAdMap);
        Log.i(TAG, "applyInterstitialAvd " + mAdMap);
        setContext(context);
        setCallBack(splashCallBack);
        if (mAdMap != null) {
            this.mAdMap = mAdMap;
            Object _mInterstitialId = mAdMap.get("adId");
            Object mShow = mAdMap.get("show_shake");
            Object mValidAfter = mAdMap.get("close_valid_after");
            Object mShakeInterstitialRange = mAdMap.get("shake_range");

            if (_mInterstitialId != null) {
                mInterstitialId = String.valueOf(_mInterstitialId);
            }
            if (mShow != null) {
                // The casts require boxed types: show_shake, win_ratio and hot must be Integer,
                // shake_range an int[], and close_valid_after a Long, otherwise a
                // ClassCastException is thrown.
                mShowShake = (int) mShow == 1;
            }
            if (mShakeInterstitialRange != null) {
                this.mShakeRange = (int[]) mShakeInterstitialRange;
            }

            mAdShakeManager = AdShakeManager.getInstance(context);
            // The assignment inside the condition stores the delay, and a non-zero delay blocks
            // closing until showAd2 starts the timer.
            if (mValidAfter != null && (mValidAfterTime = (long) mValidAfter) != 0) {
                isCloseValid = false;
            }

            // Percentage used in showAd2 to scale the eCPM sent in the win notice.
            Object ratio = mAdMap.get("win_ratio");
            if (ratio != null) {
                winRatio = (int) ratio;
            }

            Object mClickType = mAdMap.get("hot");
            if (mClickType != null) {
                mShowHot = (int) mClickType == 1;
            }
        }
        // mInterstitialId keeps its previous value when adId is missing, so only a first call
        // without an adId fails here.
        if (TextUtils.isEmpty(mInterstitialId)) {
            error("mInterstitialId is empty");
            return;
        }
        Log.d(TAG, "applyInterstitialAvd: mInterstitialId = " + mInterstitialId);
        if (callBack != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("adId", mInterstitialId);
            map.put("adPlat", rootFactory.getAdPlatId());
            callBack.onAdHandle(AvdSplashCallBackImp.ACTION_REQUEST_AD, map);
        }
        toServer();

    }

    /**
     * Issues the network request; results arrive through the anonymous listener, which either
     * stores the ad and reports ACTION_REQUEST_AD_SUCCESS or reports failure through error.
     */
    private void toServer() {
        // Both flags are cleared so an earlier render or pending show cannot carry over to the new
        // request.
        mRenderSuccess = mNeedShowAd = false;
        if (GdtManager.checkContext(context) || TextUtils.isEmpty(mInterstitialId)) {
            error("context is null or mInterstitialId is empty " + (context == null));
            return;
        }

        // Errors from the SDK reach the callback as "code,message" strings with the fallback code
        // -1, since onNoAD uses the one-argument error.
        NativeUnifiedAD mUnifiedADManager = new NativeUnifiedAD(context, mInterstitialId, new NativeADUnifiedListener() {
            @Override
            public void onADLoaded(List<NativeUnifiedADData> list) {
                if (list == null || list.size() == 0) {
                    error("list is null or empty");
                    return;
                }
                if (checkUseAd(list)) {
                    setLoadSuccessTime();
                    if (callBack != null) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("adId", mInterstitialId);
                        map.put("adPlat", rootFactory.getAdPlatId());
                        if (ecpm > 0) {//竞价广告
                            map.put("price", ecpm);
                        }
                        callBack.onAdHandle(AvdSplashCallBackImp.ACTION_REQUEST_AD_SUCCESS, map);
                    }
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                error(adError.getErrorCode() + "," + adError.getErrorMsg());
            }
        });
        // Asks for a single ad; checkUseAd only ever uses the first element of the list.
        mUnifiedADManager.loadData(1);
    }

    /**
     * Reports a failure with the default code -1.
     */
    private void error(String errorMsg) {
        error(errorMsg, -1);
    }

    /**
     * Logs the failure and, when a callback is set, sends ACTION_REQUEST_AD_FAILD with the ad id,
     * platform, message and code.
     */
    private void error(String errorMsg, int errorCode) {
        Log.w(TAG, "error: " + errorMsg + ", " + errorCode);
        if (callBack != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("adId", mInterstitialId);
            map.put("adPlat", rootFactory.getAdPlatId());
            map.put("errorMsg", errorMsg);
            map.put("errorCode", errorCode);
            callBack.onAdHandle(AvdSplashCallBackImp.ACTION_REQUEST_AD_FAILD, map);
        }
    }

    /**
     * The age from cacheDiffTime is only logged; the answer depends solely on whether ad data is
     * held and the SDK still reports it as valid.
     */
    @Override
    public boolean cacheCanUse() {
        long less = cacheDiffTime();
        boolean canUse = mUnifiedADData != null && mUnifiedADData.isValid();
        Log.d(TAG, "cacheCanUse: " + less + ", " + mUnifiedADData + ", " + mInterstitialId + ", " + canUse);
        return canUse;
    }

    /**
     * dismissal is reported to the callback only when dialogClose reports that it closed the
     * dialog.
     */
    @Override
    public boolean closeAd() {
        if (dialogClose(context, mCustomInterstitialAd)) {
            if (callBack != null) {
                callBack.onAdDismissed();
            }
            return true;
        }
        return false;
    }

    /**
     * Keeps the first ad of the list and records its price; it returns false, after reporting an
     * error, for an empty list, a missing context or an ad type that cannot be rendered.
     */
    private boolean checkUseAd(List<NativeUnifiedADData> list) {
        if (context == null || list == null || list.size() == 0) {
            error("context == null || list == null || list.size == 0");
            return false;
        }
        Log.d(TAG, "checkUseAd: list size = " + list.size());
        if (list.isEmpty()) {
            error("list isEmpty");
            return false;
        }
        //选一个
        mUnifiedADData = list.get(0);
        // mUnifiedADData is already replaced before this check, so a rejected ad still overwrites
        // the previously held one.
        if (GdtUtils.transferBean(mUnifiedADData).getType() == RenderBean.RENDER_TYPE_UNKNOWN) {
            error("type is error");
            return false;
        }

        // The extra info map is only logged, key by key.
        String ecpmLevel = mUnifiedADData.getECPMLevel();
        ecpm = mUnifiedADData.getECPM();
        Map<String, Object> dataMap = mUnifiedADData.getExtraInfo();
        Log.v(TAG, "checkUseAd: ecpmLevel = " + ecpmLevel + ", ecpm = " + ecpm + ", size = "
                + (dataMap != null ? dataMap.size() : null));
        if (dataMap != null) {
            for (String key : dataMap.keySet()) {
                Log.v(TAG, "checkUseAd: " + key + ", " + dataMap.get(key));
            }
        }
        return true;
    }

    /**
     * Builds the whole display for the held ad: render view, click and shake wiring, SDK binding,
     * image sizing, event listener and finally the dialog. It returns false after reporting an
     * error when the ad type is unknown or the factory gives no IGdtRenderView.
     */
    private boolean renderAd(NativeUnifiedADData nativeUnifiedADData) {
        RenderBean bean = GdtUtils.transferBean(mUnifiedADData);
        if (bean.getType() == RenderBean.RENDER_TYPE_UNKNOWN) {
            error("type is error");
            return false;
        }

        // The old view is removed from the shake manager before being replaced, so a shake cannot
        // fire on a view that is no longer displayed.
        if (mAdShakeManager != null && mRenderView != null) {
            mAdShakeManager.unRegister(mRenderView);
        }
        mRenderView = RenderViewFactory.createIntersView(context, bean);
        Log.i(TAG, "renderAd view:" + mRenderView);
        if (!(mRenderView instanceof IGdtRenderView)) {
            error("create view fail");
            return false;
        }

        // Video styles get their player from the SDK's MediaView, sized from the ad's picture
        // dimensions.
        if (mRenderView instanceof IVideoView) {
            ((IVideoView) mRenderView).setVideoProvider(new VideoViewProvider() {
                @Override
                public View provideVideoView() {
                    // mMediaView is set only when the render view requests a video view, which is
                    // why buildMediaView below is guarded by a null check.
                    mMediaView = new MediaView(context);
                    return mMediaView;
                }

                @Override
                public int getVideoWidth() {
                    return nativeUnifiedADData.getPictureWidth();
                }

                @Override
                public int getVideoHeight() {
                    return nativeUnifiedADData.getPictureHeight();
                }
            });
        }
        IGdtRenderView gdtView = (IGdtRenderView) mRenderView;
        // Callbacks from the render view: close honours the close delay, render success completes
        // a pending show and render errors become request failures.
        mRenderView.setRenderCallback(new RenderViewCallback() {
            @Override
            public void onAdClick(boolean isHot) {
            }

            @Override
            public void onAdClose() {
                Log.v(TAG, "onAdClose: " + isCloseValid);
                // Taps on close before the delay from close_valid_after has passed are dropped.
                if (!isCloseValid) {
                    return;
                }
                if (mCustomInterstitialAd != null) {
                    mCustomInterstitialAd.dismiss();
                    if (callBack != null) {
                        callBack.onAdDismissed();
                    }
                }
            }

            @Override
            public void onRenderSuccess() {
                mRenderSuccess = true;
                // If a show was requested before rendering ended, the dialog is shown now using
                // the bound activity.
                if (mNeedShowAd) {
                    showAd2(activity);
                }
            }

            @Override
            public void onAdError(String errorString) {
                error(errorString);
            }
        });
        // The render flag is turned off before render; for bitmap styles the image is instead
        // bound to own_render_img through bindImageViews further down.
        bean.setRenderImg(false);
        mRenderView.render(bean);
        // Download disclosure data from the ad is copied into a PrivacyInfo, when present, so the
        // view can show app name, version, developer and the privacy, permission and description
        // links.
        NativeUnifiedADAppMiitInfo miitInfo = nativeUnifiedADData.getAppMiitInfo();
        if (miitInfo != null) {
            PrivacyInfo privacyInfo = new PrivacyInfo();
            privacyInfo.setAppName(miitInfo.getAppName());
            privacyInfo.setVersion(miitInfo.getVersionName());
            privacyInfo.setPrivacy(miitInfo.getPrivacyAgreement());
            privacyInfo.setDeveloper(miitInfo.getAuthorName());
            privacyInfo.setPermission(miitInfo.getPermissionsUrl());
            privacyInfo.setFunction(miitInfo.getDescriptionUrl());
            mRenderView.renderPrivacyInfo(privacyInfo);
        }

        Log.i(TAG, "onFeedAdLoad: ad_title = " + bean.getTitle() + ", desc=" + bean.getDescription()
                + ",isApp=" + bean.isApp() + ", " + bean.getAdIconUrl() + ", " + bean.getImageUrl()
                + ", " + nativeUnifiedADData.getImgList() + ", type:" + nativeUnifiedADData.getAdPatternType());

        // With the hot option only the hot area is clickable; otherwise the whole render view is.
        final View clickView;
        if (mShowHot) {
            clickView = mRenderView.getHotView();
        } else {
            clickView = mRenderView.getRenderView();
        }
        // Cleared first so that a re-render binds only the current click view and not views from
        // an earlier render.
        clickableViews.clear();
        clickableViews.add(clickView);

        // A shake registered here ends in performClick on the same view bound as clickable, so a
        // shake goes through the SDK's normal click path.
        boolean supportShake = mShakeRange != null && mShakeRange.length >= 3;
        if (mAdShakeManager != null && clickView != null && supportShake) {
            mAdShakeManager.register(mShakeRange, mRenderView, () -> clickView.performClick());
        }

        // 注册广告容器和可点击视图
        nativeUnifiedADData.bindAdToView(context, gdtView.getGdtRootView(), null, clickableViews);
        //绑定mediaView、设置视频状态监听
        if (mMediaView != null) {
            // Binds the player and video options only once the video view exists.
            buildMediaView(mUnifiedADData);
        }

        ImageView renderImg = mRenderView.findViewById(ObtainData.idOfId("own_render_img", context));
        if (renderImg != null && mRenderView instanceof BaseBitmapInterstitialRenderView) {
            int picWidth = nativeUnifiedADData.getPictureWidth();
            int picHeight = nativeUnifiedADData.getPictureHeight();
            int imgWidth = ((BaseBitmapInterstitialRenderView) mRenderView).getImageViewWidth(renderImg);
            // Sizing is skipped when the ad gives no positive picture size, which also avoids
            // division by zero.
            if (picWidth > 0 && picHeight > 0) {
                ViewGroup.LayoutParams lp = renderImg.getLayoutParams();
                Log.v(TAG, "renderAd: width=" + picWidth + ", " + picHeight + ", " + imgWidth);
                lp.width = imgWidth;
                // Height keeps the picture's aspect ratio in integer math; for example a 1280 x
                // 720 picture in a 600 wide view gives 600 * 720 / 1280 = 337.
                lp.height = imgWidth * picHeight / picWidth;
                renderImg.setLayoutParams(lp);
            }
            List<ImageView> imageViews = new ArrayList<>();
            imageViews.add(renderImg);
            // Lets the SDK load the ad image into the resized view at index 0.
            nativeUnifiedADData.bindImageViews(imageViews, 0);
        }
        //设置广告交互监听器（如曝光、点击）
        nativeUnifiedADData.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADExposed() {
                Log.d(TAG, "onADExposed: ");
                if (callBack != null) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("adId", mInterstitialId);
                    map.put("adPlat", rootFactory.getAdPlatId());
                    callBack.onAdHandle(AvdSplashCallBackImp.ACTION_AD_EXPOSURE, map);
                }
            }

            @Override
            public void onADClicked() {
                Log.d(TAG, "onADClicked: ");
                if (callBack != null) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("adId", mInterstitialId);
                    map.put("adPlat", rootFactory.getAdPlatId());
                    map.put("layout", getLayoutType());
                    callBack.onAdHandle(AvdSplashCallBackImp.ACTION_AD_CLICK, map);
                }
            }

            @Override
            public void onADError(AdError adError) {
                Log.d(TAG, "onADError: " + adError.getErrorMsg());
                error(adError.getErrorMsg());
            }

            @Override
            public void onADStatusChanged() {

            }
        });

        // A new dialog is created on each render, with the render view as its content; showAd2
        // shows this instance.
        mCustomInterstitialAd = new Dialog(context, ResourceUtil.getIdOfStyle(context, "pop_custom_dialog_theme"));
        mCustomInterstitialAd.setContentView(mRenderView);
        Window window = mCustomInterstitialAd.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(ResourceUtil.getIdOfColor(context, "dialog_bg_color"));
            WindowManager.LayoutParams winAttr = window.getAttributes();
            // The window fills the screen, so the render view lays out over the whole display.
            winAttr.width = ViewGroup.LayoutParams.MATCH_PARENT;
            winAttr.height = ViewGroup.LayoutParams.MATCH_PARENT;
            winAttr.gravity = Gravity.CENTER;
            window.setAttributes(winAttr);
        }
        return true;
    }

    /**
     * Sets up the video player: autoplay is muted and the policy is always 1 because the mute
     * string is fixed to "1"; the listener only logs player events.
     */
    private void buildMediaView(NativeUnifiedADData data) {
        String _RealMute = "1";
        int autoPalyPolicy = TextUtils.equals(_RealMute, "1") ? 1 : 0;
        Log.v(TAG, "handleVideoAd: auto = " + _RealMute);
        VideoOption.Builder builder = new VideoOption.Builder();
        builder.setAutoPlayMuted(true).setAutoPlayPolicy(autoPalyPolicy);
        // User controls on the video are enabled only in hot mode, matching the smaller clickable
        // area.
        if (mShowHot) {
            builder.setEnableUserControl(true);
        }

        // Wrapped in a try block so a Throwable from this setter is printed and the build still
        // goes ahead.
        try {
            builder.setEnableDetailPage(false);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        VideoOption option = builder.build();

        // mMediaView must already be set; renderAd calls this only after the video provider has
        // created it.
        data.bindMediaView(mMediaView, option, new NativeADMediaListener() {
            @Override
            public void onVideoInit() {
                Log.d(TAG, "onVideoInit: ");
            }

            @Override
            public void onVideoLoading() {
                Log.d(TAG, "onVideoLoading: ");
            }

            @Override
            public void onVideoReady() {
                Log.d(TAG, "onVideoReady: ");
            }

            @Override
            public void onVideoStart() {
                Log.d(TAG, "onVideoStart: ");
            }

            @Override
            public void onVideoPause() {
                Log.d(TAG, "onVideoPause: ");
            }

            @Override
            public void onVideoResume() {
                Log.d(TAG, "onVideoResume: ");
            }

            @Override
            public void onVideoLoaded(int i) {
                Log.d(TAG, "onVideoLoaded: " + i);
            }

            @Override
            public void onVideoCompleted() {
                Log.d(TAG, "onVideoCompleted: ");
            }

            @Override
            public void onVideoClicked() {
                Log.d(TAG, "onVideoClicked: ");
            }

            @Override
            public void onVideoError(AdError error) {
                Log.d(TAG, "onVideoError: " + error.getErrorMsg());
            }

            @Override
            public void onVideoStop() {
                Log.d(TAG, "onVideoStop: ");
            }
        });
    }

    /**
     * Releases the SDK ad data and removes the render view from shake detection so no further
     * shakes reach it.
     */
    @Override
    public void destroy() {
        super.destroy();
        if (mUnifiedADData != null) {
            mUnifiedADData.destroy();
        }

        if (mAdShakeManager != null) {
            mAdShakeManager.unRegister(mRenderView);
        }
    }

    @Override
    public void setPlaceId(int placeId) {

    }
}
