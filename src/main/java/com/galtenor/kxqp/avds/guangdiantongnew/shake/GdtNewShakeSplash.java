/*
 * Splash ad built on the unified native ad SDK, drawn with the app's own render views.
 * applySplashAd stores the options, reports the request and calls toServer, which loads one ad;
 * the listener checks the first ad and reports success with its price. The caller then calls
 * showAd, which renders the ad, binds clicks and shake, and attaches the view to a container. It
 * also sends the win notification and starts the countdown on a main-thread handler.
 * mRenderSuccess, mNeedShowAd and containerViewGroup link an asynchronous render back to a pending
 * showAd, and destory releases the SDK data, handler messages and shake registration.
 */
package com.galtenor.kxqp.avds.guangdiantongnew.shake;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.galtenor.kxqp.avds.AdShakeManager;
import com.galtenor.kxqp.avds.AvdSplashCallBack;
import com.galtenor.kxqp.avds.AvdSplashCallBackImp;
import com.galtenor.kxqp.avds.AvdsFactory;
import com.galtenor.kxqp.avds.GdtManager;
import com.galtenor.kxqp.avds.SplashAvd;
import com.galtenor.kxqp.avds.data.PrivacyInfo;
import com.galtenor.kxqp.avds.data.RenderBean;
import com.galtenor.kxqp.avds.guangdiantongnew.util.GdtUtils;
import com.galtenor.kxqp.avds.guangdiantongnew.view.IGdtRenderView;
import com.galtenor.kxqp.avds.guangdiantongnew.view.RenderViewFactory;
import com.galtenor.kxqp.avds.view.BaseRenderView;
import com.galtenor.kxqp.avds.view.RenderViewCallback;
import com.galtenor.kxqp.avds.view.splalsh.BaseBitmapSplashRenderView;
import com.qq.e.ads.nativ.NativeADEventListener;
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
 * 广点通开屏
 */
public class GdtNewShakeSplash extends SplashAvd {

    /**
     * The constructor appends the factory's platform id to this tag.
     */
    protected String TAG = "GdtNewShakeSplash";

    /**
     * Comes from the "shake_range" option and is passed unchanged to AdShakeManager; it counts
     * only when it has at least three entries.
     */
    private int[] mShakeRange;
    /**
     * Set from "show_shake" == 1; together with a usable range it decides whether the shake hint
     * is shown.
     */
    private boolean mShowShake;
    /**
     * Set from "hot" == 1; on bitmap splash views it makes the hot area, not the whole view, the
     * click target.
     */
    private boolean mShowHot;
    private boolean mOnlyShake;
    /**
     * Obtained only when options are passed, so without options no shake click is registered.
     */
    private AdShakeManager mAdShakeManager;

    /**
     * From the "adId" option, or null; used as the SDK placement id and put in every callback map.
     */
    private String gdtRenderSplashId = null;
    /**
     * The view rendered most recently; each new render unregisters the previous one from the shake
     * manager first.
     */
    private BaseRenderView mRenderSplashLayout;
    /**
     * The first ad of the last load; it is rendered, used for win and loss notices, and destroyed
     * in destory.
     */
    private NativeUnifiedADData nativeUnifiedADData;
    /**
     * Container remembered by showAd so that onRenderSuccess can show into the same one later.
     */
    private ViewGroup containerViewGroup;
    /**
     * Container given to applySplashAd; showAd falls back to it when passed null, and it is
     * reported as "adView".
     */
    private ViewGroup viewGroup;

    private final static int MSG_TIME_COUNT_DOWN = 1;
    private final static int TIME_COUNT = 5;//默认5秒
    /**
     * Reset to TIME_COUNT on each load and decremented once per tick; see setSkipTimeDown.
     */
    private int mCountTime;
    /**
     * Only a positive value is reported as "price" and sent with the win notification.
     */
    private int ecpm;

    public GdtNewShakeSplash(AvdsFactory rootFactory) {
        super(rootFactory);
        isSupportNewCallBack = true;
        if (rootFactory != null){
            TAG += "-"+rootFactory.getAdPlatId();
        }
    }

