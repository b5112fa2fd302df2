/*
 * Loads a rewarded video for parallel bidding without showing it, and reports each stage to an
 * AvdParallelCallBack through onAdHandle, using action constants and an attach map that carries
 * adId and adPlat. applyReward reads adId and extraInfo from params, turns the aid field of
 * extraInfo's JSON into a server-side verification user id, and starts the load. A later showAd
 * call displays the ad once the SDK says it is valid. The fields rewardAdId, transId,
 * mRewardVideoAD and the inherited isAdRewardValid are shared by applyReward, the listener, error,
 * isValid and showAd.
 */
package com.galtenor.kxqp.avds.guangdiantongnew;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.avds.AvdParallelCallBack;
import com.galtenor.kxqp.avds.AvdSplashCallBackImp;
import com.galtenor.kxqp.avds.AvdsFactory;
import com.galtenor.kxqp.avds.RewardAvd;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.rewardvideo.ServerSideVerificationOptions;
import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**  广点通
 *
 */
public class GdtNewRewardParallelAvd extends RewardAvd {
    private static final String TAG = "GdtNewRewardParallelAvd";

    private Context applicationContext;
    private RewardVideoAD mRewardVideoAD;

    /**
     * Taken from the params key "adId" and not cleared between calls, so a later call whose params
     * lack adId reuses the earlier id.
     */
    private String rewardAdId;
    /**
     * Raw extraInfo string; it is parsed as JSON for aid and also sent whole as the verification
     * custom data.
     */
    private String extraInfo;
    /**
     * Stays null until the reward event supplies one.
     */
    private String transId;

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    public GdtNewRewardParallelAvd(AvdsFactory factory) {
        super(factory);
    }


