/*
 * Singleton factory for this ad platform. It stores the app id and the version 35, initializes the
 * SDK through GdtManager, and creates a new interstitial or splash ad object for each request by
 * type.
 */
package com.galtenor.kxqp.avds.guangdiantong2_new;

import android.content.Context;
import android.util.Log;

import com.galtenor.kxqp.avds.AvdsFactory;
import com.galtenor.kxqp.avds.GdtManager;

import java.util.Map;

public class GdtnewFactory extends AvdsFactory {

    private static final String TAG = "GdtnewFactory";
    private static GdtnewFactory factory;

    private GdtnewFactory(Context context, String appId) {
        super(context);
        //广点通初始化方式，App ID
        setAppId(appId);
        setVersion(String.valueOf(35));
    }

    /**
     * Double-checked creation. Only the first call's context and appID are used; later calls
     * return the existing instance even if they pass a different id.
     */
    public static GdtnewFactory getInstance(Context context, String appID) {
        if (factory == null) {
            synchronized (GdtnewFactory.class) {
                if (factory == null) {
                    factory = new GdtnewFactory(context, appID);
                }
            }
        }
        return factory;
    }

    @Override
    public void destory() {
        super.destory();
    }

    @Override
    public boolean setPersonalStatus(boolean turnOn) {
        super.setPersonalStatus(turnOn);
        GdtManager.setPersonalStatus(turnOn);
        return true;
    }

    @Override
    public <T> T getAD(int type) {
        Log.i(TAG, "getAD  type>>>" + type);
        return getAD(type, null);
    }

    @Override
    public void initSdk(Context context) {
        Log.i(TAG, "GdtnewFactory: appId = "+getAppId());
        GdtManager.initSdk(context, getAppId());
    }


    @Override
    public String getJarVersion() {
        return String.valueOf(35);
    }



    /**
     * Builds a fresh ad object on every call. The map is only logged, and any type other than
     * interstitial or splash returns null.
     */
    @Override
    public <T> T getAD(int type, Map<String, Object> map) {
        Log.i(TAG, "getAD  type>>>" + type + ", " + map);
        switch (type) {
            case ADTYPE_INTERSTITIAL:
                return (T) new GdtNewRenderInterstitial(this);
            case ADTYPE_SPLASH:{
                return (T) new GdtnewRenderSplash(this);
            }
            default:
                return null;
        }
    }

}