    /**
     * Handles the load result: it keeps the first ad and checks it, then reports success;
     * rendering waits until showAd.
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
                RenderBean renderBean = GdtUtils.transferBean(nativeUnifiedADData);
                String imageUrl = renderBean.getImageUrl();
                // Ads without an image are rejected, because the splash views render from the
                // image.
                if (TextUtils.isEmpty(imageUrl)) {
                    onErrorWithFailed("image url is empty", TYPE_AD_ERROR);
                    return;
                }
                // pattern type 2 (video) is not supported here
                if (nativeUnifiedADData.getAdPatternType() == 2) {
                    onErrorWithFailed("not support rend type", TYPE_AD_ERROR);
                    return;
                }
                // Success, like every other event here, reaches only AvdSplashCallBackImp
                // callbacks; other callback types get no notice.
                if (callBack != null && callBack instanceof AvdSplashCallBackImp){
                    HashMap<String,Object> map = new HashMap<>();
                    map.put("adId",gdtRenderSplashId);
                    map.put("adPlat",rootFactory.getAdPlatId());
                    map.put("adView",viewGroup);

                    ecpm = nativeUnifiedADData.getECPM();
                    // For example an ecpm of 0 leaves the "price" key out.
                    if (ecpm > 0) {
                        map.put("price", ecpm);
                    }
                    ((AvdSplashCallBackImp)callBack).onAdHandle(AvdSplashCallBackImp.ACTION_REQUEST_AD_SUCCESS,map);
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                onErrorWithFailed(adError.getErrorMsg(), adError.getErrorCode());
            }
        };
    }


    /**
     * Builds a splash view for the ad and binds the SDK click and exposure tracking to it. Only
     * IGdtRenderView views are accepted, because bindAdToView needs their root view.
     */
    private void renderAd(NativeUnifiedADData data) {
        RenderBean renderBean = GdtUtils.transferBean(data);
        Log.e(TAG, "renderAd:" + renderBean+", "+gdtRenderSplashId);
        BaseRenderView renderLayout = RenderViewFactory.createSplashView(context, renderBean);
        if (!(renderLayout instanceof IGdtRenderView)) {
            onErrorWithFailed("not support rend type", TYPE_AD_ERROR);
            return;
        }
        IGdtRenderView nativeRenderLayout = (IGdtRenderView) renderLayout;
        // Drop the stale view's shake registration before replacing it, so a shake cannot click a
        // view that is no longer shown.
        if (mAdShakeManager != null && mRenderSplashLayout != null) {
            mAdShakeManager.unRegister(mRenderSplashLayout);
        }
        mRenderSplashLayout = renderLayout;
        renderLayout.setRenderCallback(new RenderViewCallback() {
            @Override
            public void onAdError(String s) {
                onErrorWithFailed(s, -1);
            }

            @Override
            public void onRenderSuccess() {
                // Rendering may finish after showAd returned; in that case mNeedShowAd is true and
                // showAd runs again with the saved container.
                mRenderSuccess = true;
                if (mNeedShowAd) {
                    showAd(containerViewGroup);
                }
            }

            @Override
            public void onAdClick(boolean downloadApp) {
            }

            @Override
            public void onAdClose() {
                mHandler.removeMessages(MSG_TIME_COUNT_DOWN);
                if (callBack != null) {
                    callBack.onAdDismissed(AvdSplashCallBackImp.DISMISS_TYPE_CLICK);
                }
                destory();
            }
        });
        renderLayout.render(renderBean);
        NativeUnifiedADAppMiitInfo appMiitInfo = data.getAppMiitInfo();
        // Privacy details for app-download ads are shown only when the SDK supplies them.
        if (appMiitInfo != null) {
            PrivacyInfo privacyInfo = new PrivacyInfo();
            privacyInfo.setAppName(appMiitInfo.getAppName());
            privacyInfo.setVersion(appMiitInfo.getVersionName());
            privacyInfo.setPrivacy(appMiitInfo.getPrivacyAgreement());
            privacyInfo.setDeveloper(appMiitInfo.getAuthorName());
            privacyInfo.setPermission(appMiitInfo.getPermissionsUrl());
            privacyInfo.setFunction(appMiitInfo.getDescriptionUrl());
            renderLayout.renderPrivacyInfo(privacyInfo);
        }
        List<View> clickList = new ArrayList<>();
        View clickView = renderLayout.getRenderView();
        if (mShowHot && renderLayout instanceof BaseBitmapSplashRenderView){
            clickView = ((BaseBitmapSplashRenderView) renderLayout).getHotClickView();
        }
        // The shake hook needs at least three range values; otherwise shaking does nothing.
        boolean rangeIsAvailable = mShakeRange != null && mShakeRange.length >= 3;
        if (mAdShakeManager != null && clickView != null && rangeIsAvailable) {
            final View shakeClickView = clickView;
            // A shake clicks the same view the SDK binds below, so the SDK counts it as a normal
            // click.
            mAdShakeManager.register(mShakeRange, mRenderSplashLayout, ()-> {
                //触发点击
                shakeClickView.performClick();
            });
        }
        clickList.add(clickView);
        data.bindAdToView(context, nativeRenderLayout.getGdtRootView(), null, clickList);

        // Maps SDK exposure and click events to callback actions; SDK render errors are reported
        // as request failures.
        data.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADExposed() {
                if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
                    HashMap<String,Object> map = new HashMap<>();
                    map.put("adId",gdtRenderSplashId);
                    map.put("adPlat",rootFactory.getAdPlatId());
                    map.put("adView",viewGroup);
                    ((AvdSplashCallBackImp)callBack).onAdHandle(AvdSplashCallBackImp.ACTION_AD_EXPOSURE,map);
                }
            }

