/*
 * Runs the interstitial ("insert") variant of the older parallel ad strategy, identifying itself
 * with type value 2. For each candidate, applyAvd attaches shake settings and its ParallelAdBean
 * to the InterstitialAvd before requesting it. The bean it stores under "ad_info_key" is what
 * getValueFromInfoMap returns later for that ad. Load statistics go to one shared
 * StatisticForInsertAd through tasks passed to ThreadPool.io, and showAd displays whichever ad the
 * base class has chosen as best. The timing, validity, price and render hooks inherited from the
 * base class are left empty here, so calls to them have no effect.
 */
package com.galtenor.kxqp.avds.interstitial;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.galtenor.kxqp.avds.AvdParallelCallBack;
import com.galtenor.kxqp.avds.InterstitialAvd;
import com.galtenor.kxqp.avds.config.AdConfig;
import com.galtenor.kxqp.avds.old_parallel.AdParallelStrategy;
import com.galtenor.kxqp.avds.recevier.HomeKeyEventReceiver;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.splash.bean.ShakeBean;

import java.util.List;
import java.util.Map;

import ads.AdControlManager;
import log.Logger;
import ads.report.BiReporter;
import ads.splash.SplashManager;

/**
 * 插屏广告加载策略
 */
public class InsertParallelStrategy extends AdParallelStrategy<InterstitialAvd> {

    public static final String TAG = "InsertParallelStrategy";

    /**
     * One statistic uploader shared by every handleParallelAdStatistic call made on this strategy.
     */
    private final StatisticForInsertAd mStatisticForInsertAd = new StatisticForInsertAd();

    /**
     * Holds the last shake configuration read in applyAvd; each call replaces it with a fresh
     * AdConfig lookup.
     */
    private Map<Integer, List<ShakeBean>> mShakeBeanMap;

    @Override
    public int getAdTypeValue() {
        // showAd passes this same value to AdControlManager.getAdTypeName, so the reported type
        // name follows from it.
        return 2;
    }

    @Override
    public String getAdType2() {
        return "insert";
    }

    @Override
    public int getAdTypeValueForAd() {
        return 2;
    }

    @Override
    public String getAdTypeName() {
        return "<插屏>";
    }

    @Override
    public long getShowTimeMillis() {
        // Always 0, because setShowTimeMillis below discards its argument, so no request-to-show
        // interval is kept for interstitials.
        return 0;
    }

    @Override
    public void setShowTimeMillis(long showTimeMillis) {
    }

    @Override
    public void setValidArea(boolean validArea) {
    }

    @Override
    public void resetHasLoadedAd() {
    }

    @Override
    public void postAdPrice(Context context, ParallelAdBean bean) {
    }

    @Override
    public void handleParallelAdStatistic(Context context, int adPosition, Map<String, Object> parallelArraysMap,
        int success, boolean isCallBackForSplash) {
        final boolean finalIsCallBackForSplash = isCallBackForSplash;
        final int finalAdPosition = adPosition;
        final int finalSuccess = success;
        final Context finalContext = context;
        final Map<String, Object> finalParallelArraysMap = parallelArraysMap;
        // The copied arguments are captured by one task handed to ThreadPool.io, and the shared
        // StatisticForInsertAd does the upload inside that task rather than in this method's body.
        ThreadPool.io(() ->
            mStatisticForInsertAd.postStatistic(finalContext, finalAdPosition,
                finalParallelArraysMap, finalSuccess, finalIsCallBackForSplash)
        );
    }

    @Override
    public void renderAd(int renderSuccess) {
    }

    @Override
    public void setRequestPath(int requestPath) {
    }

    @Override
    public boolean showAd(ViewGroup splashContainer) {
        Logger.d(TAG, "showSplash: " + splashContainer + ", " + bestParallelAd);
        try {
            // Without a chosen best ad, nothing is reported and false is returned.
            if (bestParallelAd != null) {
                // The show event is reported before the ad is displayed. Building it dereferences
                // mBestParallelBean, so any exception here is caught below and the ad is not
                // shown. Start mode is reported as cold start when SplashManager.isCodeLaunch() is
                // true and as warm start otherwise.
                BiReporter.getInstance()
                    .putString("99_ad_position_new", AdControlManager.INSTANCE.getPositionName(adPosition))
                    .putString("99_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(getAdTypeValue()))
                    .putString("99_ad_start_mode", SplashManager.isCodeLaunch() ? "冷启动" : "热启动")
                    .putString("99_ad_pull_status", "广告即将展示")
                    .putBoolean("99_ad_app_is_foreground", HomeKeyEventReceiver.isUIForeground())
                    .putInt("99_ad_plat", mBestParallelBean.getAdPlat())
                    .putString("99_ad_id", mBestParallelBean.getAdId())
                    .putString("99_tag", mTag)
                    .putString("99_strategy_type", mTy)
                    .putLong("99_ad_diff_load_time", getAdDiffLoadTime())
                    .putLong("99_ad_diff_success_time", getAdDiffSuccessTime())
                    .apply("99_ad_event_show");
                bestParallelAd.showAd(splashContainer);
                // true only means showAd returned normally; if it throws, the report already sent
                // stands and false is returned.
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean showAd2(Activity context) {
        return false;
    }

    @Override
    public boolean isLoadAdOver() {
        return loadAdOver;
    }

    @Override
    public boolean hasDestory() {
        return hasDestroy;
    }

    @Override
    public void applyAvd(Context context, AvdParallelCallBack avdParallelCallBack, ViewGroup splashContainer,
        Map<String, Object> extendParams, InterstitialAvd ad, ParallelAdBean bean) {
        // Shake settings are read again for every candidate instead of reusing an earlier lookup.
        Map<Integer, List<ShakeBean>> shakeBeanMap = AdConfig.getShakeBeanMap(context);
        //组装参数到广告上
        mShakeBeanMap = shakeBeanMap;
        // Must run before applyInterstitialAvd: it fills extendParams with this bean's settings
        // for adPosition, and the ad then receives that same map.
        AdConfig.scheduleInsertAdMapWithShakeBean(bean, adPosition, mShakeBeanMap, extendParams);
        // Tags the ad with its bean so getValueFromInfoMap can map a returned ad back to the
        // configuration that produced it.
        ad.putInfoMap("ad_info_key", bean);
        ad.applyInterstitialAvd(context, avdParallelCallBack, splashContainer, extendParams);
    }

    @Override
    public void destroyAd(InterstitialAvd ad) {
        // Null ads are ignored, so callers may pass a slot whose ad never loaded.
        if (ad != null) {
            ad.destroy();
        }
    }

    @Override
    public Object getValueFromInfoMap(InterstitialAvd ad) {
        return ad.getValueFromInfoMap("ad_info_key");
    }
}
