/*
 * Loads and shows an interstitial ad through the com.qq.e SDK's UnifiedInterstitialAD behind the
 * InterstitialAvd base, reporting each stage to the callBack with onAdHandle action codes.
 * applyInterstitialAvd reads the ad id and calls toServer, which resets the per-load flags, builds
 * the SDK object with its listeners and starts loadAD. showAd2 shows at once if rendering has
 * finished, and otherwise sets mShowAd so that onRenderSuccess shows it later. The eCPM read in
 * onADReceive drives bidding: a win notification is sent on show, and a loss notification on load
 * failure or on destroy, unless a notification was already sent.
 */
package com.galtenor.kxqp.avds.guangdiantongnew;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.galtenor.kxqp.avds.AvdParallelCallBack;
import com.galtenor.kxqp.avds.AvdSplashCallBackImp;
import com.galtenor.kxqp.avds.AvdsFactory;
import com.galtenor.kxqp.avds.InterstitialAvd;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class GdtNewInterstitialAvd extends InterstitialAvd {

    private static final String TAG = "GdtNewInterstitialAvd";
    private UnifiedInterstitialAD mInterstitialAD;
    /**
     * Ad slot id taken from the "adId" map entry. It persists across apply calls, so a map without
     * that entry reuses the previous id.
     */
    private String gdtNewInteractionId;
    /**
     * Bid price read from the SDK on load. Only values above zero count as a price for the report,
     * the win notification and the destroy-time loss notification.
     */
    private int ecpm;
    /**
     * Set by onRenderSuccess. showAd2 only shows the ad when this is true.
     */
    private boolean onRenderSuccess;
    /**
     * Pending-show request, set when showAd2 runs before rendering finishes. onRenderSuccess
     * checks it to show the ad late.
     */
    private boolean mShowAd;
    /**
     * Once true, sendLossNotification returns early. It is set by a sent win or loss notification
     * and cleared in toServer.
     */
    boolean hasSendBiddingNotification = false;

    public GdtNewInterstitialAvd(AvdsFactory rootFactory) {
        super(rootFactory);
        supportPreRender = true;
    }

    @Override
    public void applyInterstitialAvd(Context context, AvdParallelCallBack callBack
            , ViewGroup mContainerView, Map<String, Object> adMap) {
        super.applyInterstitialAvd(context, callBack, mContainerView, adMap);

        new StringBuilder().append("apply adMap ").append(adMap);
        setContext(context);
        setCallBack(callBack);
        // String.valueOf accepts any id type, so a numeric id works as well as a string.
        if (adMap != null) {
            Object adId = adMap.get("adId");
            if (adId != null) {
                this.gdtNewInteractionId = String.valueOf(adId);
            }
        }
        // A null or empty id is reported as an error and no load is started.
        if (TextUtils.isEmpty(gdtNewInteractionId)) {
            error("gdtNewInteractionId is empty");
            return;
        }

        new StringBuilder().append("apply: gdtNewInteractionId = ").append(gdtNewInteractionId);

        // The request action below is still reported even when toServer has already reported an
        // error for a non-Activity context.
        toServer();

        if (this.callBack != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("adId", gdtNewInteractionId);
            map.put("adPlat", rootFactory.getAdPlatId());
            // 1000: 已发起请求
            this.callBack.onAdHandle(AvdSplashCallBackImp.ACTION_REQUEST_AD, map);
        }
    }

    /**
     * Placement ids are ignored. Only the map's adId selects the slot.
     */
    @Override
    public void setPlaceId(int placeId) {

    }

    @Override
    public void renderAd(Activity activity) {
        super.renderAd(activity);

        new StringBuilder().append("renderAd: ")
                .append(activity)
                .append(", ")
                .append(mInterstitialAD)
                .append(", ")
                .append(gdtNewInteractionId)
                .append(", ")
                .append(this);
        // The activity is stored through setActivity. The deferred show in onRenderSuccess passes
        // the activity field to showAd2.
        setContext(activity);
        setActivity(activity);
    }

    @Override
    public boolean cacheCanUse() {
        long cacheDiffTime = cacheDiffTime();
        // Usability depends only on the SDK object existing and reporting isValid. The elapsed
        // cache time does not affect the result.
        boolean valid = mInterstitialAD != null && mInterstitialAD.isValid();
        new StringBuilder().append("cacheCanUse: ")
                .append(cacheDiffTime)
                .append(", ").append(mInterstitialAD).append(", ").append(gdtNewInteractionId).append(", ").append(valid);
        return valid;
    }

    @Override
    public boolean closeAd() {
        // Returns true whenever an SDK object exists, whether or not it was shown.
        if (mInterstitialAD != null) {
            mInterstitialAD.close();
            return true;
        }
        return false;
    }

    @Override
    public void showAd2(Activity activity) {

        boolean validInterstitial = mInterstitialAD != null && mInterstitialAD.isValid();
        new StringBuilder().append("showAd: mInterstitialAD=")
                .append(mInterstitialAD).append(", ").append(validInterstitial).append(", ").append(onRenderSuccess)
        .append(", ").append(activity)
        .append(", ").append(activity != null ? activity.isFinishing() : null);
        // If showAd2 is called before rendering finishes, it sets mShowAd to true and shows
        // nothing. onRenderSuccess then calls it again, and this time it shows the ad and resets
        // mShowAd to false.
        if (validInterstitial) {
            if (onRenderSuccess) {
                // The win notification carries this ad's own eCPM. Setting the flag first makes a
                // later destroy skip the loss notification.
                if (ecpm > 0) {
                    new StringBuilder().append("showAd: sendWinNotification: real ").append(ecpm).append(", ").append(gdtNewInteractionId);
                    hasSendBiddingNotification = true;
                    mInterstitialAD.sendWinNotification(ecpm);
                }
                mInterstitialAD.show();

                if (callBack != null) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("adId", gdtNewInteractionId);
                    map.put("adPlat", rootFactory.getAdPlatId());
                    // 1004: 已展示
                    callBack.onAdHandle(AvdSplashCallBackImp.ACTION_AD_SHOW, map);
                }
            }
            // 尚未渲染完成时，等 onRenderSuccess 后再展示
            mShowAd = !onRenderSuccess;
        } else {
            // An invalid or missing ad is reported as a failure instead of shown.
            error("ad invalid");
        }
    }

    @Override
    public void destroy() {
        // The base class is torn down first. The SDK object is then given its loss notification
        // before being destroyed.
        super.destroy();
        new StringBuilder().append("destory: ecpm = ").append(ecpm);
        if (mInterstitialAD != null) {
            // Example: an ad loaded with ecpm 50 but never shown reaches here with the flag still
            // false, so a loss notification is sent. After a show, the flag makes that call return
            // without sending anything.
            if (ecpm > 0) {
                //竞胜方出价
                int secondPrice = -1;
                //竞败原因
                int lossReason = 10001;
                String adIDForWinner = "";
                sendLossNotification(secondPrice, lossReason, adIDForWinner);
            }
            mInterstitialAD.destroy();
        }
        // Dropping the callback means any SDK events after destroy are no longer reported.
        callBack = null;
    }

    @Override
    public void sendLossNotification(int winPrice, int lossReason, String adnId) {
        // The base implementation runs on every call, even when the SDK notification is skipped.
        super.sendLossNotification(winPrice, lossReason, adnId);
        new StringBuilder().append("sendLossNotification: hasSendBiddingNotification = ").append(hasSendBiddingNotification)
                .append(", ").append(winPrice).append(", ").append(lossReason).append(", ").append(adnId).append(", ").append(gdtNewInteractionId);
        if (hasSendBiddingNotification) {
            return;
        }
        // The flag is only set when an SDK object exists to notify. A call before loading leaves
        // it false.
        if (mInterstitialAD != null) {
            hasSendBiddingNotification = true;
            new StringBuilder().append("sendLossNotification: real ").append(ecpm).append(", ").append(gdtNewInteractionId);
            mInterstitialAD.sendLossNotification(winPrice, lossReason, adnId);
        }
    }

    private void error(String str) {
        // With no callback the failure is silently dropped. Callers still return or continue on
        // their own.
        if (this.callBack != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("adId", gdtNewInteractionId);
            map.put("adPlat", rootFactory.getAdPlatId());
            map.put("errorMsg", str);
            // 1002: 出错
            this.callBack.onAdHandle(AvdSplashCallBackImp.ACTION_REQUEST_AD_FAILD, map);
            new StringBuilder().append("onErrorWithFailed: setCallback null ").append(this.callBack);
        }
    }

    private void toServer() {
        // Reset the render, pending-show and bidding-notification flags before every new load, so
        // state left from an earlier ad cannot trigger an early or duplicate show or block its
        // notifications.
        onRenderSuccess = false;
        mShowAd = false;
        hasSendBiddingNotification = false;
        // The SDK constructor below needs an Activity, and the cast relies on this check.
        if (!(context instanceof Activity)) {
            error("context is not Activity");
            return;
        }
        UnifiedInterstitialADListener unifiedInterstitialADListener = new UnifiedInterstitialADListener() {
            /**
             * 广告成功加载广告后回调
             */
            @Override
            public void onADReceive() {
                // The eCPM is read here because the success report and later bidding calls depend
                // on it.
                String ecpmLevel = mInterstitialAD.getECPMLevel();
                ecpm = mInterstitialAD.getECPM();
                Map<String, Object> extraInfo = mInterstitialAD.getExtraInfo();
                new StringBuilder().append("onADReceive: ecpmLevel = ").append(ecpmLevel).append(", ecpm = ").append(ecpm)
                        .append(", size = ").append(extraInfo != null ? extraInfo.size() : null);
                if (extraInfo != null) {
                    Set<String> strings = extraInfo.keySet();
                    for (String objStr : strings) {
                        new StringBuilder().append("onADLoaded: ").append(objStr).append(", ").append(extraInfo.get(objStr));
                    }
                }
                // Records the load time before the success is reported.
                setLoadSuccessTime();
                if (callBack != null) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("adId", gdtNewInteractionId);
                    map.put("adPlat", rootFactory.getAdPlatId());
                    // A price entry is added only for a positive eCPM, so a report without one
                    // means the ad has no bid.
                    if (ecpm > 0) {// 有出价时带上价格
                        map.put("price", ecpm);
                    }
                    // 1001: 加载成功
                    callBack.onAdHandle(AvdSplashCallBackImp.ACTION_REQUEST_AD_SUCCESS, map);
                }
            }

            /**
             * 广告加载失败时回调
             * @param adError ADError
             */
            @Override
            public void onNoAD(AdError adError) {
                //竞胜方出价
                int secondPrice = -1;
                //竞败原因
                int lossReason = 2;
                String adIDForWinner = "";
                // The SDK object already exists at this point, so the loss notification is sent
                // and the flag is set before the error is reported.
                sendLossNotification(secondPrice, lossReason, adIDForWinner);

                //广告加载失败的回调
                error(adError.getErrorCode() + "_" + adError.getErrorMsg());
            }

            /**
             * 插屏广告打开时回调
             */
            @Override
            public void onADOpened() {

            }

            /**
             * 插屏广告点击时回调
             */
            @Override
            public void onADClicked() {
                if (callBack != null) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("adId", gdtNewInteractionId);
                    map.put("adPlat", rootFactory.getAdPlatId());
                    // 1005: 点击
                    callBack.onAdHandle(AvdSplashCallBackImp.ACTION_AD_CLICK, map);
                }
            }

            /**
             * 插屏广告关闭时回调
             */
            @Override
            public void onADClosed() {
                // Dismissal must be reported before destroy, because destroy clears callBack.
                if (callBack != null) {
                    callBack.onAdDismissed();
                }
                destroy();
            }

            /**
             * 插屏广告曝光时回调
             */
            @Override
            public void onADExposure() {
                if (callBack != null) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("adId", gdtNewInteractionId);
                    map.put("adPlat", rootFactory.getAdPlatId());
                    // 1006: 曝光
                    callBack.onAdHandle(AvdSplashCallBackImp.ACTION_AD_EXPOSURE, map);
                }
            }

            /**
             * 插屏广告离开当前 app 时回调
             */
            @Override
            public void onADLeftApplication() {

            }

            /**
             * 视频素材加载完成
             */
            @Override
            public void onVideoCached() {

            }

            /**
             * 广告渲染成功回调
             */
            @Override
            public void onRenderSuccess() {
                // The flag is set before the pending check, so the showAd2 call below takes the
                // show branch.
                onRenderSuccess = true;
                // 已请求展示时，渲染完成后再展示
                if (mShowAd) {
                    showAd2(activity);
                }
            }

            /**
             * 广告或广告素材渲染失败回调
             */
            @Override
            public void onRenderFail() {
                error("onRenderFail");
            }
        };
        // Rebuilt on every load, which replaces any previous SDK object without destroying it
        // here.
        mInterstitialAD = new UnifiedInterstitialAD((Activity) context, gdtNewInteractionId, unifiedInterstitialADListener);
        UnifiedInterstitialMediaListener listener = new UnifiedInterstitialMediaListener() {

            /**
             * 视频播放页面打开
             */
            @Override
            public void onVideoPageOpen() {

            }

            /**
             * 视频播放页面关闭
             */
            @Override
            public void onVideoPageClose() {

            }

            /**
             * 视频初始化
             */
            @Override
            public void onVideoInit() {

            }

            /**
             * 视频加载
             */
            @Override
            public void onVideoLoading() {

            }

            /**
             * 视频准备就绪
             */
            @Override
            public void onVideoReady(long l) {

            }

            /**
             * 视频开始播放时回调
             */
            @Override
            public void onVideoStart() {

            }

            /**
             * 视频暂停播放时回调
             */
            @Override
            public void onVideoPause() {

            }

            /**
             * 视频播放完毕时回调
             */
            @Override
            public void onVideoComplete() {

            }

            /**
             * 视频素材加载失败
             *
             * @param adError ADError
             */
            @Override
            public void onVideoError(AdError adError) {

            }
        };
        // Every media callback is empty, so video events are not reported.
        mInterstitialAD.setMediaListener(listener);
        // Video autoplays muted under the ALWAYS policy.
        VideoOption videoOption = new VideoOption.Builder()
                .setAutoPlayMuted(true)//自动播放时静音
                .setAutoPlayPolicy(VideoOption.AutoPlayPolicy.ALWAYS)//设置自动播放策略
                .build();
        mInterstitialAD.setVideoOption(videoOption);
        // Loading is asynchronous. Results arrive only through the listener's onADReceive, onNoAD
        // and render callbacks.
        mInterstitialAD.loadAD();
    }
}