            @Override
            public void onADClicked() {
                if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
                    HashMap<String,Object> map = new HashMap<>();
                    map.put("adId",gdtRenderSplashId);
                    map.put("adPlat",rootFactory.getAdPlatId());
                    ((AvdSplashCallBackImp)callBack).onAdHandle(AvdSplashCallBackImp.ACTION_AD_CLICK,map);
                }
            }

            @Override
            public void onADError(AdError adError) {
                onErrorWithFailed("render error:" + adError.getErrorMsg(), adError.getErrorCode());
            }

            @Override
            public void onADStatusChanged() {
            }
        });
    }

    @Override
    public void applySplashAd(Context context, AvdSplashCallBack avdSplashCallBack, ViewGroup viewGroup) {
        applySplashAd(context, avdSplashCallBack, viewGroup, null);
    }

    @Override
    public void destory() {
        // Pending countdown ticks are removed so no auto-dismiss fires after release.
        super.destory();
        mHandler.removeCallbacksAndMessages(null);
        if (nativeUnifiedADData != null) {
            nativeUnifiedADData.destroy();
        }
        if (mAdShakeManager != null) {
            mAdShakeManager.unRegister(mRenderSplashLayout);
        }
    }

    /**
     * Reports a failure with the message and code, for example -1 for an empty list; it does not
     * dismiss or destroy anything.
     */
    public void onErrorWithFailed(String s, int i) {
        if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
            HashMap<String,Object> map = new HashMap<>();
            map.put("adId",gdtRenderSplashId);
            map.put("adPlat",rootFactory.getAdPlatId());
            map.put("errorMsg",s);
            map.put("errorCode",i);
            ((AvdSplashCallBackImp)callBack).onAdHandle(AvdSplashCallBackImp.ACTION_REQUEST_AD_FAILD,map);
        }
    }

    @Override
    public void sendLossNotification(int winPrice, int lossReason, String adnId) {
        // Passes the winning price and reason for this ad to GdtManager.
        GdtManager.sendLossNotification(nativeUnifiedADData, winPrice, lossReason, adnId);
    }

    /**
     * Renders on the first call. If the render finishes within this call, the view is shown at
     * once. Otherwise mNeedShowAd stays true and onRenderSuccess calls back here. Each call made
     * before the render finishes renders again.
     */
    @Override
    public void showAd(ViewGroup opt) {
        if (!mRenderSuccess){
            renderAd(nativeUnifiedADData);
        }
        super.showAd(opt);
        mNeedShowAd = !mRenderSuccess;
        if (opt == null){
            opt = viewGroup;
        }
        containerViewGroup = opt;
        if (mRenderSplashLayout != null && opt != null && mRenderSuccess) {
            // The win notice carries the price only for a positive ecpm.
            if (nativeUnifiedADData != null && ecpm > 0) {
                Map<String, Object> revenueMap = new HashMap<>();
                revenueMap.put("expectCostPrice", ecpm);
                nativeUnifiedADData.sendWinNotification(revenueMap);
            }
            opt.removeAllViews();
            // An Android view can have only one parent, so it is detached from any previous
            // container before addView.
            ViewGroup parent = (ViewGroup) mRenderSplashLayout.getParent();
            if (parent != null && parent.getChildCount() > 0) {
                parent.removeView(mRenderSplashLayout);
            }
            if (mRenderSplashLayout instanceof BaseBitmapSplashRenderView){
                // The shake hint is shown when show_shake is set or a usable range exists.
                boolean rangeIsAvailable = mShakeRange != null && mShakeRange.length >= 3;
                ((BaseBitmapSplashRenderView)mRenderSplashLayout).showHotShake(mShowHot,mShowShake || rangeIsAvailable);
            }
            // Posted to the view's queue, so the feed exposure is reported after this call has
            // attached the view.
            mRenderSplashLayout.post(()->{
                if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
                    HashMap<String,Object> map = new HashMap<>();
                    map.put("adId",gdtRenderSplashId);
                    map.put("adPlat",rootFactory.getAdPlatId());
                    map.put("adView",viewGroup);
                    ((AvdSplashCallBackImp)callBack).onAdHandle(AvdSplashCallBackImp.ACTION_FEED_AD_EXPOSURE,map);
                }
            });
            opt.addView(mRenderSplashLayout);
            // The countdown starts only once the view is on screen.
            setSkipTimeDown();
            if (callBack != null && callBack instanceof AvdSplashCallBackImp) {
                HashMap<String,Object> map = new HashMap<>();
                map.put("adId",gdtRenderSplashId);
                map.put("adPlat",rootFactory.getAdPlatId());
                map.put("adView",opt);
                ((AvdSplashCallBackImp)callBack).onAdHandle(AvdSplashCallBackImp.ACTION_AD_SHOW,map);
            }

        }
    }

    /**
     * Shows the current count and then decrements it. With TIME_COUNT 5 the view shows 5, 4, 3, 2,
     * 1 and 0 one second apart, and the next tick finds -1 and dismisses. If setCountDown returns
     * false, no further tick is scheduled and this class never auto-dismisses.
     */
    private void setSkipTimeDown() {
        if (mRenderSplashLayout.setCountDown(mCountTime--)) {
            mHandler.removeMessages(MSG_TIME_COUNT_DOWN);
            mHandler.sendEmptyMessageDelayed(MSG_TIME_COUNT_DOWN, 1000);
        }
    }

    /**
     * Resets the countdown and render state, then asks the SDK for one ad. Without a callback or
     * context it silently does nothing. Any exception thrown while loading is reported as a
     * failure with code -1.
     */
    private void toServer() {
        mCountTime = TIME_COUNT;
        mRenderSuccess = false;
        mNeedShowAd = false;
        try {
            if (callBack != null && context != null) {
                NativeUnifiedAD nativeAD = new NativeUnifiedAD(context, gdtRenderSplashId, getAdListener());
                nativeAD.loadData(1);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e(TAG, "toServer: has exception = " + e.getMessage());
            onErrorWithFailed("toServer exception:" + e.getMessage(), -1);
        }
    }


    @Override
    public void applySplashAd(Context context, AvdSplashCallBack avdSplashCallBack, ViewGroup viewGroup, Map<String, Object> options) {
        super.applySplashAd(context, avdSplashCallBack, viewGroup, options);
        setContext(context);
        setCallBack(avdSplashCallBack);
        if (options != null){
            final Object adIdValue = options.get("adId");
            final Object hotValue = options.get("hot");
            final Object showShakeValue = options.get("show_shake");
            final Object shakeRangeValue = options.get("shake_range");
            if (adIdValue != null) {
                gdtRenderSplashId = String.valueOf(adIdValue);
            }
            if (hotValue != null) {
                mShowHot = ((int) hotValue) == 1;
            }
            if (showShakeValue != null) {
                mShowShake = ((int) showShakeValue) == 1;
            }
            if (shakeRangeValue != null) {
                mShakeRange = (int[]) shakeRangeValue;
            }
            final Object onlyShakeValue = options.get("only_shake");
            if (onlyShakeValue != null) {
                mOnlyShake = ((int) onlyShakeValue) == 1;
            }
            // The shake manager is created only here, inside the options branch.
            mAdShakeManager = AdShakeManager.getInstance(context);
        }

        this.viewGroup = viewGroup;
        if ( callBack != null && callBack instanceof AvdSplashCallBackImp) {
            HashMap<String,Object> map = new HashMap<>();
            map.put("adId",gdtRenderSplashId);
            map.put("adPlat",rootFactory.getAdPlatId());
            ((AvdSplashCallBackImp)callBack).onAdHandle(AvdSplashCallBackImp.ACTION_REQUEST_AD,map);
        }
        toServer();
    }

    /**
     * Runs on the main looper, so countdown updates and the auto-jump dismissal happen on the UI
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_TIME_COUNT_DOWN) {
                // -1 is reached after the 0 has been shown; see setSkipTimeDown.
                if (mCountTime == -1) {
                    if (callBack != null) {
                        callBack.onAdDismissed(AvdSplashCallBackImp.DISMISS_TYPE_AUTO_JUMP);
                    }
                    mHandler.removeMessages(MSG_TIME_COUNT_DOWN);
                } else {
                    setSkipTimeDown();
                }
            }
        }
    };

}
