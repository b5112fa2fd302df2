/*
 * Splash-screen form of the extended parallel strategy. The constructor names the log tag and
 * loads the shake settings once. applyAvd uses them to prepare the ad map, stores the
 * ParallelAdBean on the SplashAvd, and starts the splash load. Its callback runs the base dismiss
 * handling before forwarding events. showAd uploads a splash-show count and reports a show event
 * with price, tag and strategy type, then displays the inherited bestParallelAd. Most state hooks
 * are no-ops, and several steps only log.
 */
package ads.splash;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.galtenor.kxqp.avds.AdStatisticUtil;
import com.galtenor.kxqp.avds.AvdParallelCallBack;
import com.galtenor.kxqp.avds.AvdSplashCallBackImp;
import com.galtenor.kxqp.avds.AvdsFactory;
import com.galtenor.kxqp.avds.SplashAvd;
import com.galtenor.kxqp.avds.config.AdConfig;
import com.galtenor.kxqp.avds.old_parallel.plus.AdParallelStrategyPlus;
import com.galtenor.kxqp.avds.recevier.HomeKeyEventReceiver;
import com.galtenor.kxqp.info.DataInfo;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.splash.bean.ShakeBean;

import ads.AdControlManager;

import java.util.List;
import java.util.Map;

import ads.report.BiReporter;

/**
 * 并行策略-开屏
 */
public class SplashParallelStrategyPlus extends AdParallelStrategyPlus<SplashAvd> {
    /**
     * Loaded once in the constructor from the application context and reused for every applyAvd,
     * so later config changes are not seen by this instance.
     */
    public Map<Integer, List<ShakeBean>> shakeBeanMap;
    public SplashParallelStrategyPlus() {
        super();
        // Overwrites the inherited TAG field set up by super().
        TAG = "SplashAdParallelPlus";
        shakeBeanMap = AdConfig.getShakeBeanMap(DataInfo.getApplicationContext());
    }

    @Override
    public void applyAvd(Context context, final AvdParallelCallBack callback, ViewGroup container, Map<String, Object> adMap, SplashAvd avdView, ParallelAdBean parallelAdBean) {
        // Runs before applySplashAd, which gets this same adMap instance.
        AdConfig.scheduleSplashAdMapWithShakeBean(parallelAdBean, adPosition, shakeBeanMap, adMap);
        log("applyAvd: adMap=" + adMap);
        //缓存广告对象，后期拿来做广告价格统计
        avdView.putInfoMap("ad_info_key", parallelAdBean);
        avdView.applySplashAd(context, new AvdSplashCallBackImp() {

            @Override
            public void onAdDismissed() {
                // Sends the no-argument dismiss through the int overload with the default type.
                onAdDismissed(AvdSplashCallBackImp.DISMISS_TYPE_DEFAULT);
            }

            @Override
            public void onAdHandle(int action, Map<String, Object> adMap) {
                if (callback != null) {
                    callback.onAdHandle(action, adMap);
                }
            }

            @Override
            public void onAdDismissed(int reason) {
                // The AvdSplashCallBackImp handling runs first, then the caller's callback, when
                // one is given.
                super.onAdDismissed(reason);
                if (callback != null) {
                    callback.onAdDismissed(reason);
                }
            }
        }, container, adMap);
    }

    @Override
    public int getAdTypeValue() {
        return 4;
    }

    @Override
    public String getAdType() {
        return "splash";
    }

    @Override
    public String getAdTypeName() {
        return "<开屏>";
    }

    @Override
    public void destroyAd(SplashAvd avdView) {
        // Logs even for a null view, which is then skipped.
        log("destroyAd: " + avdView);
        if (avdView != null) {
            avdView.destory();
        }
    }

    @Override
    public void handleParallelAdStatistic(Context context, int type, Map<String, Object> adMap, int event, boolean fromGame) {
        // Statistics are passed unchanged to the SplashManager singleton.
        SplashManager.getInstance().handleSplashStatistic(context, type, adMap, event, fromGame);
    }

