package com.galtenor.kxqp.avds.old_parallel;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.android.admodule.manager.AdManager;
import com.galtenor.kxqp.avds.AvdParallelCallBack;
import com.galtenor.kxqp.avds.AvdSplashCallBackImp;
import com.galtenor.kxqp.avds.AvdsFactory;
import com.galtenor.kxqp.avds.CallBackForAdAction;
import com.galtenor.kxqp.avds.CallBackForRewarAdAction;
import com.galtenor.kxqp.avds.socket.AdSocketClient;
import com.galtenor.kxqp.info.DataInfo;
import com.galtenor.kxqp.splash.bean.AdStatus;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import log.Logger;

/**
 * 并行广告策略：每组配置的广告同时请求，全部返回（或超时）后选出价格最高的填充广告作为最优广告，
 * 之后由子类展示；最优广告的展示、点击、关闭等回调转给 CallBackForAdAction。
 * Subclasses say how an ad of their type is applied, shown and counted.
 */
public abstract class AdParallelStrategy<T> implements IAdParallelStrategy<T> {

    /** Wait for a platform that names no out_time, and the least wait of a load. */
    private static final int DEFAULT_OUT_TIME = 5000;

    protected String TAG = "AdParallelStrategy";
    protected Context mContext;
    protected int adPosition;
    protected String mTag;
    protected String mTy;
    protected String mEntryName;
    protected T bestParallelAd;
    protected ParallelAdBean mBestParallelBean;
    protected boolean loadAdOver;
    protected boolean hasDestroy;
    protected boolean isRealTimePull;
    protected String realTimePullReason;
    protected CallBackForAdAction callBackForAdAction;

    protected List<List<ParallelAdBean>> adsBeans;
    private AdSocketClient socketClient;
    private Runnable parallelAdResultListener;
    private final Map<T, ParallelAdBean> loadedAds = new IdentityHashMap<>();
    private final List<T> createdAds = new ArrayList<>();
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable timeOut = this::chooseBestAd;
    private long loadStartTime;
    private long bestLoadedTime;
    private int waitingCount;

    public abstract void applyAvd(Context context, AvdParallelCallBack callback, ViewGroup container,
                                  Map<String, Object> adMap, T avd, ParallelAdBean parallelAdBean);

    /** The ad type reported in the statistics (AdControlManager.getAdTypeName). */
    public abstract int getAdTypeValue();

    /** The ad type that the factories build (AvdsFactory.getAD). */
    public abstract int getAdTypeValueForAd();

    public abstract String getAdType2();

    public abstract String getAdTypeName();

    public abstract void handleParallelAdStatistic(Context context, int action, Map<String, Object> adMap,
                                                   int position, boolean isNow);

    public abstract void postAdPrice(Context context, ParallelAdBean parallelAdBean);

    /** The config bean that applyAvd stored with the ad. */
    public abstract Object getValueFromInfoMap(T avd);

    @Override
    public boolean init(Context context, int position, List<List<ParallelAdBean>> adsBeans,
                        AdSocketClient socketClient, Runnable parallelAdResultListener) {
        this.mContext = context;
        this.adPosition = position;
        this.adsBeans = adsBeans;
        this.socketClient = socketClient;
        this.parallelAdResultListener = parallelAdResultListener;
        if (socketClient != null) {
            mTag = socketClient.getAd_tag();
            mTy = socketClient.ty;
            mEntryName = socketClient.getEntry_name();
        }
        log("init: position = " + position + ", groups = " + (adsBeans == null ? 0 : adsBeans.size()));
        return adsBeans != null && !adsBeans.isEmpty();
    }

    @Override
    public void loadMultiAd(Context context, ViewGroup container) {
        List<ParallelAdBean> beans = startLoad();
        waitingCount = beans.size();
        for (ParallelAdBean bean : beans) {
            loadOne(context, container, bean);
        }
    }

    /**
     * Marks every configured ad as waiting and starts the load's timer (the longest out_time, at
     * least DEFAULT_OUT_TIME); returns the ads.
     */
    protected List<ParallelAdBean> startLoad() {
        loadStartTime = System.currentTimeMillis();
        List<ParallelAdBean> beans = new ArrayList<>();
        int outTime = DEFAULT_OUT_TIME;
        for (List<ParallelAdBean> group : adsBeans) {
            for (ParallelAdBean bean : group) {
                bean.setStatus(AdStatus.WAITING);
                beans.add(bean);
                outTime = Math.max(outTime, bean.getOut_time());
            }
        }
        mainHandler.postDelayed(timeOut, outTime);
        return beans;
    }

    protected void loadOne(Context context, ViewGroup container, ParallelAdBean bean) {
        AvdsFactory factory = AdManager.initAdFactory(context, bean.getAdPlat());
        T ad = null;
        if (factory != null) {
            factory.setAd_source(bean.getAdPlat());
            ad = factory.getAD(getAdTypeValueForAd());
        }
        if (ad == null) {
            log("loadOne: no ad of plat " + bean.getAdPlat());
            onAdResult(bean, null, false);
            return;
        }
        createdAds.add(ad);
        Map<String, Object> adMap = new LinkedHashMap<>();
        adMap.put("adId", bean.getAdId());
        adMap.put("adPlat", bean.getAdPlat());
        adMap.put("oaid", DataInfo.getOaid());
        adMap.put("tag", bean.getTag());
        bean.setStatus(AdStatus.LOADING);
        final T avd = ad;
        applyAvd(context, new AvdParallelCallBack() {
            @Override
            public void onAdHandle(int action, Map<String, Object> map) {
                super.onAdHandle(action, map);
                mainHandler.post(() -> handleAdAction(bean, avd, action, map));
            }

            @Override
            public void onAdDismissed() {
                onAdDismissed(AvdSplashCallBackImp.DISMISS_TYPE_DEFAULT);
            }

            @Override
            public void onAdDismissed(int type) {
                mainHandler.post(() -> {
                    if (avd == bestParallelAd && callBackForAdAction != null) {
                        callBackForAdAction.onAdDismiss(type);
                    }
                });
            }

            @Override
            public void onAdDismissed(boolean isRewardValid, int adPlat, String adId) {
                mainHandler.post(() -> {
                    if (avd == bestParallelAd && callBackForAdAction instanceof CallBackForRewarAdAction) {
                        ((CallBackForRewarAdAction) callBackForAdAction).onAdDismiss(isRewardValid, adPlat, adId);
                    }
                });
            }
        }, container, adMap, ad, bean);
    }