    @Override
    public void applyReward(Context context, final AvdParallelCallBack avdParallelCallBack, Map<String, Object> params) {
        applicationContext = context.getApplicationContext();
        // The context and callback are registered before any early return, so the failure report
        // for a missing id is sent through the parallel callback.
        setContext(applicationContext);
        setParallelCallBack(avdParallelCallBack);

        if (params != null) {
            // Values pass through String.valueOf, so a non-string id such as the integer 4001
            // becomes "4001".
            Object adId = params.get("adId");
            Object extraInfoOb = params.get("extraInfo");
            if (adId != null) {
                rewardAdId = String.valueOf(adId);
            }
            if (extraInfoOb != null) {
                extraInfo = String.valueOf(extraInfoOb);
            }
        }
        // A missing or empty id reports ACTION_REQUEST_AD_FAILD and stops before any ad object
        // exists, so isValid and showAd fall back to the base class.
        if (TextUtils.isEmpty(rewardAdId)) {
            error("rewardAdId is empty");
            return;
        }

        // Reports the request before the load starts, so the request action comes before any
        // success or failure action.
        if (avdParallelCallBack != null) {
            Map<String, Object> attachMap = new HashMap<>();
            attachMap.put("adId", rewardAdId);
            attachMap.put("adPlat", rootFactory.getAdPlatId());
            avdParallelCallBack.onAdHandle(AvdSplashCallBackImp.ACTION_REQUEST_AD, attachMap);
        }

        //自定义参数处理：aid 作为 userId
        ServerSideVerificationOptions options = null;
        // For example, extraInfo {"aid":"u1"} gives user id "u1" with the whole string as custom
        // data. Malformed JSON is only printed and options stays null, so the load goes ahead
        // without verification options.
        if (!TextUtils.isEmpty(extraInfo)) {
            try {
                JSONObject jsonObject = new JSONObject(extraInfo);
                String aid = jsonObject.optString("aid");
                options = new ServerSideVerificationOptions.Builder().setUserId(aid).setCustomData(extraInfo).build();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        mRewardVideoAD = new RewardVideoAD(context, rewardAdId, new RewardVideoADListener() {
            @Override
            public void onADLoad() {
                if (avdParallelCallBack != null) {
                    Map<String, Object> attachMap = new HashMap<>();
                    attachMap.put("adId", rewardAdId);
                    attachMap.put("adPlat", rootFactory.getAdPlatId());
                    // The price key is added only for a positive eCPM; a zero or negative value
                    // leaves it out of the success map.
                    int ecpm = mRewardVideoAD.getECPM();
                    if (ecpm > 0) {
                        attachMap.put("price",ecpm);
                    }
                    avdParallelCallBack.onAdHandle(AvdSplashCallBackImp.ACTION_REQUEST_AD_SUCCESS, attachMap);
                }
            }

            @Override
            public void onVideoCached() {

            }

            @Override
            public void onADShow() {
                if (avdParallelCallBack != null) {
                    Map<String, Object> attachMap = new HashMap<>();
                    attachMap.put("adId", rewardAdId);
                    attachMap.put("adPlat", rootFactory.getAdPlatId());
                    avdParallelCallBack.onAdHandle(AvdSplashCallBackImp.ACTION_AD_UI_EXPOSURE, attachMap);
                }
            }

            @Override
            public void onADExpose() {
                if (avdParallelCallBack != null) {
                    Map<String, Object> attachMap = new HashMap<>();
                    attachMap.put("adId", rewardAdId);
                    attachMap.put("adPlat", rootFactory.getAdPlatId());
                    avdParallelCallBack.onAdHandle(AvdSplashCallBackImp.ACTION_AD_EXPOSURE, attachMap);
                }
            }

            @Override
            public void onReward(Map<String, Object> map) {
                if (map != null) {
                    // If the map is null, transId keeps its value from any earlier reward on this
                    // object.
                    transId = (String) map.get("transId");
                }

                // Only this event sets the flag, and this class never clears it. The complete and
                // dismiss reports read it, so it stays true for later loads on the same object.
                isAdRewardValid = true;

                if (avdParallelCallBack != null) {
                    Map<String, Object> attachMap = new HashMap<>();
                    attachMap.put("adId", rewardAdId);
                    attachMap.put("adPlat", rootFactory.getAdPlatId());
                    attachMap.put("adReward", true);
                    attachMap.put("transId", transId);
                    avdParallelCallBack.onAdHandle(AvdSplashCallBackImp.ACTION_AD_REWARD, attachMap);
                }
            }

            @Override
            public void onADClick() {
                if (avdParallelCallBack != null) {
                    Map<String, Object> attachMap = new HashMap<>();
                    attachMap.put("adId", rewardAdId);
                    attachMap.put("adPlat", rootFactory.getAdPlatId());
                    avdParallelCallBack.onAdHandle(AvdSplashCallBackImp.ACTION_AD_CLICK, attachMap);
                }
            }

            @Override
            public void onVideoComplete() {
                if (avdParallelCallBack != null) {
                    Map<String, Object> attachMap = new HashMap<>();
                    attachMap.put("adId", rewardAdId);
                    attachMap.put("adPlat", rootFactory.getAdPlatId());
                    // adReward shows whether onReward has already fired when the video completes,
                    // so it is false if the reward event comes later.
                    attachMap.put("adReward", isAdRewardValid);
                    avdParallelCallBack.onAdHandle(AvdSplashCallBackImp.ACTION_AD_COMPLETE, attachMap);
                }
            }

            @Override
            public void onADClose() {
                AvdSplashCallBackImp callBack = avdParallelCallBack;
                if (callBack != null) {
                    // Dismissal uses a dedicated method that takes the reward flag, platform id
                    // and ad id instead of an attach map.
                    callBack.onAdDismissed(isAdRewardValid,rootFactory.getAdPlatId(),rewardAdId);
                }
                destroy();
            }

            @Override
            public void onError(AdError adError) {
                // Reports every SDK error through error(); a null AdError is accepted.
                error(adError != null ? adError.getErrorMsg() : "");
            }
        });

        // The load only starts when a callback is present; the verification options may be null
        // here.
        if (mRewardVideoAD != null && avdParallelCallBack != null) {
            mRewardVideoAD.setServerSideVerificationOptions(options);
            mRewardVideoAD.loadAD();
        }

    }

    /**
     * Logs the error and sends ACTION_REQUEST_AD_FAILD with adId, adPlat and errorMsg. It serves
     * both the missing-id case, where adId may be null, and SDK errors.
     */
    private void error(String msg) {
        Log.e(TAG, "error: " + msg);
        if (parallelCallBack != null) {
            Map<String, Object> attachMap = new HashMap<>();
            attachMap.put("adId", rewardAdId);
            attachMap.put("adPlat", rootFactory.getAdPlatId());
            attachMap.put("errorMsg", msg);
            parallelCallBack.onAdHandle(AvdSplashCallBackImp.ACTION_REQUEST_AD_FAILD, attachMap);
        }
    }

    private void destroy() {
    }

    /**
     * Once an ad object exists, validity comes from the SDK alone; before that the base class
     * decides.
     */
    @Override
    public boolean isValid() {
        if (mRewardVideoAD != null) {
            return mRewardVideoAD.isValid();
        }
        return super.isValid();
    }

    /**
     * The show action is reported before showAD is called. An ad that was never created or is no
     * longer valid falls back to the base class's result.
     */
    @Override
    public boolean showAd(Activity activity) {
        if (mRewardVideoAD != null) {
            if (mRewardVideoAD.isValid()) {
                if (parallelCallBack != null) {
                    Map<String, Object> attachMap = new HashMap<>();
                    attachMap.put("adId", rewardAdId);
                    attachMap.put("adPlat", rootFactory.getAdPlatId());
                    parallelCallBack.onAdHandle(AvdSplashCallBackImp.ACTION_AD_SHOW, attachMap);
                }
                mRewardVideoAD.showAD(activity);
                return true;
            }
        }
        return super.showAd(activity);
    }
}
