/*
 * Splash-ad version of the parallel ad strategy: it supplies the splash section of the parallel
 * config, requests each candidate SplashAvd with per-platform shake settings, and shows the chosen
 * best ad. getParallelBean reads the config and also builds the shake map that applyAvd later
 * looks up by ad platform, so it has to run before ads are applied. Each requested ad carries its
 * ParallelAdBean under "ad_info_key", and getValueFromInfoMap reads it back from there. Dismiss
 * and handle events from an ad go on to the strategy's callback, and statistics are passed to
 * SplashManager.
 */
package com.galtenor.kxqp.splash;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.galtenor.kxqp.avds.AdParallelStrategy;
import com.galtenor.kxqp.avds.AvdParallelCallBack;
import com.galtenor.kxqp.avds.AvdSplashCallBackImp;
import com.galtenor.kxqp.avds.SplashAvd;
import com.galtenor.kxqp.avds.config.AdConfig;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.splash.bean.ParallelStrategyBean;
import com.galtenor.kxqp.util.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 开屏并行策略
 */
public class SplashAdParallelStrategy extends AdParallelStrategy<SplashAvd> {

    public static final String TAG = "SplashAdParallel";

    /**
     * Maps a ShakeBean's con value to the bean, and is looked up with a ParallelAdBean's ad
     * platform; it is null when the config is missing.
     */
    private Map<Integer, ParallelStrategyBean.ShakeBean> mShakeBeanMap;

    /**
     * 初始化
     *
     * @param context
     */
    @Override
    protected ParallelStrategyBean.ParallelBean getParallelBean(Context context) {
        ParallelStrategyBean sParallelStrategyBean = AdConfig.getsParallelStrategyBean(context);
        // Built before the null check, but it is also null when the config is missing, so applyAvd
        // then adds no shake extras.
        mShakeBeanMap = getShakeBeanMap(context);
        if (sParallelStrategyBean == null) {
            Log.e(TAG, "init: " + "error");
            return null;
        }
        return sParallelStrategyBean.getSplash();
    }

    @Override
    public void updateContext(Activity context) {
        Log.d(TAG, "updateContext: " + context +", " + bestParallelAd);
        // Only the chosen best ad gets the new activity; if none has been picked yet, nothing
        // happens.
        if(bestParallelAd != null) {
            bestParallelAd.setContext(context);
        }
    }

    /**
     * 展示广告
     */
    @Override
    public boolean showAd(ViewGroup container) {
        LogUtil.d(TAG, "showSplash: " + container + ", " + bestParallelAd);
        // Returns true when the best ad was shown and its platform is not 50, or when there is no
        // best bean to check. Returns false after showing a platform 50 ad, when there is no best
        // ad, or when showing it threw.
        boolean isJump = true;
        try {
            if (bestParallelAd != null) {
                bestParallelAd.showAd(container);
                if(mBestParallelBean != null) {
                    // 平台 50 的广告展示后不跳转
                    isJump = mBestParallelBean.getAdPlat() != 50;
                }
                return isJump;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected Object getValueFromInfoMap(SplashAvd ad) {
        return ad.getValueFromInfoMap("ad_info_key");
    }

    @Override
    protected void applyAvd(Context context, AvdParallelCallBack callBack, final ViewGroup rootView, Map<String, Object> adExtras, SplashAvd splashAvd, ParallelAdBean parallelAdBean) {
        // Adds "hot" and "shake_range" to the caller's adExtras map in place, only for platforms
        // that have a shake entry; other platforms get adExtras unchanged.
        if (mShakeBeanMap != null) {
            if (mShakeBeanMap.containsKey(parallelAdBean.getAdPlat())) {
                ParallelStrategyBean.ShakeBean shakeBean = mShakeBeanMap.get(parallelAdBean.getAdPlat());
                adExtras.put("hot", shakeBean.getHot());
                adExtras.put("shake_range", shakeBean.getSk());
            }
        }
        // Stored before the request, so later statistics can find which config bean this ad came
        // from through getValueFromInfoMap.
        splashAvd.putInfoMap("ad_info_key", parallelAdBean);
        splashAvd.applySplashAd(context, new AvdSplashCallBackImp() {
            @Override
            public void onAdDismissed() {
                // With a null callBack, dismiss and handle events from this ad are dropped.
                if (callBack != null) {
                    callBack.onAdDismissed();
                }
            }

            @Override
            public void onAdHandle(int handle, Map<String, Object> map) {
                if (callBack != null) {
                    callBack.onAdHandle(handle, map);
                }
            }
        }, rootView, adExtras);
    }

    /**
     * 上报广告事件统计
     *
     * @param action
     * @param infoMap
     */
    @Override
    public void handleParallelAdStatistic(Context context, int action, Map<String, Object> infoMap, int adType, boolean buildImmediate) {
        // Passes the event straight to SplashManager, which reads adPlat and adId from infoMap.
        SplashManager.getInstance().handleSplashStatistic(context, action, infoMap, adType, buildImmediate);
    }



    /**
     * 获取摇一摇参数
     */
    private Map<Integer, ParallelStrategyBean.ShakeBean> getShakeBeanMap(Context context) {
        ParallelStrategyBean sParallelStrategyBean = AdConfig.getsParallelStrategyBean(context);
        if (sParallelStrategyBean == null) {
            Log.e(TAG, "init: error");
            return null;
        }
        // When two shake entries share the same con value, the later one replaces the earlier one.
        // A null list gives an empty map, not null.
        Map<Integer, ParallelStrategyBean.ShakeBean> shakeBeanMap = new HashMap<>();
        List<ParallelStrategyBean.ShakeBean> shakeBeanList = sParallelStrategyBean.getShake();
        if (shakeBeanList != null) {
            for (ParallelStrategyBean.ShakeBean shakeBean : shakeBeanList) {
                shakeBeanMap.put(shakeBean.getCon(), shakeBean);
            }
        }
        return shakeBeanMap;
    }

    @Override
    protected void destroyAd(SplashAvd ad) {
        Log.d(TAG, "destroyAd: " + ad);
        // A null ad is skipped, so destroying a slot that was never filled does nothing.
        if (ad != null) {
            ad.destory();
        }
    }

    @Override
    protected int getAdType() {
        return 4;
    }

    @Override
    public String getAdTypeName() {
        return "<开屏>";
    }
}
