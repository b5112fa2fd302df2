/*
 * Rewarded-video strategy built on AdParallelStrategyPlus2, following the same flow as
 * RewardAdParallelStrategy. applyAvd tags each candidate RewardAvd with its ParallelAdBean and
 * starts a reward load, and showAd2 reports a show event and plays the base class's
 * bestParallelAd. Statistics go to the RewardStatistic given at construction. The chosen ad is
 * also exposed through getBestParellelAd, while updateContext and the container-based hooks are
 * empty or return false or zero.
 */
package com.galtenor.kxqp.avds.reward;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.galtenor.kxqp.avds.AvdParallelCallBack;
import com.galtenor.kxqp.avds.AvdSplashCallBackImp;
import com.galtenor.kxqp.avds.RewardAvd;
import com.galtenor.kxqp.avds.old_parallel.plus2.AdParallelStrategyPlus2;
import com.galtenor.kxqp.avds.recevier.HomeKeyEventReceiver;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;

import ads.AdControlManager;

import java.util.Map;

import ads.splash.SplashManager;

import ads.report.BiReporter;

public class RewardAdParallelStrategyPlus2 extends AdParallelStrategyPlus2<RewardAvd> {
    private final RewardStatistic rewardStatistic;
    public RewardAdParallelStrategyPlus2(RewardStatistic statistic) {
        // TAG here is an inherited field, set first so that logs from this subclass carry its own
        // name.
        TAG = "RewardAdParallelStrategyPlus2";
        this.rewardStatistic = statistic;
    }
    @Override
    public void applyAvd(Context context,
                         AvdParallelCallBack avdcallback,
                         ViewGroup container,
                         Map<String, Object> paramsMap,
                         RewardAvd avd,
                         ParallelAdBean adBean) {
        // Writes the media extra info for this ad id into the caller's paramsMap before the
        // request, so applyReward sends it.
        paramsMap.put("extraInfo", RewardAdManager.getMediaExtraInfo(context, adBean.getAdId()));
        // getValueFromInfoMap in the base class path relies on this same ad_info_key to find the
        // bean again.
        avd.putInfoMap("ad_info_key", adBean);
        avd.applyReward(context, avdcallback, paramsMap);
    }

    @Override
    public boolean showAd2(Activity ctx) {
        Log.d(TAG, "showAd2: " + bestParallelAd);
        // No chosen ad means no report and a false result.
        if (bestParallelAd != null) {
            // Reported before showing, so the event is sent even when showAd fails. Plat, id and
            // price are read from mBestParallelAdBean, which must be set whenever bestParallelAd
            // is. Cold start (冷启动) is reported when SplashManager.isCodeLaunch() is true; the pull
            // reason is sent only for real-time pulls.
            BiReporter.getInstance()
                    .putString("99_ad_position_new", AdControlManager.INSTANCE.getPositionName(adPosition))
                    .putString("99_ad_type_new", AdControlManager.INSTANCE.getAdTypeName(getAdTypeValue()))
                    .putString("99_entry_name", mEntryName)
                    .putString("99_ad_start_mode", SplashManager.isCodeLaunch() ? "冷启动" : "热启动")
                    .putString("99_ad_pull_status", "广告即将展示")
                    .putBoolean("99_ad_app_is_foreground", HomeKeyEventReceiver.isUIForeground())
                    .putString("99_ad_pull_mode", isRealTimePull ? "实时拉取" : "预拉取")
                    .putString("99_ad_real_time_pull_reason", isRealTimePull ? realTimePullReason : null)
                    .putInt("99_ad_plat", mBestParallelAdBean.getAdPlat())
                    .putString("99_ad_id", mBestParallelAdBean.getAdId())
                    .putString("99_tag", mTag)
                    .putString("99_strategy_type", mTy)
                    .putInt("99_ad_price", mBestParallelAdBean.getPrice())
                    .putLong("99_ad_diff_load_time", getAdDiffLoadTime())
                    .putLong("99_ad_diff_success_time", getAdDiffSuccessTime())
                    .apply("99_ad_event_show");
            // Returns the chosen RewardAvd's own show result.
            return bestParallelAd.showAd(ctx);
        } else {
            return false;
        }
    }

    @Override
    public RewardAvd getBestParellelAd() {
        // Returns the same bestParallelAd that showAd2 plays; it may be null, in which case
        // showAd2 returns false.
        return bestParallelAd;
    }

    @Override
    public void destroyAd(RewardAvd ad) {
        // Only logs; nothing is released.
        Log.d(TAG, "destroyAd: " + ad);
    }

    @Override
    public boolean isLoadAdOver() {
        return false;
    }

    @Override
    public void resetHasLoadedAd() {

    }

    @Override
    public void postAdPrice(Context ctx, ParallelAdBean adBean) {

    }

    @Override
    public void updateContext(Activity ctx) {

    }

    @Override
    public void handleParallelAdStatistic(Context context, int pullStatus, Map<String, Object> avdRequestMap, int requestType, boolean hasShowAd) {
        Log.d(TAG, "handleParallelAdStatistic: action = " + pullStatus + ", splashPosition = " + requestType);
        long diffTime = 0L;
        // The load time difference is sent only for a show action, otherwise 0.
        if (pullStatus == AvdSplashCallBackImp.ACTION_AD_SHOW) {
            diffTime = getAdDiffLoadTime();
        }
        // Tag, strategy type and entry name from the base class go with every event.
        rewardStatistic.postAdStatistic(context, pullStatus, avdRequestMap, requestType, hasShowAd, mTag, mTy, mEntryName, diffTime);
    }

    @Override
    public int getAdTypeValue() {
        // Also used in showAd2 to look up the type name for the report; getAdTypeValueForAd
        // returns the same 9.
        return 9;
    }

    @Override
    public String getAdTypeName() {
        return "<激励视频>";
    }

    @Override
    public String getAdType() {
        return "reward";
    }

    @Override
    public int getAdTypeValueForAd() {
        return 9;
    }

    @Override
    public void renderAd(int modeValue) {

    }

    @Override
    public boolean hasDestory() {
        return false;
    }

    @Override
    public boolean showAd(ViewGroup container) {
        return false;
    }

    @Override
    public void setValidArea(boolean valid) {

    }

    @Override
    public void setRequestPath(int requestPath) {

    }

    @Override
    public long getShowTimeMillis() {
        return 0;
    }

    @Override
    public void setShowTimeMillis(long time) {

    }
}
