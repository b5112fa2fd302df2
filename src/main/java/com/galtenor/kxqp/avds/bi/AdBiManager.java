/*
 * Process-wide relay for ad BI events. A single lazily created instance forwards each onAdAction,
 * with a log line, to the most recently set AdBiCallback.
 */
package com.galtenor.kxqp.avds.bi;

import ad.version.LogUtil;

public class AdBiManager implements AdBiCallback {
    private static final String TAG = "AdBiManager";

    private AdBiCallback adBiCallback;

    private AdBiManager() {

    }

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile AdBiManager sInstance;

    public static AdBiManager getInstance() {
        if (sInstance == null) {
            synchronized (AdBiManager.class) {
                if (sInstance == null) {
                    sInstance = new AdBiManager();
                }
            }
        }
        return sInstance;
    }

    @Override
    public void onAdAction(AdBiInfo adBiInfo) {
        // Events that arrive while no callback is set are dropped, not queued.
        if (adBiCallback != null) {
            LogUtil.log(TAG, "callback onAdAction AdBiInfo: " + adBiInfo);
            adBiCallback.onAdAction(adBiInfo);
        }
    }

    public void setAdBiCallback(AdBiCallback adBiCallback) {
        this.adBiCallback = adBiCallback;
    }

}
