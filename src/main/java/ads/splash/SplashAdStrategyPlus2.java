/*
 * Plugs splash ads into the AdParallelStrategyPlus2 parallel strategy, working on the inherited
 * fields bestParallelAd, mBestParallelAdBean and adPosition. applyAvd prepares each candidate's
 * request map with the shake configuration loaded at construction, attaches the candidate's bean,
 * and forwards SDK events to the parallel callback. showAd later reports the show and displays
 * whichever SplashAvd is held in bestParallelAd. updateContext can point that ad at a new Activity
 * before it is shown. Many hooks of the base contract are fixed constants or do nothing for this
 * ad type.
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
import com.galtenor.kxqp.avds.old_parallel.plus2.AdParallelStrategyPlus2;
import com.galtenor.kxqp.avds.recevier.HomeKeyEventReceiver;
import com.galtenor.kxqp.info.DataInfo;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.splash.bean.ShakeBean;

import ads.AdControlManager;

import java.util.List;
import java.util.Map;

import ads.report.BiReporter;

public class SplashAdStrategyPlus2 extends AdParallelStrategyPlus2<SplashAvd> {
    /**
     * Loaded once per instance in the constructor from the application context and reused for
     * every applyAvd call on this instance.
     */
    public Map<Integer, List<ShakeBean>> shakeBeanMap;

    public SplashAdStrategyPlus2() {
        TAG = "SplashAdParallelPlus2";
        shakeBeanMap = AdConfig.getShakeBeanMap(DataInfo.getApplicationContext());
    }

    @Override
    public void applyAvd(Context context, final AvdParallelCallBack callBack, ViewGroup container, Map<String, Object> adMap, SplashAvd avd, ParallelAdBean adBean) {
        // Runs before the map is logged and passed to applySplashAd, so the log and the SDK
        // request both see the map as this call leaves it for this bean and adPosition.
        AdConfig.scheduleSplashAdMapWithShakeBean(adBean, adPosition, shakeBeanMap, adMap);
        log("applyAvd: adMap=" + adMap);
        // The bean is stored under "ad_info_key" before the request starts, so it is already
        // attached when callbacks fire.
        avd.putInfoMap("ad_info_key", adBean);
        avd.applySplashAd(context, new AvdSplashCallBackImp() {
            @Override
            public void onAdHandle(int event, Map<String, Object> map) {
                // callBack may be null, and events are then dropped instead of throwing.
                if (callBack != null) {
                    callBack.onAdHandle(event, map);
                }
            }

            @Override
            public void onAdDismissed() {
                // Routes the no-argument dismissal into the int overload with
                // DISMISS_TYPE_DEFAULT, so the super call and the forward live in one place.
                onAdDismissed(AvdSplashCallBackImp.DISMISS_TYPE_DEFAULT);
            }

            @Override
            public void onAdDismissed(int stopTs) {
                // The base implementation runs before the value is forwarded to callBack.
                super.onAdDismissed(stopTs);
                if (callBack != null) {
                    callBack.onAdDismissed(stopTs);
                }
            }
        }, container, adMap);
    }

    @Override
    public void destroyAd(SplashAvd splashAvd) {
        log("destroyAd: " + splashAvd);
        // The null check lets this be called for a candidate that never produced an ad.
        if (splashAvd != null) {
            splashAvd.destory();
        }
    }

    @Override
    public SplashAvd getBestParellelAd() {
        return bestParallelAd;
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
    public int getAdTypeValue() {
        // Also used in showAd to look up the "99_ad_type_new" name through AdControlManager, and
        // getAdTypeValueForAd returns the same 4.
        return 4;
    }

    @Override
    public int getAdTypeValueForAd() {
        return 4;
    }

    @Override
    public long getShowTimeMillis() {
        // Stays 0 because setShowTimeMillis keeps nothing.
        return 0;
    }

    @Override
    public void handleParallelAdStatistic(Context context, int position, Map<String, Object> paramMap, int retryTimes, boolean showBackup) {
        // Splash statistics are handed unchanged to the SplashManager singleton.
        SplashManager.getInstance().handleSplashStatistic(context, position, paramMap, retryTimes, showBackup);
    }

    @Override
    public boolean hasDestory() {
        // Returns false even after destroyAd has run.
        return false;
    }

    @Override
    public boolean isLoadAdOver() {
        return false;
    }

    @Override
    public void postAdPrice(Context context, ParallelAdBean adBean) {
        // Only logs the bean; no price is sent from here.
        log("postAdPrice: " + adBean);
    }

    @Override
    public void renderAd(int adPlat) {

    }

    @Override
    public void resetHasLoadedAd() {

    }

    @Override
    public void setRealTimePull(boolean inRealTimePull) {

    }

    @Override
    public void setRealTimePullReason(String reason) {

    }

    @Override
    public void setRequestPath(int path) {

    }

    @Override
    public void setShowTimeMillis(long showTimeMillis) {

    }

    @Override
    public void setValidArea(boolean isValidArea) {

    }

    @Override
    public boolean showAd(ViewGroup container) {
        // Logs before the null check, so a call with no best ad still appears in the log.
        log("showSplash: " + container + ", " + bestParallelAd);
        try {
            if (bestParallelAd != null) {
                // The show statistic and the BI event (when the best bean is known) are both sent
                // before bestParallelAd.showAd runs. They are recorded even if showing then fails inside the try.
                AdStatisticUtil.INSTANCE.uploadSplashShow(bestParallelAd.context.getApplicationContext());
                if (mBestParallelAdBean != null) {
                    BiReporter.getInstance()
                            .putString("99_ad_position_new", AdControlManager.instance.getPositionName(adPosition))
                            .putString("99_ad_type_new", AdControlManager.instance.getAdTypeName(getAdTypeValue()))
                            .putString("99_entry_name", mEntryName)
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
                }
                bestParallelAd.showAd(container);
                // Returns true unless the best bean's platform is AvdsFactory.MIMO. With no bean
                // the result is true, and with a MIMO bean it is false even though showAd was
                // already called. Any other platform gives true.
                return mBestParallelAdBean == null || mBestParallelAdBean.getAdPlat() != AvdsFactory.MIMO;
            }
        } catch (Exception e) {
            // Any exception from reporting or showing is caught here, and the method falls through
            // to false.
            e.printStackTrace();
        }
        // Reached when bestParallelAd is null or an exception was caught.
        return false;
    }

    @Override
    public boolean showAd2(Activity activity) {
        // This variant never shows through an Activity.
        return false;
    }

    @Override
    public void updateContext(Activity activity) {
        log("updateContext: " + activity + ", " + bestParallelAd);
        if (bestParallelAd != null) {
            // Does nothing when no best ad has been chosen yet.
            bestParallelAd.setContext(activity);
        }
    }
}
