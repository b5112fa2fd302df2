/*
 * Adapts the parallel-ad strategy base to native banner ads. Each candidate ad is loaded through
 * applyAvd, which wraps it in a BannerCallBack. That callback gets a mapped position and the shake
 * settings that AdConfig supplied once, at construction. After the base has set bestParallelAd,
 * renderAd, onResume and showAd act on that one ad. showAd also reads mBestParallelAdBean for its
 * BI show event, so it relies on that field being set alongside bestParallelAd. Statistics go to
 * SplashManager with the entry name added. Most lifecycle hooks here are no-ops or fixed values.
 */
package com.galtenor.kxqp.avds.banner;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.galtenor.kxqp.avds.AvdParallelCallBack;
import com.galtenor.kxqp.avds.NativeAvd;
import com.galtenor.kxqp.avds.NativeAvdChild;
import com.galtenor.kxqp.avds.config.AdConfig;
import com.galtenor.kxqp.avds.old_parallel.plus2.AdParallelStrategyPlus2;
import com.galtenor.kxqp.avds.recevier.HomeKeyEventReceiver;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.splash.bean.ShakeBean;

import ads.AdControlManager;

import java.util.List;
import java.util.Map;

import ads.splash.SplashManager;

import ads.report.BiReporter;

public class NativeAdAdParallelStrategyPlus2 extends AdParallelStrategyPlus2<NativeAvd> {
    /**
     * Supplies the numeric ad type and is handed to every BannerCallBack created in applyAvd.
     */
    final private BannerAdManager mBannerAdManager;
    /**
     * Keyed by ad plat. Built once in the constructor, so shake settings stored later through
     * AdConfig are not seen by this instance.
     */
    final private Map<Integer, List<ShakeBean>> mShakeBeanMap;

    public NativeAdAdParallelStrategyPlus2(Context context, BannerAdManager bannerAdManager) {
        this.mBannerAdManager = bannerAdManager;
        TAG = "NativeAdAdParallelStrategyPlus2";
        mShakeBeanMap = AdConfig.getShakeBeanMap(context);
    }

    @Override
    public String getAdType() {
        return "splash";
    }

    @Override
    public String getAdTypeName() {
        return "<Banner>";
    }

    @Override
    public int getAdTypeValue() {
        // The same value is turned into the "99_ad_type_new" name in showAd's BI event.
        return mBannerAdManager.getAdType();
    }

    @Override
    public int getAdTypeValueForAd() {
        return 1;
    }

    @Override
    public void handleParallelAdStatistic(Context context, int method, Map<String, Object> map, int eventId, boolean isNewInterface) {
        // Writes into the caller's map before forwarding, so every statistic sent from this
        // strategy carries the entry name.
        map.put("entry_name", mEntryName);// 入口名称
        SplashManager.getInstance().handleSplashStatistic(context, method, map, eventId, isNewInterface);
    }

    /**
     * hasDestory and isLoadAdOver always return false, getShowTimeMillis returns 0, and the
     * setter, reset and price hooks below do nothing for this strategy.
     */
    @Override
    public boolean hasDestory() {
        return false;
    }

    @Override
    public boolean isLoadAdOver() {
        return false;
    }

    @Override
    public long getShowTimeMillis() {
        return 0;
    }

    @Override
    public void setShowTimeMillis(long showTimeMillis) {

    }

    @Override
    public void setRequestPath(int requestPath) {

    }

    @Override
    public void setValidArea(boolean validArea) {

    }

    @Override
    public void resetHasLoadedAd() {

    }

    @Override
    public void postAdPrice(Context context, ParallelAdBean parallelAdBean) {

    }

