/*
 * Loads one native ad from the ad SDK for the placement id in the ad map and draws it into an
 * inflated layout inside a full-screen Dialog. Events go to the caller through
 * callBack.onAdHandle. applyInterstitialAvd starts toServer. On load, checkUseAd keeps the first
 * ad and its ecpm. renderAd(Activity) then binds the views, starts the picture or video path and
 * builds the dialog, and showAd2 displays it. mRenderSuccess and mNeedShowAd are shared between
 * showAd2 and the image-load callback, so a show requested before the picture arrives runs once
 * the picture loads. hasSendBiddingNotification makes sure only one win or loss notice goes out.
 */
package com.galtenor.kxqp.avds.guangdiantong2_new;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.app.util.resource.ResourceUtil;
import com.galtenor.kxqp.avds.AvdParallelCallBack;
import com.galtenor.kxqp.avds.AvdSplashCallBackImp;
import com.galtenor.kxqp.avds.AvdsFactory;
import com.galtenor.kxqp.avds.GdtManager;
import com.galtenor.kxqp.avds.InterstitialAvd;
import com.galtenor.kxqp.avds.ObtainData;
import com.galtenor.kxqp.avds.data.PrivacyInfo;
import com.galtenor.kxqp.avds.data.RenderBean;
import com.galtenor.kxqp.avds.guangdiantongnew.util.GdtUtils;
import com.galtenor.kxqp.avds.view.AppInfoView;
import com.galtenor.kxqp.callback.ImageLoadingListener;
import com.galtenor.kxqp.util.GlideReflectingUtil;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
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
import java.util.Set;

public class GdtNewRenderInterstitial extends InterstitialAvd {
    public String TAG = "GdtNewRenderInsert";
    private String mInterstitialId;
    private Map<String, Object> mAdMap;
    /**
     * Price read from the loaded ad. A positive value adds "price" to the load-success callback,
     * sends a win notice on show and sends a loss notice on destroy. Zero or below skips all
     * three.
     */
    private int ecpm;
    /**
     * Built at the end of the private renderAd, so showAd2 and closeAd have no dialog to work with
     * before a render.
     */
    private Dialog mCustomInterstitialAd;
    private MediaView gdt_media_view;
    /**
     * First ad of the latest load. It is shared by rendering, cacheCanUse, the bidding notices and
     * destroy.
     */
    private NativeUnifiedADData mUnifiedADData;
    private ViewGroup mViewGroup;
    /**
     * Kept as a field because the image-load callback resizes it later and handleVideoAd hides it.
     */
    private ImageView mOwnRenderImg;

    public GdtNewRenderInterstitial(AvdsFactory rootFactory) {
        super(rootFactory);
        supportPreRender = true;
    }


    /**
     * Ignores the value; the placement id comes only from the "adId" entry that
     * applyInterstitialAvd reads.
     */
    @Override
    public void setPlaceId(int placeId) {

    }