    private void handleAdAction(ParallelAdBean bean, T avd, int action, Map<String, Object> map) {
        if (hasDestroy) {
            return;
        }
        if (map == null) {
            map = new LinkedHashMap<>();
        }
        map.put("price_param", bean.getPrice());
        map.put("tag", bean.getTag());
        map.put("ty", mTy);
        handleParallelAdStatistic(mContext, action, map, adPosition, bean.getIs_now());
        switch (action) {
            case AvdSplashCallBackImp.ACTION_REQUEST_AD_SUCCESS:
                Object price = map.get("price");
                if (bean.getPrice() <= 0 && price instanceof Integer) {
                    bean.setPrice((Integer) price);
                }
                onAdResult(bean, avd, true);
                break;
            case AvdSplashCallBackImp.ACTION_REQUEST_AD_FAILD:
            case AvdSplashCallBackImp.ACTION_REQUEST_AD_OUT_TIME:
                onAdResult(bean, avd, false);
                break;
            default:
                if (avd == bestParallelAd && callBackForAdAction != null) {
                    callBackForAdAction.onHandle(action, map);
                }
                break;
        }
    }

    private void onAdResult(ParallelAdBean bean, T avd, boolean success) {
        if (loadAdOver || bean.getStatus() == AdStatus.LOAD_SUCCESS || bean.getStatus() == AdStatus.LOAD_FAILED) {
            return;
        }
        bean.setStatus(success ? AdStatus.LOAD_SUCCESS : AdStatus.LOAD_FAILED);
        if (success) {
            loadedAds.put(avd, bean);
        }
        log("onAdResult: " + bean.getAdPlat() + "/" + bean.getAdId() + " = " + success);
        onAdDone(bean);
    }

    /** One ad has loaded or failed; the load ends once every ad has. */
    protected void onAdDone(ParallelAdBean bean) {
        waitingCount--;
        if (waitingCount <= 0) {
            chooseBestAd();
        }
    }

    /**
     * Picks the loaded ad whose bean ranks highest (ParallelAdBean.compareTo: price, then fill
     * rate) and tells the listener, once per load.
     */
    protected void chooseBestAd() {
        if (loadAdOver || hasDestroy) {
            return;
        }
        loadAdOver = true;
        mainHandler.removeCallbacks(timeOut);
        List<ParallelAdBean> loaded = new ArrayList<>(loadedAds.values());
        if (!loaded.isEmpty()) {
            Collections.sort(loaded);
            ParallelAdBean best = loaded.get(0);
            for (Map.Entry<T, ParallelAdBean> entry : loadedAds.entrySet()) {
                if (entry.getValue() == best) {
                    bestParallelAd = entry.getKey();
                } else {
                    destroyAd(entry.getKey());
                }
            }
            mBestParallelBean = best;
            bestLoadedTime = System.currentTimeMillis();
            postAdPrice(mContext, best);
            onBestAdChosen();
        }
        log("chooseBestAd: " + mBestParallelBean);
        if (parallelAdResultListener != null) {
            parallelAdResultListener.run();
        }
    }

    /** Called once the best ad of the load is known. */
    protected void onBestAdChosen() {
    }

    protected ParallelAdBean getBeanOf(T avd) {
        return loadedAds.get(avd);
    }

    @Override
    public T getBestParellelAd() {
        return bestParallelAd;
    }

    @Override
    public ParallelAdBean getBestParellelAdBean() {
        return bestParallelAd == null ? null : (ParallelAdBean) getValueFromInfoMap(bestParallelAd);
    }

    @Override
    public long getAdDiffLoadTime() {
        return bestLoadedTime == 0 ? 0 : bestLoadedTime - loadStartTime;
    }

    @Override
    public long getAdDiffSuccessTime() {
        return bestLoadedTime == 0 ? 0 : System.currentTimeMillis() - bestLoadedTime;
    }

    @Override
    public void destroySelf() {
        hasDestroy = true;
        mainHandler.removeCallbacksAndMessages(null);
        for (T ad : createdAds) {
            destroyAd(ad);
        }
        createdAds.clear();
        loadedAds.clear();
        callBackForAdAction = null;
        parallelAdResultListener = null;
    }

    @Override
    public void updateContext(Activity activity) {
        mContext = activity;
    }

    @Override
    public void setCallBackForAdActionI(CallBackForAdAction callBackForAdAction) {
        this.callBackForAdAction = callBackForAdAction;
    }

    @Override
    public void setRealTimePull(boolean isRealTimePull) {
        this.isRealTimePull = isRealTimePull;
    }

    @Override
    public void setRealTimePullReason(String reason) {
        this.realTimePullReason = reason;
    }

    protected void log(String msg) {
        Logger.d(TAG + "-" + getAdTypeName() + "-" + mTag, msg);
    }
}