    @Override
    public boolean isLoadAdOver() {
        // Always false, and resetHasLoadedAd does nothing, since no loaded flag is kept here.
        return false;
    }

    @Override
    public void resetHasLoadedAd() {

    }

    @Override
    public boolean showAd2(Activity activity) {
        return false;
    }

    @Override
    public void renderAd(int type) {

    }

    @Override
    public SplashAvd getBestParellelAd() {
        // Returns the inherited field as is; showAd and updateContext treat it as possibly null.
        return bestParallelAd;
    }

    @Override
    public long getShowTimeMillis() {
        // Show time, request path, valid area, destroyed flag and the real-time pull settings are
        // not tracked: setters ignore input and getters return constants.
        return 0;
    }

    @Override
    public void setShowTimeMillis(long showTimeMillis) {
    }

    @Override
    public void setRequestPath(int requestPath) {
    }

    @Override
    public void setValidArea(boolean valid) {
    }

    @Override
    public boolean hasDestory() {
        return false;
    }

    @Override
    public void setRealTimePull(boolean ad_real_pull) {

    }

    @Override
    public void setRealTimePullReason(String realTimePullReason) {

    }

    @Override
    public boolean showAd(ViewGroup viewGroup){
        log("showSplash: " + viewGroup + ", " + bestParallelAd);
        try {
            // With no best ad chosen, nothing is reported and the method returns false.
            if (bestParallelAd != null) {
                // Reads bestParallelAd.context; if it is null this throws before the report, and
                // the catch returns false.
                AdStatisticUtil.INSTANCE.uploadSplashShow(bestParallelAd.context.getApplicationContext());
                // Besides the base fields, this report adds the best bean's price, mTag and mTy; a
                // null mBestParallelAdBean throws here and is caught.
                BiReporter.getInstance()
                        .putString("99_ad_position_new",
                                AdControlManager.INSTANCE.getPositionName(adPosition))
                        .putString("99_ad_type_new",
                                AdControlManager.INSTANCE.getAdTypeName(getAdTypeValue()))
                        .putString("99_entry_name", mEntryName)
                        .putString("99_ad_start_mode", SplashManager.isCodeLaunch() ? "冷启动" : "热启动")
                        .putString("99_ad_pull_status", "广告即将展示")
                        .putBoolean("99_ad_app_is_foreground", HomeKeyEventReceiver.isUIForeground())
                        .putInt("99_ad_plat", mBestParallelAdBean.getAdPlat())
                        .putString("99_ad_id", mBestParallelAdBean.getAdId())
                        .putInt("99_ad_price", mBestParallelAdBean.getPrice())
                        .putString("99_tag", mTag).putString("99_strategy_type", mTy)
                        .putLong("99_ad_diff_load_time", getAdDiffLoadTime())
                        .putLong("99_ad_diff_success_time", getAdDiffSuccessTime())
                        .apply("99_ad_event_show");
                bestParallelAd.showAd(viewGroup);
                // For the AvdsFactory.MIMO platform the method returns false even though the ad's
                // showAd already ran; all other platforms return true.
                if (mBestParallelAdBean != null && mBestParallelAdBean.getAdPlat() == AvdsFactory.MIMO){
                    return false;
                }
                return true;
            }
        }catch (Exception e) {
            // Any exception from counting, reporting or showing ends in false.
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void postAdPrice(Context context, ParallelAdBean parallelAdBean) {
        // Only logs the bean; no price is sent from here.
        log("postAdPrice: " + parallelAdBean);
    }

    @Override
    public void updateContext(Activity context) {
        log("updateContext: " + context + ", " + bestParallelAd);
        // Moves the chosen ad onto the new Activity; with no ad chosen, only the log line runs.
        if (bestParallelAd != null) {
            bestParallelAd.setContext(context);
        }
    }
}
