/*
 * Loads a native ad through the ad SDK, picks one entry, renders it into a layout view and reports
 * request, success, exposure, click, show and failure events to the caller's callback.
 * applyNativeAd stores the ad id and shake range, reports the request and calls toServer.
 * toServer's listener keeps the returned list, moves video entries to the front and takes the
 * first entry as the current ad, removing it from the list. renderAd then runs loadSuccess, which
 * checks the text, builds the view and binds clicks, shake and video, falling back to the next
 * list entry when one is unusable. showAd hands the view to the callback once rendering has
 * succeeded, and onError clears the callback so later events are dropped.
 */
package com.galtenor.kxqp.avds.guangdiantongnew;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.galtenor.kxqp.avds.AdShakeManager;
import com.galtenor.kxqp.avds.AvdCallBackImp;
import com.galtenor.kxqp.avds.AvdImageFilterManager;
import com.galtenor.kxqp.avds.AvdSplashCallBackImp;
import com.galtenor.kxqp.avds.AvdsFactory;
import com.galtenor.kxqp.avds.Avds_TongjiData;
import com.galtenor.kxqp.avds.GdtManager;
import com.galtenor.kxqp.avds.NativeAvdChild;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GdtNewNativeAvd extends NativeAvdChild {
    /**
     * The constructor appends the platform id to this tag, so logs from different platform
     * instances can be told apart.
     */
    public String TAG = "GdtNewNativeAd";
    /**
     * Zero means toServer requests AD_COUNT ads. setAdLoadCount ignores zero, so once set to a
     * positive value the count stays at that value.
     */
    private int adLoadCount = 0;
    /**
     * This statistics object is put into every callback map. The constructor replaces it when the
     * platform id is positive.
     */
    private Avds_TongjiData tongjiData = new Avds_TongjiData(1, rootFactory.getAdPlatId());
    private String gdtNativeId = null;
    /**
     * This is the ad currently chosen by checkUseAd. Rendering, showing, the cache check, resume,
     * destroy and the loss notification all act on it.
     */
    private NativeUnifiedADData nativeUnifiedADData;
    /**
     * This is the same list object that checkUseAd trims. After a load it holds only the entries
     * not yet used, and loadSuccess draws its fallbacks from it.
     */
    private List<NativeUnifiedADData> mADDataList;
    View view;
    private int mLayoutType;
    /**
     * This is the render view built last. showAd hands it to the callback and it is the view
     * registered for shake. The previous one is unregistered before it is replaced.
     */
    private ViewGroup mViewGroup;
    private AdShakeManager mAdShakeManager;
    /**
     * This counts the reloads triggered by an ad with no title and no body. loadSuccess stops
     * reloading once it reaches MAX_TRY_COUNT.
     */
    private int tryCount;
    /**
     * This is the price of the current ad. It is reported as "price" on load success and sent as
     * the win notification in showAd, but only when it is above zero.
     */
    private int ecpm;

    /**
     * The handler runs on the main looper and turns MSG_REQUEST_AD_FAILED into a timeout error.
     * checkUseAd, onNoAD and destroy remove that message.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_REQUEST_AD_FAILED) {
                onError("Gdt request ad out of time!!!");
            }
        }
    };

    /**
     * 加载失败  重试次数
     */
    private static final int MAX_TRY_COUNT = 3;

    /**
     * 预期时间内加载失败
     */
    private static final int MSG_REQUEST_AD_FAILED = 2;

    /**
     * 每次加载的广告个数
     */
    private static final int AD_COUNT = 1;

    /**
     * Turns on the new callback style and pre-rendering. If no context has been set yet, it falls
     * back to the application context so a load can start before an activity is given.
     */
    public GdtNewNativeAvd(AvdsFactory rootFactory) {
        super(rootFactory);
        isSupportNewCallBack = true;
        supportPreRender = true;
        if (context == null) {
            context = rootFactory.getApplictionContext();
        }
        TAG = TAG + "-" + rootFactory.getAdPlatId();
        if (rootFactory.getAdPlatId() > 0) {
            tongjiData = new Avds_TongjiData(1, rootFactory.getAdPlatId());
        }
        Log.d(TAG, "context: " + context);
    }

    @Override
    public void setAwardType(boolean isAward) {
        this.isAward = isAward;
    }

    @Override
    public void applyNativeAd(Context context, AvdCallBackImp callback, Map<String, Object> params) {
        // With null params the ad id stays as before and no shake manager is fetched, so shake
        // registration in loadSuccess depends on an earlier call.
        if (params != null){
            Object obj = params.get("adId");
            if (obj != null){
                // String.valueOf accepts an id given in any type; a numeric id becomes its decimal
                // string.
                gdtNativeId =  String.valueOf(obj);
            }
            obj = params.get("shake_range");
            if (obj != null) {
                // The value must be an int[]. Any other type makes this cast throw.
                mShakeRange = (int[]) obj;
            }

            mAdShakeManager = AdShakeManager.getInstance(context);
        }
       Log.d(TAG, "apply GdtnewNativeAd " + gdtNativeId);
        // The context and callback are set before toServer because toServer returns without
        // loading when either one is null.
        setContext(context);
        setCallback(callback);
        if (callback != null) {
            Map<String, Object> data = new HashMap<>();
            data.put("tongji_data", tongjiData);
            data.put("adId", gdtNativeId);
            data.put("adPlat", rootFactory.getAdPlatId());
            // The request event is sent before the load starts, so the caller sees it even if the
            // load fails at once.
            callback.onHandle(AvdSplashCallBackImp.ACTION_REQUEST_AD, data);
        }
        toServer();
    }

    @Override
    public boolean isValidOfNative() {
        return true;
    }

    /**
     * Each call creates a new NativeUnifiedAD with a new listener. Retries from loadSuccess are
     * therefore fresh requests, and the current ad is replaced when they arrive. Any Throwable
     * from the SDK becomes an onError report.
     */
    private void toServer() {
        try {
            Log.d(TAG, "toServer:" + callback + ", " + context);
            if (callback == null || context == null) {
                return;
            }
            NativeUnifiedAD adManager = new NativeUnifiedAD(context, gdtNativeId, getAdListener());
            Log.d(TAG, "toServer: adLoadCount = " + adLoadCount);
            // For example, after setAdLoadCount(3) this requests 3 ads. If no count was ever set,
            // it requests AD_COUNT, which is 1.
            if (adLoadCount > 0) {
                adManager.loadData(adLoadCount);
            } else {
                adManager.loadData(AD_COUNT);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e(TAG, "toServer: has exception = " + e.getMessage());
            onError("toServer exception: " + e.getMessage());
        }
    }

    /**
     * 优先加载含视频的广告
     *
     * @param list
     */
    private void sortListForVideo(List<NativeUnifiedADData> list) {
        // Reorders the list in place with a stable partition: pattern type 2 entries first, then
        // the rest, each group keeping its order. For example, [image A, video B, image C, video
        // D] becomes [B, D, A, C].
        if (list == null || list.size() == 0) {
            return;
        }

        List<NativeUnifiedADData> mVideoAdList = new ArrayList<>();
        List<NativeUnifiedADData> mFigureAdList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            // 2: video ad
            if (list.get(i).getAdPatternType() == 2) {
                mVideoAdList.add(list.get(i));
            } else {
                mFigureAdList.add(list.get(i));
            }
        }
        Log.d(TAG, "sortListForVideo: " + mVideoAdList.size() + ", " + mFigureAdList.size());
        // With no video entries the list is left exactly as it came.
        if (mVideoAdList.size() == 0) {
            return;
        }
        list.clear();
        list.addAll(mVideoAdList);
        list.addAll(mFigureAdList);
        Log.d(TAG, "sortListForVideo: list = " + list);
    }

    private NativeADUnifiedListener getAdListener() {
        return new NativeADUnifiedListener() {
            @Override
            public void onADLoaded(List<NativeUnifiedADData> list) {
                //广告加载完成
                if (list == null || list.size() == 0) {
                    onError("list is null or empty");
                    return;
                }
                mADDataList = list;
                checkUseAd(mADDataList);
                setLoadSuccessTime();
                // If checkUseAd failed, its onError already set the callback to null, so this
                // success event is skipped.
                if (callback != null && callback instanceof AvdCallBackImp){
                    AvdCallBackImp callbackImp = (AvdCallBackImp) callback;
                    Map<String, Object> data = new HashMap<>();
                    data.put("tongji_data", tongjiData);
                    data.put("adId", gdtNativeId);
                    data.put("adPlat", rootFactory.getAdPlatId());
                    // The price is included only when it is positive, so a missing price stays
                    // absent rather than being sent as 0.
                    if (ecpm > 0){
                        data.put("price", ecpm);
                    }

                    callbackImp.onHandle(AvdSplashCallBackImp.ACTION_REQUEST_AD_SUCCESS, data);
                }
            }

            /**
             * 请求失败  数据为空时执行
             *
             */
            @Override
            public void onNoAD(AdError adError) {
                //广告加载失败
                onError(adError.getErrorMsg() + "_" + adError.getErrorCode());
                mHandler.removeMessages(MSG_REQUEST_AD_FAILED);
            }
        };
    }

    @Override
    public boolean supportLayoutType() {
        return true;
    }

    @Override
    public void renderAd(int layoutType, Activity activity) {
        Log.d(TAG, "renderAd: " + mADDataList +", "+ activity);
        setContext(activity);
        loadSuccess(layoutType, mADDataList);
    }

    @Override
    public void setAdLoadCount(int adLoadCount) {
        // Zero is still passed to the superclass but is ignored here, which keeps any count set
        // earlier.
        super.setAdLoadCount(adLoadCount);
        if (adLoadCount == 0) {
            return;
        }
        this.adLoadCount = adLoadCount;
    }

    private boolean checkUseAd(List<NativeUnifiedADData> data){
        // Sorts the list, cancels the timeout and makes entry 0 the current ad. It then removes
        // that entry, so each call moves one step through the list. For example, [image A, video
        // B] is sorted to [B, A], B becomes current and the list is left as [A].
        if (context == null || data == null || data.size() == 0){
            onError("context == null || list == null || list.size == 0");
            return false;
        }
        Log.d(TAG, "checkUseAd: list size = " + data.size());
        sortListForVideo(data);

        if (data.size() == 0){
            onError("list size is 0");
            return true;
        }

        mHandler.removeMessages(MSG_REQUEST_AD_FAILED);

        // This assignment replaces any earlier current ad, so later calls on the ad object act on
        // this entry.
        nativeUnifiedADData = data.get(0);

        //综合评分
        String ecpmLevel = nativeUnifiedADData.getECPMLevel();
        ecpm = nativeUnifiedADData.getECPM();
        //扩展字段
        Map<String, Object> extraInfo = nativeUnifiedADData.getExtraInfo();

        Log.d(TAG, "checkUseAd: ecpmLevel = " + ecpmLevel + ", ecpm = " + ecpm + ", " +
                "size = " + (extraInfo == null ? null : extraInfo.size()));
        if (extraInfo != null){
            Iterator<String> it = extraInfo.keySet().iterator();
            while (it.hasNext()){
                String key = it.next();
                Object obj = extraInfo.get(key);
                Log.d(TAG, "checkUseAd: " + key + ", " + obj);
            }
        }
        // Removing the chosen entry keeps mADDataList as the pool of unused fallbacks.
        data.remove(0);
        return true;
    }

    /**
     * Nothing happens unless checkUseAd has set a current ad. Three checks can reject it: no title
     * and no body, text already filtered, or a view that cannot be bound. A rejection either
     * reloads or takes the next entry and recurses, and each recursion uses up one entry, so its
     * depth is bounded by the list size.
     */
    private void loadSuccess(int layoutType, final List<NativeUnifiedADData> data) {
        if (nativeUnifiedADData == null){
            return;
        }
        // The render bean carries the ad's text, image and icon fields into the view factory. It
        // also records the layout type the caller asked for.
        RenderBean renderBean = GdtUtils.transferBean(nativeUnifiedADData);
        String imgUrl = renderBean.getImageUrl();
        int adPatternType = nativeUnifiedADData.getAdPatternType();
        String title = renderBean.getTitle();
        String body = renderBean.getDescription();
        String iconUrl = renderBean.getAdIconUrl();
        mLayoutType = layoutType;
        renderBean.setLayoutType(layoutType);

        // isApp decides below whether privacy information is attached to the view.
        isApp = nativeUnifiedADData.isAppAd();
        //应用下载类广告的状态
        int status = nativeUnifiedADData.getAppStatus();
        //应用的下载进度，取值[0,100]
        int progress = nativeUnifiedADData.getProgress();
        //应该下载的次数
        long downCount = nativeUnifiedADData.getDownloadCount();
        //应用商店的评分等级
        int appScore = nativeUnifiedADData.getAppScore();
        //应用的价格
        double appPrice = nativeUnifiedADData.getAppPrice();

        Log.d(TAG, "onADLoaded: imgUrl = " + imgUrl + ",\n iconUrl = " + iconUrl
                + ",\n title = " + title + ",\n desc = " + body + ",\n type = " + adPatternType
                + ",\n isApp = " + isApp + ",\n appStatus = " + status + ",\n progress = " + progress
                + ",\n downCount = " + downCount + ",\n appScore = " + appScore + ",\n appPrice = " + appPrice);

        ad_title = title;
        ad_body = body;

        // When both texts are empty, the first MAX_TRY_COUNT times trigger a full reload instead.
        // With tryCount at 0, 1 and 2 it reloads and returns. At 3 it falls back to the next
        // entry, and with none left it reports an error.
        if (TextUtils.isEmpty(body) && TextUtils.isEmpty(title)){
            Log.d(TAG, "desc is empty " + tryCount);
            if (tryCount < MAX_TRY_COUNT){
                tryCount++;
                toServer();
                return;
            }
            // Takes the next unused entry as the current ad and tries to render it with the same
            // layout type.
            if (data != null && !data.isEmpty()){
                // take the next ad from the list before trying again
                checkUseAd(data);
                loadSuccess(layoutType, data);
                return;
            }
            onError("imgUrl is empty");
            return;
        }

        // The title and body are joined and checked against the banner filter. Matching text is
        // treated as a repeat and skipped in favour of the next entry.
        if ((!TextUtils.isEmpty(ad_title) || !TextUtils.isEmpty(ad_body)) &&
                AvdImageFilterManager.getInstance().containForBanner(ad_title + ad_body)){
            Log.d(TAG, "has repeat desc");
            if (data != null && !data.isEmpty()){
                checkUseAd(data);
                loadSuccess(layoutType, data);
                return;
            }
            onError("has repeat desc");
            return;
        }

        // The view must implement IGdtRenderView, because binding needs its root view and its
        // optional video view.
        BaseRenderView baseRenderView = RenderViewFactory.createBannerRenderView(context, renderBean);
        if (!(baseRenderView instanceof IGdtRenderView)){
            if (data != null && !data.isEmpty()){
                checkUseAd(data);
                loadSuccess(layoutType, data);
                return;
            }
            onError("create view fail");
            return;
        }
        // Unregistering the previous view first means a shake cannot fire clicks on a view that is
        // about to be replaced.
        if (mAdShakeManager != null && mViewGroup != null) {
            mAdShakeManager.unRegister(mViewGroup);
        }
        mViewGroup = baseRenderView;
        IGdtRenderView renderView = (IGdtRenderView) baseRenderView;
        // If showAd was called before rendering finished, mNeedShowAd makes onRenderSuccess show
        // the ad as soon as it is ready. Render errors follow the same onError path as load
        // errors.
        baseRenderView.setRenderCallback(new RenderViewCallback() {
            @Override
            public void onRenderSuccess() {
                mRenderSuccess = true;
                if (mNeedShowAd){
                    showAd();
                }
            }

            @Override
            public void onAdError(String errorMsg) {
                GdtNewNativeAvd.this.onError(errorMsg);
            }

            @Override
            public void onAdClick(boolean fromButton) {

            }

            @Override
            public void onAdClose() {

            }
        });
        if (baseRenderView instanceof IVideoView){
            IVideoView videoView = (IVideoView) baseRenderView;
            // The video slot is sized from the ad's picture dimensions and gets a new MediaView
            // from the SDK.
            videoView.setVideoProvider(new VideoViewProvider() {
                @Override
                public int getVideoWidth() {
                    return nativeUnifiedADData.getPictureWidth();
                }

                @Override
                public int getVideoHeight() {
                    return nativeUnifiedADData.getPictureHeight();
                }

                @Override
                public View provideVideoView() {
                    return new MediaView(context);
                }
            });
        }
        // Rendering runs after the render callback and video provider are attached.
        baseRenderView.render(renderBean);
        // For app ads the SDK's app details, when present, are copied into a PrivacyInfo and drawn
        // onto the view.
        if (isApp){
            NativeUnifiedADAppMiitInfo info = nativeUnifiedADData.getAppMiitInfo();
            if (info != null){
                PrivacyInfo privacyInfo = new PrivacyInfo();
                privacyInfo.setAppName(info.getAppName());
                privacyInfo.setVersion(info.getVersionName());
                privacyInfo.setPrivacy(info.getPrivacyAgreement());
                privacyInfo.setDeveloper(info.getAuthorName());
                privacyInfo.setPermission(info.getPermissionsUrl());
                privacyInfo.setFunction(info.getDescriptionUrl());
                renderPrivacyInfo(mViewGroup, privacyInfo);
            }
        }
        // The clickable views are the render root, the layout root (or the video container when
        // there is none) and the bottom action area, when they exist.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(baseRenderView.getRenderView());
        List<View> clickViews = fillClickView(baseRenderView);
        clickableViews.addAll(clickViews);
        // Shake needs a range of at least three values and a render view. A shake calls
        // performClick on the render view, which is among the clickable views bound below.
        boolean support = mShakeRange != null && mShakeRange.length >= 3;
        if (support && baseRenderView.getRenderView() != null){
            mAdShakeManager.register(mShakeRange, mViewGroup, () -> {
                Log.d(TAG, "onShake: " + baseRenderView.getRenderView());
                baseRenderView.getRenderView().performClick();
            });
        }
        // The ad is bound to the view's SDK root together with the clickable list, so taps on
        // those views are handled by the SDK.
        nativeUnifiedADData.bindAdToView(context, renderView.getGdtRootView(), null, clickableViews);
        nativeUnifiedADData.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADExposed() {
                Log.d(TAG, "onADExposed: ");
                // The exposure event is sent only while a callback is still set; after onError has
                // cleared it, exposures are not reported.
                if (callback != null && callback instanceof AvdCallBackImp){
                    AvdCallBackImp callbackImp = (AvdCallBackImp) callback;
                    Map<String, Object> data = new HashMap<>();
                    data.put("tongji_data", tongjiData);
                    data.put("adId", gdtNativeId);
                    data.put("adPlat", rootFactory.getAdPlatId());
                    callbackImp.onHandle(AvdSplashCallBackImp.ACTION_AD_EXPOSURE, data);
                }
            }

            @Override
            public void onADClicked() {
                Log.d(TAG, "onADClicked: ");
                if (callback != null) {
                    if (callback instanceof AvdCallBackImp) {
                        AvdCallBackImp callbackImp = (AvdCallBackImp) callback;
                        Map<String, Object> data = new HashMap<>();
                        data.put("tongji_data", tongjiData);
                        data.put("adId", gdtNativeId);
                        data.put("adPlat", rootFactory.getAdPlatId());
                        callbackImp.onHandle(AvdSplashCallBackImp.ACTION_AD_CLICK, data);
                    } else {
                        callback.onAdclick(tongjiData);
                    }
                }
            }

            @Override
            public void onADError(AdError adError) {
                Log.d(TAG, "onADError: adError " + adError.getErrorMsg() + ": " + adError.getErrorCode());
                // An SDK error after binding is reported through onError, which also clears the
                // callback.
                GdtNewNativeAvd.this.onError(adError.getErrorMsg());
            }

            @Override
            public void onADStatusChanged() {
                Log.d(TAG, "onADStatusChanged: ");
            }
        });
        // 2: video ad
        if (adPatternType == 2) {
            handleAdType(2);
            if (renderBean.getType() == RenderBean.RENDER_TYPE_VERTICAL_BITMAP || renderBean.getType() == RenderBean.RENDER_TYPE_VERTICAL_VIDEO){
                setHideTitleBar(true);
            }
            if (renderView.getGdtVideoView() != null){
                handleVideoAd(nativeUnifiedADData, renderView.getGdtVideoView());
            }
        } else {
            handleAdType(1);
        }
    }

    private void handleAdType(int i) {
    }

    private void handleVideoAd(NativeUnifiedADData mADData, MediaView mMediaView) {
        // autoPlay is fixed to "1", so auto is always true and the autoplay policy passed is 1,
        // muted.
        String autoPlay = "1";
        boolean auto = TextUtils.equals(autoPlay, "1");
        Log.d(TAG, "handleVideoAd: auto = " + autoPlay);
        VideoOption.Builder videoSettings = new VideoOption.Builder();
        videoSettings.setAutoPlayMuted(true).setAutoPlayPolicy(auto ? 1 : 0);
        // Turning off the detail page is guarded so that a Throwable there does not stop the media
        // view from being bound.
        try {
            videoSettings.setEnableDetailPage(false);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        mADData.bindMediaView(mMediaView, videoSettings.build(), new NativeADMediaListener() {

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
            public void onVideoLoaded(int videoDuration) {
                Log.d(TAG, "onVideoLoaded: " + videoDuration);
            }

            @Override
            public void onVideoError(AdError adError) {
                Log.d(TAG, "onVideoError: " + adError.getErrorMsg());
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
            public void onVideoStop() {
                Log.d(TAG, "onVideoStop: ");
            }
        });
        // Video ads are marked as rendered right after binding, so showAd can proceed even if the
        // render callback has not fired.
        mRenderSuccess = true;
    }

    private List<View> fillClickView(BaseRenderView view) {
        // Resource ids are looked up by name at runtime. Views that are missing are skipped, so
        // the list may be empty.
        List<View> list = new ArrayList<>();
        View root = view.findViewById(ObtainData.idOfId("fl_root", context));
        if (root == null) {
            root = view.findViewById(ObtainData.idOfId("video_content_layout", context));
        }
        if (root != null) {
            list.add(root);
        }
        View actionContent = view.findViewById(ObtainData.idOfId("rl_bottom_content", context));
        if (actionContent != null) {
            list.add(actionContent);
        }
        return list;
    }

    @Override
    public void whenShow() {
    }

    @Override
    public void registerForViewInteraction(View rootView, List<View> clickViews) {
        this.view = rootView;
    }

    /**
     * An empty message is replaced so the report always has text. The failure carries ERROR_CODE
     * -1. Clearing the callback means later errors, exposures, clicks and shows are not reported
     * until applyNativeAd sets a new callback.
     */
    private void onError(String error){
        if (TextUtils.isEmpty(error)){
            error = "empty error info";
        }
        Log.d(TAG, "onError: " + error);
        if (callback != null) {
            if (callback instanceof AvdCallBackImp){
                AvdCallBackImp callbackImp = (AvdCallBackImp) callback;
                Map<String, Object> data = new HashMap<>();
                data.put("tongji_data", tongjiData);
                data.put("adId", gdtNativeId);
                data.put("adPlat", rootFactory.getAdPlatId());
                data.put("errorMsg", error);
                data.put("ERROR_CODE", -1);
                callbackImp.onHandle(AvdSplashCallBackImp.ACTION_REQUEST_AD_FAILD, data);
            }
            else {
                callback.onError(error, -1);
            }
        }
        this.callback = null;
    }
    @Override
    public void unRegisterForViewInteraction(View rootView, List<View> clickViews) {

    }

    @Override
    public boolean cacheCanUse(){
        long diffTime = cacheDiffTime();
        boolean can = nativeUnifiedADData != null && nativeUnifiedADData.isValid();
        Log.d(TAG, "cacheCanUse: " + diffTime + ", " + nativeUnifiedADData + ", " + gdtNativeId + ", " + can);
        return can;
    }
    @Override
    public void destroy() {
        // Pending timeout messages are dropped first so that no error is reported after destroy.
        // Then the ad is released and the shake registration is removed.
        mHandler.removeCallbacksAndMessages(null);
        Log.d(TAG, "destroy: ecpm = " + ecpm);
        if (nativeUnifiedADData != null){
            nativeUnifiedADData.destroy();
        }

        if (mAdShakeManager != null) {
            mAdShakeManager.unRegister(mViewGroup);
        }
    }



    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {
        // Resuming the current ad lets the SDK restart what it paused for the bound view, such as
        // video playback.
        if (nativeUnifiedADData != null){
            nativeUnifiedADData.resume();
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void setPlaceId(int placeId) {

    }
    @Override
    public void showAd() {
        // The ad is shown only after rendering has succeeded, a callback is set and a view exists.
        // Otherwise nothing is reported here, and onRenderSuccess can call this again later.
        super.showAd();
        Log.d(TAG, "showAd: " + mRenderSuccess + ", " + ecpm);
        if (mRenderSuccess && callback != null && mViewGroup != null){
            // The win notice sends the ad's own price as the expected cost. For example, with ecpm
            // 0 no notice is sent and only the show event goes out.
            if (nativeUnifiedADData != null && ecpm > 0){
                Log.d(TAG, "showAd: sendWinNotification: real " + ecpm + ", " +
                        gdtNativeId);
                Map<String, Object> extraInfo = new HashMap<>();
                extraInfo.put("expectCostPrice", ecpm);
                nativeUnifiedADData.sendWinNotification(extraInfo);
            }
            if (callback instanceof AvdCallBackImp){
                AvdCallBackImp callbackImp = (AvdCallBackImp) callback;
                Map<String, Object> data = new HashMap<>();
                data.put("ad_view", mViewGroup);
                data.put("tongji_data", tongjiData);
                data.put("adId", gdtNativeId);
                data.put("adPlat", rootFactory.getAdPlatId());
                callbackImp.onHandle(AvdSplashCallBackImp.ACTION_AD_SHOW, data);
            }
            else {
                callback.onAdLoaded(mViewGroup, tongjiData);
            }
        }
    }

    @Override
    public void sendLossNotification(int winEcpm, int secondEcpm, String winNoticeFrom) {
        Log.d(TAG, "sendLossNotification: " + " " + winEcpm + ",  " + secondEcpm + ", " + winNoticeFrom
        + ", " + gdtNativeId + ", " + ecpm);
        // This passes the current ad and the winning, second and source values to GdtManager,
        // which sends the loss notice for this request.
        GdtManager.sendLossNotification(nativeUnifiedADData, winEcpm, secondEcpm, winNoticeFrom);

    }
}