    @Override
    public void renderAd(int layoutType) {
        // Any exception thrown while rendering is caught and only printed, so a render failure
        // never reaches the caller.
        try {
            Object bestParellelAd = bestParallelAd;
            if (bestParellelAd != null) {
                // use the layout type only when the ad supports it
                if (((NativeAvd) bestParellelAd).supportLayoutType()) {
                    bestParallelAd.renderAd(layoutType);
                } else {
                    bestParallelAd.renderAd();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateContext(Activity activity) {

    }

    public void onResume() {
        log("onResume: " );
        Object bestParellelAd = bestParallelAd;
        // Only NativeAvdChild instances are forwarded onResume; other NativeAvd types are skipped.
        if (bestParellelAd != null && bestParellelAd instanceof NativeAvdChild) {
            ((NativeAvdChild) bestParellelAd).onResume();
        }
    }

    @Override
    public boolean showAd2(Activity activity) {
        // not to support
        return false;
    }

    @Override
    public boolean showAd(ViewGroup parent) {
        log("showAd: " + parent);
        Object bestParellelAd = bestParallelAd;
        if (bestParellelAd != null) {
            // The show event is sent before the ad is asked to show. Start mode is cold start
            // (冷启动) when SplashManager.isCodeLaunch() is true, otherwise hot start (热启动). Pull
            // mode is real-time (实时拉取) or pre-pull (预拉取), and the real-time reason is sent as null
            // for pre-pulled ads.
            BiReporter.getInstance()
                    .putString("99_ad_position_new", AdControlManager.instance.getPositionName(adPosition))
                    .putString("99_ad_type_new", AdControlManager.instance.getAdTypeName(getAdTypeValue()))
                    .putString("99_entry_name", mEntryName)
                    .putString("99_ad_start_mode", SplashManager.isCodeLaunch() ? "冷启动" : "热启动")
                    .putString("99_ad_pull_status", "广告即将展示")
                    .putBoolean("99_ad_app_is_foreground", HomeKeyEventReceiver.isUIForeground())
                    .putString("99_ad_pull_mode", isRealTimePull ? "实时拉取" : "预拉取")
                    .putString("99_ad_real_time_pull_reason", isRealTimePull ? realTimePullReason : null)
                    .putInt("99_ad_plat", mBestParallelAdBean.getAdPlat())
                    .putString("99_ad_id", mBestParallelAdBean.getAdId())
                    .putInt("99_ad_price", mBestParallelAdBean.getPrice())
                    .putString("99_tag", mTag)
                    .putString("99_strategy_type", mTy)
                    .putLong("99_ad_diff_load_time", getAdDiffLoadTime())
                    .putLong("99_ad_diff_success_time", getAdDiffSuccessTime())
                    .apply("99_ad_event_show");
            // Returns true once a best ad exists and has been asked to show. Returns false when
            // none was selected.
            bestParallelAd.showAd();
            return true;
        }
        return false;
    }

    @Override
    public NativeAvd getBestParellelAd() {
        return bestParallelAd;
    }

    @Override
    public void applyAvd(Context context, AvdParallelCallBack avdParallelCallBack, ViewGroup viewGroup, Map<String, Object> map, NativeAvd avd, ParallelAdBean parallelAdBean) {
        // Attaches the bid bean to the ad's info map under "ad_info_key" before loading.
        avd.putInfoMap("ad_info_key", parallelAdBean);
        // Maps the strategy's adPosition to the callback position: 5 gives 2, 3 gives 1, and any
        // other value, e.g. 4, gives 0.
        int position = 0;
        if (adPosition == 5) {
            position = 2;
        } else if (adPosition == 3) {
            position = 1;
        }
        BannerCallBack bannerCallBack = new BannerCallBack(context, position, avdParallelCallBack, avd, parallelAdBean, mBannerAdManager);
        // Must run before applyNativeAd, so the shake entries are already in the map that the load
        // receives.
        bannerCallBack.scheduleBannerAdMapWithShakeBean(mShakeBeanMap, map);
        avd.applyNativeAd(context, bannerCallBack, map);

    }

    @Override
    public void destroyAd(NativeAvd ad) {
        log("destroyAd: " + ad);
        // A null ad is ignored; only a non-null ad is destroyed.
        if (ad != null) {
            ad.destroy();
        }
    }
}
