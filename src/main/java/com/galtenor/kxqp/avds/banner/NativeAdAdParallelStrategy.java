/*
 * Implements the parallel-ad strategy for banner slots that use NativeAvd ads. The constructor
 * loads the shake configuration map once. applyAvd tags the ad with its ParallelAdBean, picks a
 * layout type from the ad position and builds a BannerCallBack. It lets the callback choose its
 * shake bean, then passes the callback to the ad's applyNativeAd. showAd reports a show event and
 * then shows the best ad. renderAd and onResume also act on the best ad, while many other base
 * hooks return fixed values or do nothing.
 */
package com.galtenor.kxqp.avds.banner;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.galtenor.kxqp.avds.AvdParallelCallBack;
import com.galtenor.kxqp.avds.NativeAvd;
import com.galtenor.kxqp.avds.NativeAvdChild;
import com.galtenor.kxqp.avds.config.AdConfig;
import com.galtenor.kxqp.avds.old_parallel.AdParallelStrategy;
import com.galtenor.kxqp.avds.recevier.HomeKeyEventReceiver;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.splash.bean.ShakeBean;

import ads.AdControlManager;

import java.util.List;
import java.util.Map;

import ads.splash.SplashManager;

import ads.report.BiReporter;

public class NativeAdAdParallelStrategy extends AdParallelStrategy<NativeAvd> {
    private final Map<Integer, List<ShakeBean>> mShakeBeanMap;
    private final BannerAdManager mBannerAdManager;

    public NativeAdAdParallelStrategy(Context context, BannerAdManager nativeAdManager) {
        mShakeBeanMap = AdConfig.getShakeBeanMap(context);
        this.mBannerAdManager = nativeAdManager;
    }

    @Override
    public void applyAvd(Context context, AvdParallelCallBack adCallBack, ViewGroup parent, Map<String, Object> infoMap, NativeAvd theBestAdBean, ParallelAdBean bean) {
        // Stored under "ad_info_key", the key that getValueFromInfoMap reads back.
        theBestAdBean.putInfoMap("ad_info_key", bean);

        // Position 3 maps to layout 1, position 5 to layout 2, and every other position to 0. Only
        // 0 fills the text views in BannerCallBack.
        int layoutType = 0;
        if (adPosition == 3) {
            layoutType = 1;
        } else if (adPosition == 5) {
            layoutType = 2;
        }

        BannerCallBack bannerCallBack = new BannerCallBack(context, layoutType, adCallBack
                , theBestAdBean, bean, mBannerAdManager);
        // Runs before applyNativeAd, so the shake flag, the shake bean and the infoMap entries are
        // ready before the ad gets the callback and infoMap.
        bannerCallBack.scheduleBannerAdMapWithShakeBean(mShakeBeanMap, infoMap);
        theBestAdBean.applyNativeAd(context, bannerCallBack, infoMap);
    }

    @Override
    public long getShowTimeMillis() {
        return 0;
    }

    @Override
    public boolean isLoadAdOver() {
        return false;
    }

    @Override
    public void postAdPrice(Context context, ParallelAdBean parallelAdBean) {

    }

    @Override
    public void setShowTimeMillis(long showTimeMillis) {

    }

    @Override
    public String getAdTypeName() {
        return "<Banner>";
    }

    @Override
    public boolean showAd2(Activity activity) {
        return false;
    }

    @Override
    public void updateContext(Activity activity) {
    }

    @Override
    public void renderAd(int templateType) {
        try {
            // Exceptions from the ad are printed and swallowed, so a render failure does not reach
            // the caller.
            if (bestParallelAd == null) {
                return;
            }
            // A template type is passed only to ads that report support for layout types. Other
            // ads use their default render.
            if (bestParallelAd.supportLayoutType()) {
                bestParallelAd.renderAd(templateType);
            } else {
                bestParallelAd.renderAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void resetHasLoadedAd() {

    }

    @Override
    public boolean hasDestory() {
        return false;
    }

    @Override
    public void setRequestPath(int requestPath) {
    }

    @Override
    public void setValidArea(boolean validArea) {
    }

    @Override
    public void destroyAd(NativeAvd ad) {
        log("destroyAd: " + ad);
        // Null-safe, so it can be called on a slot that never loaded an ad.
        if (ad != null) {
            ad.destroy();
        }
    }

    @Override
    public String getAdType2() {
        return "splash";
    }

    @Override
    public int getAdTypeValue() {
        // Read from the banner manager, so reports use the manager's ad type rather than a fixed
        // value.
        return mBannerAdManager.getAdType();
    }

    @Override
    public int getAdTypeValueForAd() {
        return 1;
    }

    @Override
    public Object getValueFromInfoMap(NativeAvd ad) {
        return ad.getValueFromInfoMap("ad_info_key");
    }

    @Override
    public boolean showAd(ViewGroup parent) {
        log("showAd: " + parent);

        boolean result = false;
        // Returns false when no best ad exists. Otherwise it sends the show event with the best
        // bean's platform, id and price before showing the ad, then returns true.
        do {
            if (bestParallelAd == null) break;

            BiReporter.getInstance()
                    .putString("99_ad_position_new", AdControlManager.instance.getPositionName(adPosition))
                    .putString("99_ad_type_new", AdControlManager.instance.getAdTypeName(getAdTypeValue()))
                    .putString("99_entry_name", mEntryName)
                    .putString("99_ad_start_mode", SplashManager.isCodeLaunch() ? "冷启动" : "热启动")
                    .putString("99_ad_pull_status", "广告即将展示")
                    .putBoolean("99_ad_app_is_foreground", HomeKeyEventReceiver.isUIForeground())
                    .putString("99_ad_pull_mode", isRealTimePull ? "实时拉取" : "预拉取")
                    .putString("99_ad_real_time_pull_reason", isRealTimePull ? realTimePullReason : null)
                    .putInt("99_ad_plat", mBestParallelBean.getAdPlat())
                    .putString("99_ad_id", mBestParallelBean.getAdId())
                    .putInt("99_ad_price", mBestParallelBean.getPrice())
                    .putString("99_tag", mTag)
                    .putString("99_strategy_type", mTy)
                    .putLong("99_ad_diff_load_time", getAdDiffLoadTime())
                    .putLong("99_ad_diff_success_time", getAdDiffSuccessTime())
                    .apply("99_ad_event_show");

            bestParallelAd.showAd();
            return true;
        } while (false);
        return result;
    }

    @Override
    public void handleParallelAdStatistic(Context context, int type, Map<String, Object> detail, int reason, boolean isReset) {
        // Adds the entry name to the caller's map in place, so detail must be non-null and
        // mutable.
        detail.put("entry_name", mEntryName);
        SplashManager.getInstance().handleSplashStatistic(context, type, detail, reason, isReset);
    }


    public void onResume() {
        log("onResume: ");
        do {
            if (bestParallelAd == null) break;
            // Only ads of type NativeAvdChild receive the resume call. Other ads are skipped.
            if (bestParallelAd instanceof NativeAvdChild) {
                ((NativeAvdChild) bestParallelAd).onResume();
                break;
            }
        } while (false);
    }
}