    /**
     * Shows the dialog only when rendering has finished, the dialog exists and it is not already
     * showing; otherwise the method only records that a show is pending.
     */
    @Override
    public void showAd2(Activity activity) {
        Log.i(TAG, "showAd: mFullVideoAd=" + mCustomInterstitialAd+", "+activity+", "+(activity!=null? activity.isFinishing():null));
        if(mRenderSuccess && mCustomInterstitialAd != null && !mCustomInterstitialAd.isShowing()) {
            if (mUnifiedADData != null && ecpm > 0) {
                Log.i(TAG, "showAd: sendWinNotification: real " + ecpm);
                // The flag is set before the win notice, so a later sendLossNotification returns
                // early and this ad never gets both notices.
                hasSendBiddingNotification = true;
                mUnifiedADData.sendWinNotification(ecpm);
            }
            // Not cancelable, so back and outside touches do not close it. It closes only through
            // the close view or closeAd, and both of those report onAdDismissed.
            mCustomInterstitialAd.setCancelable(false);
            try {
                // Needs the stored context to be an Activity and the passed activity to be neither
                // finishing nor destroyed. Any exception from show() is caught and printed.
                if(context instanceof Activity){
                    if(mCustomInterstitialAd != null && !activity.isFinishing() && !activity.isDestroyed()){
                        mCustomInterstitialAd.show();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            if (callBack != null) {
                Map<String, Object> callBackMap = new HashMap<>();
                callBackMap.put("adId", mInterstitialId);
                callBackMap.put("adPlat", rootFactory.getAdPlatId());
                callBackMap.put("adView", mViewGroup);
                callBack.onAdHandle(AvdSplashCallBackImp.ACTION_AD_SHOW, callBackMap);
            }
        }
        //如果 变量mNeedShowAd 为true 即代表调用代码中，没有渲染成功，此时渲染成功时候就展示广告
        mNeedShowAd = !mRenderSuccess;
    }

    /**
     * Stores the activity as both context and activity, then renders the ad kept by checkUseAd. It
     * expects a load to have succeeded first, because the private renderAd reads that ad's fields
     * directly.
     */
    @Override
    public void renderAd(Activity activity) {
        super.renderAd(activity);
        Log.i(TAG, "renderAd: "+activity +", "+mUnifiedADData);
        setContext(activity);
        setActivity(activity);
        renderAd(mUnifiedADData);
    }

    /**
     * 检查广告可用性
     * @param list
     * @return boolean
     */
    private boolean checkUseAd(List<NativeUnifiedADData> list) {
        if(context == null || list == null || list.size() == 0){
            error("context == null || list == null || list.size == 0");
            return false;
        }
        Log.i(TAG, "checkUseAd: list size = " + list.size());
        if (list.isEmpty()) {
            error("list isEmpty");
            return false;
        } else {
            // Assigned before the type check, so an ad rejected as unknown still stays in
            // mUnifiedADData and is seen by cacheCanUse and destroy.
            mUnifiedADData = list.get(0);
            if (GdtUtils.transferBean(mUnifiedADData).getType() == RenderBean.RENDER_TYPE_UNKNOWN) {
                error("type is error");
                return false;
            } else {
                String ecpmLevel = mUnifiedADData.getECPMLevel();
                ecpm = mUnifiedADData.getECPM();
                Map<String, Object> extraInfo = mUnifiedADData.getExtraInfo();
                Log.i(TAG, "checkUseAd: ecpmLevel = " + ecpmLevel + ", ecpm = " + ecpm+
                        ", size = "+( extraInfo != null? extraInfo.size(): null));
                if(extraInfo != null){
                    Set<String> keySet = extraInfo.keySet();
                    for (String key : keySet) {
                        Object o  = extraInfo.get(key);
                        Log.i(TAG, "checkUseAd: "+key+", "+o);
                    }
                }
                return true;
            }
        }
    }

    /**
     * Logs the message and reports ACTION_REQUEST_AD_FAILD with adId, adPlat and errorMsg. Load,
     * render and SDK runtime failures all come through here.
     */
    private void error(String msg){
        Log.i(TAG, "error: "+msg);
        if(callBack != null){
            Map<String, Object> map = new HashMap<>();
            map.put("adId", mInterstitialId);
            map.put("adPlat", rootFactory.getAdPlatId());
            map.put("errorMsg", msg);
            callBack.onAdHandle(AvdSplashCallBackImp.ACTION_REQUEST_AD_FAILD, map);
        }
    }

    /**
     * Inflates the layout by resource name and fills the title, description, icon and privacy
     * panel. It binds the ad to the container, then takes the video or picture path and finally
     * wraps the view tree in a full-screen Dialog.
     */
    private void renderAd(NativeUnifiedADData adData){
        String adTitle = adData.getTitle();
        String adDesc = adData.getDesc();
        // Empty strings become null, so setText leaves the view blank.
        adTitle = TextUtils.isEmpty(adTitle) ? null : adTitle;
        String adDescText = TextUtils.isEmpty(adDesc) ? null : adDesc;
        boolean  isApp = adData.isAppAd();
        mViewGroup = (ViewGroup)LayoutInflater.from(context)
                .inflate(ObtainData.idOfLayout("layout_gdt_render_interstitial", context) , null);
        NativeAdContainer nativeAdContainer = mViewGroup.findViewById(ObtainData.idOfId("container_root", context));
        LinearLayout ll_own_render_layout = mViewGroup.findViewById(ObtainData.idOfId("dialog_own_render_layout", context));

        mOwnRenderImg = mViewGroup.findViewById(ObtainData.idOfId("own_render_img", context));
        mOwnRenderImg.setScaleType(ImageView.ScaleType.FIT_XY);
        TextView own_render_ad_title = mViewGroup.findViewById(ObtainData.idOfId("own_render_ad_title", context));
        TextView own_render_ad_desc = mViewGroup.findViewById(ObtainData.idOfId("own_render_ad_desc", context));
        ImageView own_render_ad_icon = mViewGroup.findViewById(ObtainData.idOfId("own_render_ad_icon", context));
        ImageView gdt_logo = mViewGroup.findViewById(ObtainData.idOfId("ad_logo", context));
        View close_render_ad = mViewGroup.findViewById(ObtainData.idOfId("close_render_ad", context));
        gdt_media_view = mViewGroup.findViewById(ObtainData.idOfId("gdt_media_view", context));
        // The close view dismisses the dialog and reports onAdDismissed only if the dialog has
        // been created.
        if(close_render_ad != null) {
            close_render_ad.setOnClickListener(v -> {
                if (mCustomInterstitialAd != null) {
                    mCustomInterstitialAd.dismiss();
                    if (callBack != null) {
                        callBack.onAdDismissed();
                    }
                }
            });
        }
        if(own_render_ad_title != null) {
            own_render_ad_title.setText(adTitle);
        }
        if(own_render_ad_desc != null) {
            own_render_ad_desc.setText(adDescText);
        }
        // The privacy panel is filled only when the ad returns app info. Its six fields are copied
        // into a PrivacyInfo for AppInfoView.
        NativeUnifiedADAppMiitInfo appMiitInfo = adData.getAppMiitInfo();
        if (appMiitInfo != null) {
            PrivacyInfo privacyInfo = new PrivacyInfo();
            privacyInfo.setAppName(appMiitInfo.getAppName());
            privacyInfo.setVersion(appMiitInfo.getVersionName());
            privacyInfo.setPrivacy(appMiitInfo.getPrivacyAgreement());
            privacyInfo.setDeveloper(appMiitInfo.getAuthorName());
            privacyInfo.setPermission(appMiitInfo.getPermissionsUrl());
            privacyInfo.setFunction(appMiitInfo.getDescriptionUrl());
            renderPrivacyInfo(mViewGroup, privacyInfo);
        }

        if(own_render_ad_icon != null){
            own_render_ad_icon.setVisibility(View.VISIBLE);

            // The icon listener only logs; GlideReflectingUtil sets the icon image itself.
            ImageLoadingListener listener = new ImageLoadingListener() {
                @Override
                public void onLoadingComplete(Bitmap loadedImage) {
                    Log.i(TAG, "onLoadingComplete: adIcon=" + loadedImage.getWidth() + ", "+loadedImage.getHeight());
                }

                @Override
                public void onLoadingFailed() {
                    Log.i(TAG, "onLoadingFailed: ");
                }
            };

            GlideReflectingUtil.setImageDrawable(context, adData.getIconUrl(), own_render_ad_icon, listener);
        }
        Log.i(TAG, "onFeedAdLoad: ad_title = "+adTitle+", desc="+adDesc+",isApp="+isApp+", "+adData.getIconUrl()
                +", "+adData.getImgUrl()+", "+ adData.getImgList());

        List<View> clickableViews = new ArrayList<>();
        // The own-render layout is the only view passed to bindAdToView as clickable.
        clickableViews.add(ll_own_render_layout);

        // When checkContext returns true, the method reports an error and stops before binding. No
        // dialog is built in that case, so mCustomInterstitialAd keeps its earlier value, which is
        // null on a first render.
        if(GdtManager.checkContext(context)){
            error("renderAd context is null "+(context == null));
            return;
        }
        adData.bindAdToView(context, nativeAdContainer, null, clickableViews);
        adData.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADExposed() {
                Log.i(TAG, "onADExposed: ");
                if (callBack != null) {
                    Map<String, Object> callBackMap = new HashMap<>();
                    callBackMap.put("adId", mInterstitialId);
                    callBackMap.put("adPlat", rootFactory.getAdPlatId());
                    callBack.onAdHandle(AvdSplashCallBackImp.ACTION_AD_EXPOSURE, callBackMap);
                }
            }

            @Override
            public void onADClicked() {
                Log.i(TAG, "onADClicked: ");
                if (callBack != null) {
                    Map<String, Object> callBackMap = new HashMap<>();
                    callBackMap.put("adId", mInterstitialId);
                    callBackMap.put("adPlat", rootFactory.getAdPlatId());
                    callBack.onAdHandle(AvdSplashCallBackImp.ACTION_AD_CLICK, callBackMap);
                }
            }

            @Override
            public void onADError(AdError adError) {
                Log.i(TAG, "onADError: "+adError.getErrorMsg());
                // SDK ad errors are reported with the same failure action used for load errors.
                error(adError.getErrorMsg());
            }

            @Override
            public void onADStatusChanged() {

            }
        });
        // Every pattern type other than 2 takes the picture path below.
        int adPatternType = adData.getAdPatternType();
        if(adPatternType == 2){
            //广告为视频样式时，视频的相关设置。
            handleVideoAd(adData);
        }else {
            if (gdt_media_view != null) {
                gdt_media_view.setVisibility(View.GONE);
            }
            //图文广告时，加载其中的图片
            ImageLoadingListener listener = new ImageLoadingListener() {
                @Override
                public void onLoadingComplete(Bitmap loadedImage) {
                    // Target width is the screen width minus 50dp in pixels, and the height keeps
                    // the bitmap's aspect ratio. For example, a 1080px screen at density 3 gives
                    // 1080-150=930, and a 1200x600 bitmap then gets a height of 930*600/1200=465.
                    // Multiplying before the integer division avoids losing precision.
                    int screenWidth = ResourceUtil.getScreenWidth(context) - ResourceUtil.dip2px(context,50);

                    ViewGroup.LayoutParams imgParams = mOwnRenderImg.getLayoutParams();
                    Log.i(TAG, "onLoadingComplete: "+loadedImage.getWidth()+", "+loadedImage.getHeight());
                    imgParams.width = screenWidth;
                    imgParams.height = screenWidth * loadedImage.getHeight() / loadedImage.getWidth();
                    mOwnRenderImg.setLayoutParams(imgParams);
                    mOwnRenderImg.setImageDrawable(new BitmapDrawable(context.getResources(), loadedImage));
                    // A picture ad counts as rendered only once its image arrives. If showAd2 ran
                    // earlier and left mNeedShowAd true, the ad is shown now, using the stored
                    // activity.
                    mRenderSuccess = true;
                    if(mNeedShowAd){
                        //如果需要展示广告，就调用展示
                        showAd2(activity);
                    }
                }

                @Override
                public void onLoadingFailed() {
                    Log.i(TAG, "onLoadingFailed: ");
                    // A failed image load leaves mRenderSuccess false, so showAd2 never displays
                    // this ad.
                    error("Glide load failed");
                }
            };


            GlideReflectingUtil.setImageDrawable(context, adData.getImgUrl(), mOwnRenderImg, listener);
        }

        // The theme and background colour are looked up by name. The window is set to MATCH_PARENT
        // in both directions and centered, so the dialog covers the whole screen.
        mCustomInterstitialAd = new Dialog(activity, ResourceUtil.getIdOfStyle(context,"pop_custom_dialog_theme"));
        mCustomInterstitialAd.setContentView(mViewGroup);
        Window mWindow = mCustomInterstitialAd.getWindow();

        if (null != mWindow) {
            mWindow.setBackgroundDrawableResource(ResourceUtil.getIdOfColor(context, "dialog_bg_color"));
            WindowManager.LayoutParams layoutParams = mWindow.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.gravity = Gravity.CENTER;
            mWindow.setAttributes(layoutParams);
        }

    }

    /**
     * Sets up muted autoplay. auto is fixed to "1", so the autoplay policy is always 1. A
     * Throwable from setEnableDetailPage is printed and the build continues.
     */
    private void handleVideoAd(NativeUnifiedADData adData) {
        String auto = "1";
        Log.i(TAG, "handleVideoAd: auto = "+auto);

        VideoOption.Builder builder = new VideoOption.Builder();
        builder.setAutoPlayMuted(true).setAutoPlayPolicy(TextUtils.equals(auto, "1") ? 1 : 0);
        try{
            builder.setEnableDetailPage(false);
        }catch (Throwable e){
            e.printStackTrace();
        }
        VideoOption videoOption = builder.build();
        // Every media callback only logs; none of them changes the render state or calls the
        // caller's callback.
        adData.bindMediaView(gdt_media_view, videoOption, new NativeADMediaListener() {
            @Override
            public void onVideoInit() {
                Log.i(TAG, "onVideoInit: ");
            }

            @Override
            public void onVideoLoading() {
                Log.i(TAG, "onVideoLoading: ");
            }

            @Override
            public void onVideoReady() {
                Log.i(TAG, "onVideoReady: ");
            }

            @Override
            public void onVideoStart() {
                Log.i(TAG, "onVideoStart: ");
            }

            @Override
            public void onVideoPause() {
                Log.i(TAG, "onVideoPause: ");
            }

            @Override
            public void onVideoResume() {
                Log.i(TAG, "onVideoResume: ");
            }

            @Override
            public void onVideoCompleted() {
                Log.i(TAG, "onVideoCompleted: ");
            }

            @Override
            public void onVideoError(AdError adError) {
                Log.i(TAG, "onVideoError: "+adError.getErrorMsg());
            }

            @Override
            public void onVideoClicked() {
                Log.i(TAG, "onVideoClicked: ");
            }

            @Override
            public void onVideoStop() {
                Log.i(TAG, "onVideoStop: ");
            }

            @Override
            public void onVideoLoaded(int videoDuration) {
                Log.i(TAG, "onVideoLoaded: "+videoDuration);
            }
        });

        // Video ads count as rendered as soon as the media view is bound, without waiting for
        // onVideoReady. The picture view is hidden so that only the media view shows.
        mRenderSuccess = true;
        if(mOwnRenderImg != null){
            mOwnRenderImg.setVisibility(View.GONE);
        }
    }

    /**
     * Clears both flags so a new load never inherits an old render or a pending show. It then
     * checks the context and id and asks the SDK for exactly one ad.
     */
    private void toServer(){
        mRenderSuccess = false;
        mNeedShowAd = false;
        if(GdtManager.checkContext(context) || TextUtils.isEmpty(mInterstitialId)){
            error("context is null or mInterstitialId is empty "
                    +(context == null));
            return;
        }
        NativeUnifiedAD nativeUnifiedAD = new NativeUnifiedAD(context,
                mInterstitialId, new NativeADUnifiedListener() {
            @Override
            public void onADLoaded(List<NativeUnifiedADData> list) {
                // On a good ad, it stamps the load time and reports success. The price is included
                // only when ecpm is positive.
                if(list == null || list.size() == 0){
                    error("list is null or empty");
                    return;
                }
                if(checkUseAd(list)){
                    setLoadSuccessTime();
                    if(callBack != null){
                        Map<String, Object> callBackMap = new HashMap<>();
                        callBackMap.put("adId", mInterstitialId);
                        callBackMap.put("adPlat", rootFactory.getAdPlatId());
                        if(ecpm > 0){
                            callBackMap.put("price", ecpm);
                        }
                        callBack.onAdHandle(AvdSplashCallBackImp.ACTION_REQUEST_AD_SUCCESS, callBackMap);
                    }
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                // The loss notice goes out before the error is reported. sendLossNotification
                // forwards it to the SDK only when an earlier ad is still held and no notice has
                // been sent for it.
                sendLossNotification(-1, 2, "");
                error(adError.getErrorCode()+ ","+adError.getErrorMsg());
            }

        });
        nativeUnifiedAD.loadData(1);
    }

    /**
     * Entry point for a load. The id comes from adMap's "adId". If that key is absent,
     * mInterstitialId keeps any earlier value. ACTION_REQUEST_AD is reported before the request
     * starts.
     */
    @Override
    public void applyInterstitialAvd(Context ctx, AvdParallelCallBack callBack, ViewGroup container, Map<String, Object> adMap) {
        super.applyInterstitialAvd(ctx, callBack, container, adMap);
        Log.i(TAG, "applyInterstitialAvd "+adMap);
        setContext(ctx);
        setCallBack(callBack);
        mAdMap = adMap;
        if (mAdMap != null) {
            Object obj = mAdMap.get("adId");
            if (obj != null) {
                mInterstitialId = String.valueOf(obj);
            }
        }
        if (TextUtils.isEmpty(mInterstitialId)) {
            error("mInterstitialId is empty");
            return;
        }
        Log.i(TAG, "applyInterstitialAvd: mInterstitialId = " + mInterstitialId);
        if (this.callBack != null) {
            Map<String, Object> result = new HashMap<>();
            result.put("adId", mInterstitialId);
            result.put("adPlat", rootFactory.getAdPlatId());
            this.callBack.onAdHandle(AvdSplashCallBackImp.ACTION_REQUEST_AD, result);
        }
        toServer();
    }

    /**
     * Usability depends only on the SDK's isValid for the held ad; the cache age is computed but
     * only logged.
     */
    @Override
    public boolean cacheCanUse() {
        long diff = cacheDiffTime();
        Log.i(TAG, "cacheCanUse: "+diff);
        return mUnifiedADData != null && mUnifiedADData.isValid();
    }


    /**
     * onAdDismissed fires only when dialogClose reports that it closed the dialog.
     */
    @Override
    public boolean closeAd() {
        boolean close = dialogClose(context, mCustomInterstitialAd);
        if(close){
            if(callBack != null){
                callBack.onAdDismissed();
            }
        }
        return close;
    }

    /**
     * A priced ad that never sent a notice gets a loss notice with reason 10001 before the SDK
     * data is destroyed. The field still references the destroyed ad afterwards.
     */
    @Override
    public void destroy() {
        super.destroy();
        if(mUnifiedADData != null){
            if(ecpm > 0){
                sendLossNotification(-1,
                        10001, "");
            }
            mUnifiedADData.destroy();
        }
    }

    /**
     * Fills and shows the AppInfoView if the layout has one. Both the privacy and permission links
     * open through showContentInWeb.
     */
    public void renderPrivacyInfo(ViewGroup rootView, PrivacyInfo privacyInfo) {
        Log.i(TAG, "renderPrivacyInfo: " +privacyInfo);
        AppInfoView appInfoView = rootView.findViewById(ObtainData.idOfId("ll_app_info_layout", context));
        Log.i(TAG, "renderPrivacyInfo: "+appInfoView);
        if (appInfoView != null) {
            appInfoView.updateData(privacyInfo);
            appInfoView.setVisibility(View.VISIBLE);
            appInfoView.setAppInfoListener(new AppInfoView.OnAppInfoClickListener() {
                @Override
                public void onPrivacyClick(String url) {
                    AppInfoView.showContentInWeb(context, url);
                }

                @Override
                public void onPermissionClick(String url) {
                    AppInfoView.showContentInWeb(context, url);
                }
            });
        }
    }

    /**
     * The base implementation always runs. The SDK notice is sent at most once, because it shares
     * the flag that showAd2 sets for the win notice, and only while an ad is held.
     */
    @Override
    public void sendLossNotification(int winPrice, int lossReason, String lossPlat) {
        super.sendLossNotification(winPrice, lossReason, lossPlat);
        Log.i(TAG, "sendLossNotification: hasSendBiddingNotification = "+hasSendBiddingNotification+", "+winPrice+
                ",  "+lossReason+", "+lossPlat+", "+mInterstitialId);
        if(hasSendBiddingNotification){
            return;
        }
        if(mUnifiedADData != null) {
            hasSendBiddingNotification = true;
            GdtManager.sendLossNotification(mUnifiedADData, winPrice, lossReason, lossPlat);
        }
    }
}
