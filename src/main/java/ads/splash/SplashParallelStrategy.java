/*
 * Splash-screen form of the parallel ad strategy. applyAvd loads the shake settings, passes them
 * with the inherited adPosition and the ad map to AdConfig, stores the ParallelAdBean on the
 * SplashAvd, and starts the splash load. Handle and dismiss events from that load go to the
 * caller's callback. showAd reports a show event, then displays the inherited bestParallelAd,
 * using mBestParallelBean for platform and id. Most other lifecycle hooks ignore their input or
 * return fixed values.
 */
package ads.splash;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.galtenor.kxqp.avds.AvdParallelCallBack;
import com.galtenor.kxqp.avds.AvdSplashCallBackImp;
import com.galtenor.kxqp.avds.AvdsFactory;
import com.galtenor.kxqp.avds.SplashAvd;
import com.galtenor.kxqp.avds.config.AdConfig;
import com.galtenor.kxqp.avds.old_parallel.AdParallelStrategy;
import com.galtenor.kxqp.avds.recevier.HomeKeyEventReceiver;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.splash.bean.ShakeBean;

import java.util.List;
import java.util.Map;

import ads.AdControlManager;
import ads.report.BiReporter;
import logging.Logger;

/**
 * 并行策略-开屏
 */
public class SplashParallelStrategy extends AdParallelStrategy<SplashAvd> {
    /**
     * Reloaded from AdConfig on each applyAvd call, so every load uses the current shake settings.
     */
    public Map<Integer, List<ShakeBean>> shakeBeanMap;
    @Override
    public void applyAvd(Context context, final AvdParallelCallBack callback, ViewGroup container, Map<String, Object> adMap, SplashAvd avdView, ParallelAdBean parallelAdBean) {
        shakeBeanMap = AdConfig.getShakeBeanMap(context);
        // Runs before applySplashAd, which then gets this same adMap instance.
        AdConfig.scheduleSplashAdMapWithShakeBean(parallelAdBean, adPosition, shakeBeanMap, adMap);
        //缓存广告对象，后期拿来做广告价格统计
        avdView.putInfoMap("ad_info_key", parallelAdBean);
        avdView.applySplashAd(context, new AvdSplashCallBackImp() {

            @Override
            public void onAdDismissed() {
                // The no-argument dismiss is sent to the int overload with the default type, so
                // the callback only ever sees onAdDismissed(int).
                onAdDismissed(AvdSplashCallBackImp.DISMISS_TYPE_DEFAULT);
            }

            @Override
            public void onAdHandle(int action, Map<String, Object> adMap) {
                // With a null callback, handle events are dropped.
                if (callback != null) {
                    callback.onAdHandle(action, adMap);
                }
            }

            @Override
            public void onAdDismissed(int reason) {
                // Unlike the Plus strategy, this dismiss does not call the AvdSplashCallBackImp
                // handler first.
                if (callback != null) {
                    callback.onAdDismissed(reason);
                }
            }
        }, container, adMap);
    }

    @Override
    public int getAdTypeValue() {
        // Same value as getAdTypeValueForAd; showAd passes it to AdControlManager.getAdTypeName
        // for the report.
        return 4;
    }

    @Override
    public int getAdTypeValueForAd() {
        return 4;
    }

    @Override
    public String getAdType2() {
        return "splash";
    }

    @Override
    public String getAdTypeName() {
        return "<开屏>";
    }

    @Override
    public void destroyAd(SplashAvd avdView) {
        // A null view is ignored.
        if (avdView != null) {
            avdView.destory();
        }
    }

    @Override
    public void handleParallelAdStatistic(Context context, int type, Map<String, Object> adMap, int event, boolean fromGame) {
        // All statistics go to the SplashManager singleton unchanged.
        SplashManager.getInstance().handleSplashStatistic(context, type, adMap, event, fromGame);
    }

    @Override
    public boolean isLoadAdOver() {
        // Always false, and resetHasLoadedAd does nothing, since this class keeps no loaded flag.
        return false;
    }

    @Override
    public void resetHasLoadedAd() {

    }

    @Override
    public void updateContext(Activity context) {
        // Moves the chosen ad onto the new Activity; with no ad chosen yet, nothing happens.
        if (bestParallelAd != null) {
            bestParallelAd.setContext(context);
        }
    }

    @Override
    public boolean showAd2(Activity activity) {
        return false;
    }

    @Override
    public void renderAd(int type) {

    }

    @Override
    public Object getValueFromInfoMap(SplashAvd avd) {
        // Reads back the ParallelAdBean that applyAvd stored under this key.
        return avd.getValueFromInfoMap("ad_info_key");
    }

    @Override
    public long getShowTimeMillis() {
        // Show time, request path, valid area and the destroyed flag are not tracked here: the
        // setters ignore their input and the getters return constants.
        return 0;
    }

    @Override
    public void setShowTimeMillis(long showTimeMillis) {
    }

    @Override
    public void setRequestPath(int requestPath){
    }

    @Override
    public void setValidArea(boolean valid) {
    }

    @Override
    public boolean hasDestory() {
        return false;
    }

    @Override
    public boolean showAd(ViewGroup viewGroup){
        Logger.d("SplashAdParallel", "showSplash: " + viewGroup + ", " + bestParallelAd);
        try {
            if (bestParallelAd != null) {
                // The show event is reported before the ad is displayed. A null mBestParallelBean
                // throws here, the catch takes it, and the method returns false without showing.
                BiReporter.getInstance()
                        .putString("99_ad_position_new",
                                AdControlManager.INSTANCE.getPositionName(adPosition))
                        .putString("99_ad_type_new",
                                AdControlManager.INSTANCE.getAdTypeName(getAdTypeValue()))
                        .putString("99_entry_name", mEntryName)
                        .putString("99_ad_start_mode", SplashManager.isCodeLaunch() ? "冷启动" : "热启动")
                        .putString("99_ad_pull_status", "广告即将展示")
                        .putBoolean("99_ad_app_is_foreground", HomeKeyEventReceiver.isUIForeground())
                        .putInt("99_ad_plat", mBestParallelBean.getAdPlat())
                        .putString("99_ad_id", mBestParallelBean.getAdId()).putLong("99_ad_diff_load_time", getAdDiffLoadTime())
                        .putLong("99_ad_diff_success_time", getAdDiffSuccessTime())
                        .apply("99_ad_event_show");
                bestParallelAd.showAd(viewGroup);
                // For the AvdsFactory.MIMO platform the method returns false even after the ad's
                // showAd ran; every other platform returns true.
                if (mBestParallelBean != null && mBestParallelBean.getAdPlat() == AvdsFactory.MIMO){
                    return false;
                }
                return true;
            }
        }catch (Exception e) {
            // Any exception from reporting or showing ends in false.
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void postAdPrice(Context context, ParallelAdBean parallelAdBean) {
    }
}
