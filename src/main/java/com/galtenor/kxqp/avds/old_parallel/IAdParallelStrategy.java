/*
 * Defines the contract a parallel ad strategy fulfils for an ad type T. init starts loading groups
 * of ParallelAdBean lists, and loadMultiAd loads the concurrent ads. getBestParellelAd and
 * getBestParellelAdBean expose the winner, showAd or showAd2 displays it, and destroyAd and
 * destroySelf release what was used. The constants give map keys and request-path codes that
 * implementations and callers share.
 */
package com.galtenor.kxqp.avds.old_parallel;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.galtenor.kxqp.avds.CallBackForAdAction;
import com.galtenor.kxqp.avds.socket.AdSocketClient;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;

import java.util.List;

/**
 * 广告处理策略
 * 不同的广告有其特定的处理方式，但是所有的广告一定都要实现的方式在此处给出
 */
public interface IAdParallelStrategy<T> {

    /**
     * Map keys for the winning price and the bidding price; code that writes or reads these prices
     * must use the same strings.
     */
    String KEY_WIN_PRICE = "win_price";
    String KEY_BIDDING_PRICE = "bidding_price";
    /**
     * Page numbering starts at 1.
     */
    int PAGE_ONE = 1;

    //任务执行的地方，1-第一次执行，2-在HomeActivity中执行 3-onResume里执行
    int PATH_CREATE = 1;
    /**
     * Values 1 to 3 are the request paths defined for setRequestPath; both interstitial strategies
     * accept the value and ignore it.
     */
    int PATH_HOME = 2;
    int PATH_RESUME = 3;

    /**
     * 开始广告的加载
     */
    boolean init(Context context, int containFrameLayoutId, List<List<ParallelAdBean>> adsBeans, AdSocketClient socketClient, Runnable parallelAdResultListener);

    /**
     * @return 获取从发起广告请求到展示广告的时间差
     */
    long getShowTimeMillis();

    /**
     * @param timeMillis 设置从发起广告请求到展示广告的时间差
     */
    void setShowTimeMillis(long timeMillis);

    /**
     * 展示广告，对于不同的广告请在子类实现具体的展示逻辑
     */
    boolean showAd(ViewGroup container);

    /**
     * 展示广告，对于不同的广告请在子类实现具体的展示逻辑
     */
    boolean showAd2(Activity context);

    /**
     * 广告是否加载结束
     */
    boolean isLoadAdOver();

    /**
     * @return 广告活动对象是否已经销毁
     */
    boolean hasDestory();

    /**
     * @param validArea 本次广告请求是否真实有效 true-有效  false-无效，不能给用户展示
     */
    void setValidArea(boolean validArea);

    /**
     * 重置在校验区域的逻辑
     */
    void resetHasLoadedAd();

    /**
     * 加载并发广告
     */
    void loadMultiAd(Context context, ViewGroup container);

    /**
     * 渲染广告
     */
    void renderAd(int renderSuccess);

    /**
     * 设置任务执行的地方
     * @param requestPath 1-第一次执行，2-在HomeActivity中执行 3-onResume里执行
     */
    void setRequestPath(int requestPath);

    /**
     * 获取从请求到广告返回成功的差值  单独给每个广告使用
     */
    long getAdDiffLoadTime();

    /**
     * 获取从点击广告到广告返回成功或者失败的差值  单独给每个广告使用
     */
    long getAdDiffSuccessTime();

    /**
     * 销毁本对象使用的数据
     */
    void destroySelf();

    /**
     * 销毁广告
     */
    void destroyAd(T ad);

    /**
     * 更新上下文对象
     * @param activity 传入的上下文对象
     */
    void updateContext(Activity activity);

    /**
     * 设置和侧面交互的回调对象
     */
    void setCallBackForAdActionI(CallBackForAdAction callBackForAdAction);

    /**
     * @return 最优的广告对象，如果没有最优的则返回null，策略具体实现由子类实现
     */
    T getBestParellelAd();

    /**
     * @return 最优广告的bean对象
     */
    ParallelAdBean getBestParellelAdBean();

    /**
     * 设置是否实时拉取
     */
    void setRealTimePull(boolean isRealTimePull);

    /**
     * Companion to setRealTimePull that supplies a text reason; the interstitial strategies accept
     * and discard it.
     */
    void setRealTimePullReason(String reason);
}
