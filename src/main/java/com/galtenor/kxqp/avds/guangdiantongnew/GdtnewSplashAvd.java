/*
 * Fetches a splash ad through the com.qq.e SplashAD SDK and reports each stage to the caller as
 * action maps carrying the ad id and platform id. applySplashAd reads the ad id from params and
 * stores the container. It then calls toServer, which builds a SplashAD bound to the shared
 * adListener and only fetches. showAd later attaches the ad to a container and sends a win
 * notification when a price is known. The listener stores ecpm on load and the last countdown
 * tick, which onADDismissed uses to choose the dismiss type. One flag lets at most one bidding
 * notification reach the SDK, whether win or loss.
 */
package com.galtenor.kxqp.avds.guangdiantongnew;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.galtenor.kxqp.avds.AvdSplashCallBack;
import com.galtenor.kxqp.avds.AvdSplashCallBackImp;
import com.galtenor.kxqp.avds.AvdsFactory;
import com.galtenor.kxqp.avds.SplashAvd;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class GdtnewSplashAvd extends SplashAvd {
    private static final String TAG = "GdtnewSplashAd";
    private SplashAD mSplashAD;
    /**
     * Ad slot id taken from the "adId" param; it stays null until applySplashAd receives a
     * non-null value.
     */
    private String gdtSplashId = null;
    /**
     * Container given to applySplashAd, replaced by the one actually used in showAd; sent as
     * "adView" in load and exposure maps.
     */
    private ViewGroup viewGroup;
    /**
     * Price read from the SDK in onADLoaded; a value above zero drives the win notification in
     * showAd and the loss notification in destory.
     */
    private int ecpm;
    private int splashPostion;

    /**
     * Callbacks fire for the SplashAD built in toServer; only an AvdSplashCallBackImp receives the
     * action maps, while dismissal goes to any callback.
     */
    SplashADListener adListener = new SplashADListener() {
        // Remaining countdown in milliseconds from the latest onADTick; it is 0 if no tick
        // arrived, which makes a dismissal count as auto jump.
        private long mCountdownTime;

        public void onADClicked() {
            if(callBack != null && callBack instanceof AvdSplashCallBackImp){
                Map<String, Object> map = new HashMap<>();
                map.put("adId", gdtSplashId);
                map.put("adPlat", Integer.valueOf(rootFactory.getAdPlatId()));
                ((AvdSplashCallBackImp) callBack).onAdHandle(AvdSplashCallBackImp.ACTION_AD_CLICK, map);
            }
        }

        public void onADDismissed() {
            // Example: a last tick of 3200 gives DISMISS_TYPE_CLICK, while 800 or no tick at all
            // gives DISMISS_TYPE_AUTO_JUMP.
            Log.d(TAG, "onADDismissed:"+mCountdownTime);
            if(callBack != null){
                // Dismiss type depends on the remaining countdown time
                callBack.onAdDismissed(mCountdownTime > 1000 ? AvdSplashCallBackImp.DISMISS_TYPE_CLICK : AvdSplashCallBackImp.DISMISS_TYPE_AUTO_JUMP);
            }
        }

        public void onNoAD(AdError error) {
            // Reports a loss with win price -1 and reason 2 before the failure; through the
            // override it reaches the SDK only if a SplashAD exists and no notification was sent
            // yet.
            sendLossNotification(-1, 2, "");
            String msg = "onNoAD: ";
            if (error != null) {
                msg = msg + error.getErrorMsg() + "_" + error.getErrorCode();
            }
            Log.e(TAG, msg);
            onErrorWithFailed(msg, TYPE_AD_ERROR);
        }

        @Override
        public void onADPresent() {

        }

        @Override
        public void onADExposure() {
            if(callBack != null && callBack instanceof AvdSplashCallBackImp){
                Map<String, Object> map = new HashMap<>();
                map.put("adId", gdtSplashId);
                map.put("adPlat", Integer.valueOf(rootFactory.getAdPlatId()));
                map.put("adView", viewGroup);
                ((AvdSplashCallBackImp) callBack).onAdHandle(AvdSplashCallBackImp.ACTION_AD_EXPOSURE, map);
            }
        }

        @Override
        public void onADLoaded(long expireTimestamp) {
            Log.d(TAG, "onADLoaded: " + expireTimestamp);
            if (mSplashAD != null) {
                String ecpmLevel = mSplashAD.getECPMLevel();
                // Stored in the field so that showAd and destory can later decide on win or loss
                // notifications.
                ecpm = mSplashAD.getECPM();
                Map extraInfo = mSplashAD.getExtraInfo();
                Log.d(TAG, "onADLoaded: ecpmLevel = " + ecpmLevel + ", ecpm = " + ecpm
                        + ", size = " + (extraInfo != null ? extraInfo.size() : null));
                if(extraInfo != null) {
                    Set set = extraInfo.keySet();
                    for(Object key : set){
                        Object value = extraInfo.get(key);
                        Log.d(TAG, "onADLoaded: " + key + ", " + value);
                    }
                }
            }
            setLoadSuccessTime();
            if(callBack != null && callBack instanceof AvdSplashCallBackImp){
                Map<String, Object> map = new HashMap<>();
                map.put("adId", gdtSplashId);
                map.put("adPlat", Integer.valueOf(rootFactory.getAdPlatId()));
                map.put("adView", viewGroup);
                // A price of zero or less is left out of the map entirely rather than sent as 0.
                if (ecpm > 0) {
                    map.put("price", Integer.valueOf(ecpm));
                }
                ((AvdSplashCallBackImp) callBack).onAdHandle(AvdSplashCallBackImp.ACTION_REQUEST_AD_SUCCESS, map);
            }
        }

        @Override
        public void onADTick(long l) {
            Log.d(TAG, "onADTick: "+l);
            this.mCountdownTime = l;
        }
    };

    public GdtnewSplashAvd(AvdsFactory rootFactory) {
        super(rootFactory);
        isSupportNewCallBack = true;
        this.supportPreRender = true;
    }

    /**
     * The code is appended to the message, so an empty id reports "splashId is empty_-1"; non-Imp
     * callbacks get no failure report.
     */
    private void onErrorWithFailed(String msg, int code){
        if(callBack != null && callBack instanceof AvdSplashCallBackImp){
            Map<String, Object> map = new HashMap<>();
            map.put("adId", gdtSplashId);
            map.put("adPlat", Integer.valueOf(rootFactory.getAdPlatId()));
            map.put("errorMsg", msg + "_" + code);
            ((AvdSplashCallBackImp) callBack).onAdHandle(AvdSplashCallBackImp.ACTION_REQUEST_AD_FAILD, map);
            Log.d(TAG, "onErrorWithFailed: set callback null " + callBack);
        }
    }

    private void toServer() {
        try {
            // Needs callBack and context set first, which is why applySplashAd calls setContext
            // and setCallBack before this.
            if (callBack != null) {
                if(context != null) {
                    // This only fetches. The ad is attached to a container later, in showAd. A
                    // throw here is logged and reported to the caller as a failure code.
                    mSplashAD = new SplashAD(context, gdtSplashId, adListener);
                    mSplashAD.fetchAdOnly();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e(TAG, "toServer: has exception = " + e.getMessage());
            onErrorWithFailed("toServer: has exception = " + e.getMessage(), TYPE_AD_ERROR);
        }
    }

    @Override
    public void applySplashAd(Context context, AvdSplashCallBack callBack, ViewGroup viewContainer) {
        applySplashAd(context, callBack, viewContainer, null);
    }

    @Override
    public boolean cacheCanUse() {
        long diffTime = cacheDiffTime();
        // Validity comes only from the SDK's isValid; diffTime is computed only for the log.
        boolean useful = mSplashAD != null && mSplashAD.isValid();
        Log.d(TAG, "cacheCanUse: " + diffTime + ", " + mSplashAD + ", " + gdtSplashId + ", " + useful);
        return useful;
    }

    /**
     * For a priced ad this sends a loss with reason 10001, but the flag blocks it if showAd
     * already sent the win; afterwards context and callBack are cleared.
     */
    public void destory(){
        super.destory();
        Log.d(TAG, "destory called " + callBack + ", ecpm = " + ecpm);
        if(mSplashAD != null){
            if (ecpm > 0) {
                sendLossNotification(-1, 10001, "");
            }
            mSplashAD = null;
        }
        context = null;
        callBack = null;
    }

    /**
     * Shared by the win and loss paths so that only the first one is forwarded to the SDK.
     */
    boolean hasSendBiddingNotification = false;

    @Override
    public void sendLossNotification(int _winECPM, int _lossReason, String _adnID) {
        // The base class is notified on every call; only the SDK call is guarded.
        super.sendLossNotification(_winECPM, _lossReason, _adnID);
        Log.d(TAG, "sendLossNotification: " +
                "hasSendBiddingNotification = " + hasSendBiddingNotification +
                ", " + _winECPM + ", " + _lossReason + ", " + _adnID + ", " + gdtSplashId);
        if (hasSendBiddingNotification) {
            return;
        }
        // Without a SplashAD the flag stays false, so a later call can still notify once an ad
        // exists.
        if (mSplashAD != null) {
            hasSendBiddingNotification = true;
            Log.d(TAG, "sendLossNotification: real " + ecpm + ", " + gdtSplashId);
            mSplashAD.sendLossNotification(_winECPM, _lossReason, _adnID);
        }
    }

    @Override
    public void showAd(ViewGroup viewContainer) {
        super.showAd(viewContainer);
        // A null argument falls back to the container given to applySplashAd; if both are null
        // nothing is shown.
        ViewGroup adContainer = viewContainer != null ? viewContainer : viewGroup;
        Log.d(TAG, "showAd " + viewContainer + ", " + adContainer + ", " + mSplashAD + ", ecpm = " + ecpm);
        if(mSplashAD != null && adContainer != null){
            if (ecpm > 0) {
                // Set before the win is sent so a later destory or loss call does not also report
                // a loss for this ad.
                hasSendBiddingNotification = true;
                mSplashAD.sendWinNotification(ecpm);
                Log.d(TAG, "showAd: sendWinNotification: real " + ecpm + ", " + gdtSplashId);
            }
            mSplashAD.showAd(adContainer);
            if(callBack != null && callBack instanceof AvdSplashCallBackImp){
                // The stored container is updated only for Imp callbacks, so exposure maps carry
                // the container that was actually used.
                viewGroup = adContainer;
                Map<String, Object> map = new HashMap<>();
                map.put("adId", gdtSplashId);
                map.put("adPlat", Integer.valueOf(rootFactory.getAdPlatId()));
                map.put("adView", adContainer);
                ((AvdSplashCallBackImp) callBack).onAdHandle(AvdSplashCallBackImp.ACTION_AD_SHOW, map);
            }
        }
    }


    @Override
    public void applySplashAd(Context context, AvdSplashCallBack callBack, ViewGroup viewContainer,
                              Map<String, Object> params) {
        // The base class runs first; context and callBack are then set here because toServer
        // depends on both.
        super.applySplashAd(context, callBack, viewContainer, params);
        Log.d(TAG, "apply GdtnewSplashAd " + splashPostion + ", " +
                (rootFactory != null ? rootFactory.getAdPlatId() : "") + ", map = " + params);
        setContext(context);
        setCallBack(callBack);
        // A null params map or missing "adId" keeps any id from an earlier call; an empty id ends
        // the request below with error code -1.
        if(params != null){
            Object object = params.get("adId");
            if(object != null){
                gdtSplashId = String.valueOf(object);
            }
        }
        Log.d(TAG, "gdtSplashId = " + gdtSplashId);
        if(TextUtils.isEmpty(gdtSplashId)){
            Log.e(TAG, "applySplashAd: splashId is empty");
            onErrorWithFailed("splashId is empty", -1);
            return;
        }
        viewGroup = viewContainer;
        // A fetch failure is reported here before ACTION_REQUEST_AD, so the caller can see the
        // failure first.
        toServer();
        if(this.callBack != null && this.callBack instanceof  AvdSplashCallBackImp){
            Map<String, Object> map = new HashMap<>();
            map.put("adId", gdtSplashId);
            map.put("adPlat", Integer.valueOf(rootFactory.getAdPlatId()));
            ((AvdSplashCallBackImp) this.callBack).onAdHandle(AvdSplashCallBackImp.ACTION_REQUEST_AD, map);
        }
    }
}
