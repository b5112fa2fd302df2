/*
 * Requests one rewarded video through the SDK's RewardVideoAD and shows it as soon as it loads.
 * Load, show, click, completion, close and error events go to the AvdRewardCallBack given to
 * applyReward. applyReward first builds the ad with an anonymous listener that reads the
 * mRewardVideoAD field, then posts loadAD to the main-thread handler. Because the load is posted,
 * it runs only after the field has been assigned.
 */
package com.galtenor.kxqp.avds.guangdiantongnew;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galtenor.kxqp.avds.AvdIdManager;
import com.galtenor.kxqp.avds.AvdRewardCallBack;
import com.galtenor.kxqp.avds.AvdsFactory;
import com.galtenor.kxqp.avds.Avds_TongjiData;
import com.galtenor.kxqp.avds.RewardAvd;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.Map;

/**
 *   广点通激励视频广告
 */

public class GdtNewRewardAvd extends RewardAvd{
    private static final String TAG = "GdtNewRewardAd";
    private RewardVideoAD mRewardVideoAD;

    /**
     * One statistics record per object, passed unchanged to the loaded, click and error callbacks
     * of every request this object makes.
     */
    private Avds_TongjiData mStatisticData = new Avds_TongjiData(8, 17);

    /**
     * Bound to the main looper so posted work runs on the main thread; no messages are sent to it
     * here, only a Runnable is posted.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    public GdtNewRewardAvd(AvdsFactory factory) {
        super(factory);
    }

    @Override
    public void applyReward(final Activity activity, Prams prams, final AvdRewardCallBack callback) {
        this.context = activity.getApplicationContext();
        // The reward unit id is looked up for the position carried in prams, so prams must not be
        // null.
        String adId = AvdIdManager.getRewardId(context, 17, prams.getPositionId());
        // The listener reads the mRewardVideoAD field rather than a local, so a second applyReward
        // on the same object redirects later load events to the newer ad.
        mRewardVideoAD = new RewardVideoAD(context, adId, new RewardVideoADListener() {
            @Override
            public void onADLoad() {
                if (callback != null) {
                    // The loaded callback gets null as its first argument, together with the
                    // shared statistics record.
                    callback.onAdLoaded(null, mStatisticData);
                }
                // show as soon as the ad is loaded
                if (mRewardVideoAD != null) {
                    // Shows with the Activity passed to applyReward, so that Activity must still
                    // be usable when loading finishes.
                    mRewardVideoAD.showAD(activity);
                }
            }

            @Override
            public void onVideoCached() {

            }

            @Override
            public void onADShow() {
                if (callback != null) {
                    callback.onAdShow();
                }
            }

            @Override
            public void onADExpose() {

            }

            @Override
            public void onReward(Map<String, Object> map) {
            }

            @Override
            public void onADClick() {
                if (callback != null) {
                    callback.onAdclick(mStatisticData);
                }
            }

            @Override
            public void onVideoComplete() {
                if (callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            public void onADClose() {
                if (callback != null) {
                    callback.onAdClose();
                }
            }

            @Override
            public void onError(AdError adError) {
                if (callback != null) {
                    callback.onError(mStatisticData, adError.getErrorMsg(), adError.getErrorCode());
                }
            }
        });
        // With a null callback nothing is loaded at all, so the listener never fires and no events
        // are reported.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mRewardVideoAD != null && callback != null) {
                    mRewardVideoAD.loadAD();
                }

            }
        });
    }
}
