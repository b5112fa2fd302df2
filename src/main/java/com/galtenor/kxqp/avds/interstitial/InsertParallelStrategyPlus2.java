/*
 * Interstitial variant of the Plus2 parallel strategy, following the same path as the older
 * interstitial strategy. applyAvd tags each candidate InterstitialAvd with its ParallelAdBean and
 * shake-based parameters before requesting it. Statistics are posted through a task given to
 * ThreadPool.io, and showAd displays the best ad chosen by the base class. It differs in reporting
 * the winning bean's price with the show event and in exposing that ad through getBestParellelAd.
 * The timing, real-time-pull, context and render hooks are empty overrides, so their arguments are
 * discarded.
 */
package com.galtenor.kxqp.avds.interstitial;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.galtenor.kxqp.avds.AvdParallelCallBack;
import com.galtenor.kxqp.avds.InterstitialAvd;
import com.galtenor.kxqp.avds.config.AdConfig;
import com.galtenor.kxqp.avds.old_parallel.plus2.AdParallelStrategyPlus2;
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
public class InsertParallelStrategyPlus2 extends AdParallelStrategyPlus2<InterstitialAvd> {

    {
        // This instance initializer sets the inherited TAG before any method runs, so Logger
        // output in showAd carries this class's name.
        TAG = "InsertParallelStrategyPlus2";
    }

    private final StatisticForInsertAd mStatisticForInsertAd = new StatisticForInsertAd();

    /**
     * Each applyAvd call replaces this with whatever AdConfig returns at that moment.
     */
    private Map<Integer, List<ShakeBean>> mShakeBeanMap;

    @Override
    public int getAdTypeValue() {
        // Type value 2 is returned here and is also passed to AdControlManager.getAdTypeName in
        // showAd.
        return 2;
    }

    @Override
    public String getAdType() {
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
        // Always 0, because setShowTimeMillis below discards its argument.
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
        // The final copies are captured by the task given to ThreadPool.io, and the shared
        // StatisticForInsertAd performs the upload inside it.
        ThreadPool.io(() ->
            mStatisticForInsertAd.postStatistic(finalContext, finalAdPosition,
                finalParallelArraysMap, finalSuccess, finalIsCallBackForSplash)
        );
    }

    @Override
    public void renderAd(int renderSuccess) {
    }

    @Override
    public void setRealTimePull(boolean isRealTimePull) {
    }

    @Override
    public void setRequestPath(int requestPath) {
    }

    @Override
    public void setRealTimePullReason(String reason) {
    }

    @Override
    public void updateContext(Activity context) {
    }

    @Override
    public boolean showAd(ViewGroup splashContainer) {
        Logger.d(TAG, "showSplash: " + splashContainer + ", " + bestParallelAd);
        try {
            // No best ad means no report is sent and the result is false.
            if (bestParallelAd != null) {
                // Sent before display and includes the winning bean's price. Building it
                // dereferences mBestParallelAdBean, so an exception here skips the display and
                // falls through to false.
                BiReporter.getInstance()
                    .putString("99_ad_position_new", AdControlManager.INSTANCE.getPositionName(adPosition))
                    .putString("99_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(getAdTypeValue()))
                    .putString("99_ad_start_mode", SplashManager.isCodeLaunch() ? "冷启动" : "热启动")
                    .putString("99_ad_pull_status", "广告即将展示")
                    .putBoolean("99_ad_app_is_foreground", HomeKeyEventReceiver.isUIForeground())
                    .putInt("99_ad_plat", mBestParallelAdBean.getAdPlat())
                    .putString("99_ad_id", mBestParallelAdBean.getAdId())
                    .putInt("99_ad_price", mBestParallelAdBean.getPrice())
                    .putString("99_tag", mTag)
                    .putString("99_strategy_type", mTy)
                    .putLong("99_ad_diff_load_time", getAdDiffLoadTime())
                    .putLong("99_ad_diff_success_time", getAdDiffSuccessTime())
                    .apply("99_ad_event_show");
                bestParallelAd.showAd(splashContainer);
                // true only when showAd returned normally; a throw after the event was sent still
                // yields false.
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean showAd2(Activity activity) {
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
        Map<Integer, List<ShakeBean>> shakeBeanMap = AdConfig.getShakeBeanMap(context);
        //组装参数到广告上
        mShakeBeanMap = shakeBeanMap;
        // Has to run before applyInterstitialAvd, which receives the extendParams this call fills
        // for adPosition.
        AdConfig.scheduleInsertAdMapWithShakeBean(bean, adPosition, mShakeBeanMap, extendParams);
        // The bean stored under this key lets later code find which configuration produced a given
        // ad.
        ad.putInfoMap("ad_info_key", bean);
        ad.applyInterstitialAvd(context, avdParallelCallBack, splashContainer, extendParams);
    }

    @Override
    public void destroyAd(InterstitialAvd ad) {
        // Null-safe, so slots whose ad never loaded can be passed in.
        if (ad != null) {
            ad.destroy();
        }
    }

    @Override
    public InterstitialAvd getBestParellelAd() {
        // Returns the inherited best ad directly; it may be null, which showAd treats as nothing
        // to show.
        return bestParallelAd;
    }
}
