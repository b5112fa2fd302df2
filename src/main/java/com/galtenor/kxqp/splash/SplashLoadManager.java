/*
 * Lazily created singleton that runs one SplashAdParallelStrategy at a time, remembers the best
 * splash ad it picks and shows it. loadSplash replaces any running strategy, and the best ad
 * reaches the caller through CallBack. showAd and setCallBackForAdAction act on the current
 * strategy and do nothing when there is none. destroy clears all of this, including the singleton
 * itself.
 */
package com.galtenor.kxqp.splash;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.galtenor.kxqp.avds.CallBackForAdAction;
import com.galtenor.kxqp.avds.SplashAvd;
import com.galtenor.kxqp.splash.bean.ParallelStrategyBean;

/**
 * 加载开屏广告类
 */
public class SplashLoadManager {

    private static final String TAG = "SplashLoadManager";
    /**
     * Set only by the completion callback of the current strategy, and cleared on reload and on
     * destroy.
     */
    private SplashAvd bestParellelAd;
    private SplashAdParallelStrategy splashAdParallelStrategy;
    public SplashAvd getBestParellelAd() {
        return bestParellelAd;
    }
    private static SplashLoadManager sSplashLoadManager;

    private SplashLoadManager() {
    }

    /**
     * Created on first call; destroy sets the field back to null, so the next call builds a new
     * manager.
     */
    public static SplashLoadManager getInstance() {
        if (null == sSplashLoadManager) {
            sSplashLoadManager = new SplashLoadManager();
        }
        return sSplashLoadManager;
    }


    public boolean checkHasBestSplashAd() {
        Log.d(TAG, "checkHasBestSplashAd: " + bestParellelAd);
        return bestParellelAd != null;
    }

    /**
     * 调用广告预算
     */
    public void loadSplash(Context context, int helpMeCallBack, CallBack callBack) {
        if (context != null && callBack != null) {
            // The previous strategy is destroyed and its best ad forgotten before a new load
            // starts.
            if (splashAdParallelStrategy != null) {
                splashAdParallelStrategy.destroy();
                bestParellelAd = null;
            }
            splashAdParallelStrategy = new SplashAdParallelStrategy();
            // Kept as a local so the completion callback can tell whether a newer load has
            // replaced it. A late callback from an older strategy, if it fires, still reaches
            // callBack but does not overwrite bestParellelAd.
            final SplashAdParallelStrategy strategy = splashAdParallelStrategy;
            ParallelStrategyBean.ParallelBean parallelBean = splashAdParallelStrategy.getParallelBean(context);
            // With no parallel config, nothing is loaded and callBack is never called.
            if(parallelBean != null) {
                boolean initSuccess = splashAdParallelStrategy.init(context, helpMeCallBack, () -> {
                    SplashAvd ad = strategy.getBestParellelAd();
                    if (strategy == splashAdParallelStrategy) {
                        bestParellelAd = ad;
                    }
                    Log.d(TAG, "loadSplash: bestParellelAd = " + ad);
                    callBack.call(ad);
                });
                Log.d(TAG, "loadSplash: init = " + initSuccess);
                if (initSuccess) {
                    splashAdParallelStrategy.loadMultiAd(context, null);
                } else {
                    // A failed init reports null to the caller right away, instead of waiting for
                    // a load.
                    callBack.call(null);
                }
            }
        } else {
            // A null context or callBack is only logged; the current strategy is left as it is.
            Log.e(TAG, "loadSplash: error");
        }
    }

    public boolean showAd(Activity context, ViewGroup container) {
        Log.d(TAG, "showAd: " + context + ", " + container);
        if(splashAdParallelStrategy != null) {
            // The activity is handed to the best ad before showing, because the strategy only
            // updates the best ad's context.
            splashAdParallelStrategy.updateContext(context);
            return splashAdParallelStrategy.showAd(container);
        }
        return false;
    }

    public void setCallBackForAdAction(CallBackForAdAction callBackForAdAction) {
        Log.d(TAG, "CallBackForAdAction: " + splashAdParallelStrategy + ", " + callBackForAdAction);
        if(splashAdParallelStrategy != null) {
            splashAdParallelStrategy.setCallBackForAdAction(callBackForAdAction);
        }
    }

    public void destroy() {
        if(splashAdParallelStrategy != null) {
            splashAdParallelStrategy.destroy();
            splashAdParallelStrategy = null;
        }
        bestParellelAd = null;
        sSplashLoadManager = null;
    }

    public interface CallBack {
        void call(SplashAvd bestParellelAd);
    }

}
