/*
 * Creates this platform's ad objects. Instances are either one process-wide singleton or one per
 * integer index, and each stores its app id and a fixed version. getAD picks a class from the
 * platform id reported by getAdPlatId and the requested type. GDTNEW supports splash, parallel
 * reward, interstitial and native ads; GDT_NEW_SHAKE and platform id 123 support splash,
 * interstitial and native; any other combination yields null. initSdk and setPersonalStatus
 * forward to GdtManager, with initSdk passing the stored app id.
 */
package com.galtenor.kxqp.avds.guangdiantongnew;

import android.content.Context;

import com.galtenor.kxqp.avds.AvdsFactory;
import com.galtenor.kxqp.avds.GdtManager;
import com.galtenor.kxqp.avds.guangdiantongnew.shake.GdtNewShakeInterstitial;
import com.galtenor.kxqp.avds.guangdiantongnew.shake.GdtNewShakeNative2;
import com.galtenor.kxqp.avds.guangdiantongnew.shake.GdtNewShakeSplash;

import java.util.HashMap;
import java.util.Map;

public class GdtnewFactory extends AvdsFactory {

    private static final String TAG = "GdtnewFactory";
    /**
     * Held by the two-argument getInstance and kept apart from the per-index map.
     */
    private static GdtnewFactory factory;
    private static final Map<Integer, GdtnewFactory> adsFactoryMap = new HashMap<>();

    private GdtnewFactory(Context context, String appId) {
        super(context);
        setAppId(appId);
        setVersion(String.valueOf(35));

    }

    /**
     * After the first call, later calls return the same instance and ignore their context and
     * appId.
     */
    public static GdtnewFactory getInstance(Context context, String appId) {
        if(factory == null){
            synchronized (GdtnewFactory.class){
                if(factory == null){
                    factory = new GdtnewFactory(context,appId);
                }
            }
        }
        return factory;
    }

    /**
     * The first call for an index fixes that factory's appId. For example, index 0 with "A" and
     * then index 0 with "B" both return the factory holding "A".
     */
    public static GdtnewFactory getInstance(Context context,int index, String appId) {
        if(adsFactoryMap.get(index) == null){
            synchronized (GdtnewFactory.class){
                if(adsFactoryMap.get(index) == null){
                    adsFactoryMap.put(index,new GdtnewFactory(context,appId));
                }
            }
        }
        return adsFactoryMap.get(index);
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
    public String getJarVersion() {
        // Must match the version set in the constructor.
        return String.valueOf(35);
    }

    @Override
    public void initSdk(Context context) {
        GdtManager.initSdk(context,getAppId());
    }

    @Override
    public <T> T getAD(int type) {
        // Passes null params; the two-argument overload does not read params in the code here.
        return getAD(type, null);
    }

    @Override
    public <T> T getAD(int type, Map<String, Object> params) {
        int adPlatId = getAdPlatId();
        // type: 1 native, 2 interstitial, 4 splash, 9 reward
        if(adPlatId == GDTNEW){
            // Parallel reward exists only for this platform; the shake platforms return null for a
            // reward request.
            switch (type){
                case ADTYPE_SPLASH: {
                    return (T) new GdtnewSplashAvd(this);
                }
                case ADTYPE_REWARD_PARALLEL:
                    return (T) new GdtNewRewardParallelAvd(this);
                case ADTYPE_INTERSTITIAL: {
                    return (T) new GdtNewInterstitialAvd(this);
                }
                case ADTYPE_NATIVE: {
                    return (T) new GdtNewNativeAvd(this);
                }
            }
        }else if(adPlatId == GDT_NEW_SHAKE || adPlatId == 123){
            switch (type){
                case ADTYPE_SPLASH: {
                    return (T) new GdtNewShakeSplash(this);
                }
                case ADTYPE_INTERSTITIAL: {
                    return (T) new GdtNewShakeInterstitial(this);
                }
                case ADTYPE_NATIVE: {
                    return (T) new GdtNewShakeNative2(this);
                }
            }
        }
        // Unsupported platform and type combinations return null. The unchecked (T) cast means a
        // caller expecting the wrong class fails with ClassCastException where the result is
        // assigned.
        return null;
    }

}
