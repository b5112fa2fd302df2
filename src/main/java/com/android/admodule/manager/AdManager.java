/*
 * Creates and caches ad platform factory objects keyed by an integer platform id. Each factory
 * class is loaded by reflection, and when it is not already on the class path it comes from a
 * dynamically loaded jar. initAdFactory is the entry point: on a cache miss it resolves an app id
 * through getAppIdWithPlatId, builds the factory with getAvdsFactory and stores only non-null
 * results in the static map that getAdFactory reads. The singleton instance itself only carries
 * two splash fail indices that callers set and read back.
 */
package com.android.admodule.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import ad.version.DynamicJarUtils;
import com.galtenor.kxqp.avds.AvdsFactory;
import com.galtenor.kxqp.avds.config.AdConfig;
import com.galtenor.kxqp.info.DataInfo;
import com.galtenor.kxqp.util.LogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @Description: 广告管理类
 */
public class AdManager {
    private static final String TAG = "AdManager";
    /**
     * Double-checked locking in getInstance depends on this field being volatile, so another
     * thread never sees a partly constructed instance.
     */
    private volatile static AdManager sInstance;
    /**
     * Both indices start at -1 before any setter runs; this class only stores them and never reads
     * them itself.
     */
    private volatile int lastAdPlatFailIndex = -1;
    private volatile int lastAdPlatFailFirstIndex = -1;

    private AdManager() {

    }

    /**
     * 获取的类Map
     */
    private static ConcurrentHashMap<Integer, AvdsFactory> avdsFactoryMap = new ConcurrentHashMap<>();


    /**
     * The first null check skips locking once created; the second, inside the lock, stops two
     * racing threads from each constructing an instance.
     */
    public static AdManager getInstance() {
        if (sInstance == null) {
            synchronized (AdManager.class) {
                if (sInstance == null) {
                    sInstance = new AdManager();
                }
            }
        }

        return sInstance;
    }

    /**
     * 获取上一次开屏广告失败的广告下标
     */
    public int getLastAdPlatFailIndex() {
        return lastAdPlatFailIndex;
    }

    /**
     * 获取当前广告起始的下标
     */
    public int getLastAdPlatFailFirstIndex() {
        return lastAdPlatFailFirstIndex;
    }

    public void setLastAdPlatFailIndex(int lastAdPlatFailIndex) {
        this.lastAdPlatFailIndex = lastAdPlatFailIndex;
    }

    public void setLastAdPlatFailFirstIndex(int lastAdPlatFailFirstIndex) {
        this.lastAdPlatFailFirstIndex = lastAdPlatFailFirstIndex;
    }

    /**
     * 通过反射加载插件对象
     */
    public static AvdsFactory getAvdsFactory(Context context, int adPlatId, String appId, boolean needLoadJar) {
        LogUtil.d(TAG, "getAvdsFactory: " + adPlatId + ", " + appId + ", " + needLoadJar);

        // Stays null for ids no case matches, which makes the method return null at the isEmpty
        // check below.
        String classPath = null;
        switch (adPlatId) {
            case AvdsFactory.GDTNEW:
                classPath = "com.galtenor.kxqp.avds.guangdiantongnew.GdtnewFactory";
                break;
            case AvdsFactory.BD:
                classPath = "com.galtenor.kxqp.avds.baidu.BdFactory";
                break;
            case AvdsFactory.JRTT_NEW:
                classPath = "com.galtenor.kxqp.avds.jrttnew.JrttNewFactory";
                break;
            case AvdsFactory.LY_FIRST:
            case AvdsFactory.LY_COMMON:
                classPath = "com.galtenor.kxqp.gs.lygames.LyAdFactory";
                break;
            case AvdsFactory.JINGDONG_RENDER:
                classPath = "com.galtenor.kxqp.jingdong.JDRenderFactory";
                break;
            case AvdsFactory.JRTT_NEW_RENDER:
                classPath = "com.galtenor.kxqp.avds.jrttnew.JrttNewRenderFactory";
                break;
            case AvdsFactory.JINGDONG:
            case AvdsFactory.JD_RENDER_STYLE:
                classPath = "com.galtenor.kxqp.jingdong.JingdongFactory";
                break;
            // These two bare ids share one factory class here and one app id string in
            // getAppIdWithPlatId.
            case 67:
            case 75:
                classPath = "com.galtenor.kxqp.umeng.UMengFactory";
                break;
            case AvdsFactory.MINTEGRAL:
                classPath = "com.galtenor.kxqp.mintegral.MintegralFactory";
                break;
            case AvdsFactory.GDTNEW2:
                classPath = "com.galtenor.kxqp.avds.guangdiantong2_new.GdtnewFactory";
                break;
            // JUHE first builds and caches the GDTNEW factory through initAdFactory; if that
            // returns null, classPath stays null and JUHE gets no factory either.
            case AvdsFactory.JUHE:
                // 聚合平台依赖平台 17 的工厂
                AvdsFactory tempFactory = initAdFactory(context, AvdsFactory.GDTNEW);
                LogUtil.d(TAG, "getAvdsFactory:JUHE avdsFactory = " + tempFactory);
                if (null != tempFactory) {
                    classPath = "com.galtenor.kxqp.avds.juhe.JuheFactory";
                }
                break;
            // Any other id at or above S2S_LIMIT maps to ZmFactory; unmatched ids below it get no
            // class.
            default:
                // 卓梦的
                if (adPlatId >= AvdsFactory.S2S_LIMIT) {
                    LogUtil.d(TAG, "getAvdsFactory: default " + adPlatId);
                    classPath = "com.galtenor.kxqp.avds.zhuomeng.ZmFactory";
                }
                break;
        }

        LogUtil.d(TAG, "getAvdsFactory: className = " + classPath + ", " + adPlatId);
        if (TextUtils.isEmpty(classPath)) {
            return null;
        }

        Class aClass = null;
        // The first lookup uses the current class loader; any failure is only printed, leaving
        // aClass null.
        try {
            aClass = Class.forName(classPath);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
        LogUtil.d(TAG, "getAvdsFactory: aClass = " + aClass);

        //如果类的路径不能够被加载的话，说明需要动态去加载了
        if (needLoadJar) {
            // The jar is loaded only when the class was not found, then the lookup is retried.
            // Assets are added whenever the class resolved, even on the first try.
            String jarName =  AvdsFactory.getJarNameWithPlatId(adPlatId);
            if (aClass == null) {
                DynamicJarUtils.loadDynamicJar(context, jarName);
                try {
                    aClass = Class.forName(classPath);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error error) {
                    error.printStackTrace();
                }
            }

            if (null != aClass) {
                DynamicJarUtils.ensureSdkAssetsAdded(
                        context.getApplicationContext(), jarName, DynamicJarUtils.getJarFile(context, jarName));
            }
        }

        AvdsFactory adFactory = null;

        LogUtil.d(TAG, "getAvdsFactory: classLoader = " + context.getClassLoader());
        try {
            // factoryParent is only logged, but if the base class cannot load, the exception is
            // caught and the method returns null.
            Class factoryParent = Class.forName("com.galtenor.kxqp.avds.AvdsFactory");
            LogUtil.d(TAG, "getAvdsFactory: factoryParent = " + factoryParent);

            // This is a last lookup for when needLoadJar was false or the jar did not help; a
            // missing class throws into the catch blocks below.
            if (aClass == null) {
                aClass = Class.forName(classPath);
            }
            LogUtil.d(TAG, "2getAvdsFactory: aClass = " + aClass);

            if (aClass != null) {
                Method getInstanceMethod = null;
                Object invoke = null;
                // ZmFactory serves many ids, so its getInstance takes the platform id; every other
                // factory's getInstance receives the app id string. A missing method throws
                // NoSuchMethodException into the catches.
                if (TextUtils.equals(classPath, "com.galtenor.kxqp.avds.zhuomeng.ZmFactory")) {
                    getInstanceMethod = aClass.getDeclaredMethod("getInstance", Context.class, int.class);
                    if (getInstanceMethod != null) {
                        invoke = getInstanceMethod.invoke(aClass, context, adPlatId);
                    }
                } else {
                    getInstanceMethod = aClass.getDeclaredMethod("getInstance", Context.class, String.class);
                    if (getInstanceMethod != null) {
                        invoke = getInstanceMethod.invoke(aClass, context, appId);
                    }
                }
                LogUtil.d(TAG, "getAvdsFactory: getInstanceMethod = " + getInstanceMethod);
                LogUtil.d(TAG, "getAvdsFactory: invoke = " + invoke);
                if (invoke != null) {
                    // JUHE also requires AdRequest.getSdkVersion to be all digits and at least
                    // 2800020. For example, "2800019" or "abc" returns null, and a digit string
                    // too long for an int throws in parseInt and is caught. Both outcomes skip
                    // caching, so initAdFactory retries on the next call.
                    if (adPlatId == AvdsFactory.JUHE) {
                        Class clazz = Class.forName("com.common.util.sdk.client.AdRequest");
                        if (clazz == null) {
                            Log.e("AdManager", "getFactoryByType: AdRequest is null");
                        } else {
                            Method method = clazz.getDeclaredMethod("getSdkVersion");
                            String sdkVersion = (String) method.invoke(clazz);
                            if (TextUtils.isEmpty(sdkVersion) || !TextUtils.isDigitsOnly(sdkVersion)
                                    || Integer.parseInt(sdkVersion) < 2800020) {
                                LogUtil.d(TAG, "getAvdsFactory: sdkVersion=" + sdkVersion);
                                return null;
                            }
                        }
                    }
                    adFactory = (AvdsFactory) invoke;
                }

            }

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }

        // A -1 id is rejected here even if an instance was obtained.
        if (null == adFactory || adPlatId == -1) {
            LogUtil.d(TAG, "getAvdsFactory: finish adFactory = " + adFactory + ", useAdPlat = " + adPlatId);
            return null;
        }

        //设置广告
        adFactory.setAdPlatId(adPlatId);
        // The id and application are set before initSdk, which runs with the context passed in;
        // initAdFactory passes the application context.
        adFactory.setApplication(DataInfo.getApplicationContext());
        adFactory.initSdk(context);
        boolean status = DataInfo.isPersonalizedStatus();
        Log.d(TAG, "getAvdsFactory: isPersonalizedStatus = " + status);
        boolean result = adFactory.setPersonalStatus(status);
        // The factory is kept if setPersonalStatus reports success or personalisation is on. With
        // both false it returns null after initSdk has already run, and the factory is not cached.
        if (result || status) {
            return adFactory;
        }

        return null;
    }

    /**
     * 获取广告工厂
     */
    public static AvdsFactory getAdFactory(int adPlatId) {
        // Returns only what initAdFactory has cached, so it is null for ids never built or whose
        // build failed.
        AvdsFactory adFactory = null;
        Set<Integer> keys = avdsFactoryMap.keySet();
        if (keys.contains(adPlatId)) {
            adFactory = avdsFactoryMap.get(adPlatId);
        }

        LogUtil.d(TAG, "getAdFactory: " + adPlatId + ", " + adFactory);
        return adFactory;
    }

    /**
     * 初始化广告工厂
     */
    public static AvdsFactory initAdFactory(Context context, int adPlatId) {
        LogUtil.d(TAG, "1 initAdFactory: ");
        // -1 is treated as "no platform" and returns before any lookup or reflection.
        if (adPlatId == -1) {
            return null;
        }

        AvdsFactory adFactory = null;

        // On a miss, the factory is built with the application context and needLoadJar true. Null
        // results are not stored, so a later call for the same id tries the full build again.
        boolean contains = avdsFactoryMap.containsKey(adPlatId);
        LogUtil.d(TAG, "initAdFactory: contains = " + contains + ", " + adPlatId);
        if (!contains) {
            LogUtil.d(TAG, "start initAdFactory: " + adPlatId);
            //通过反射加载插件对象
            String appId = getAppIdWithPlatId(context, adPlatId);
            adFactory = getAvdsFactory(
                    context.getApplicationContext(), adPlatId, appId, true);

            if (null != adFactory) {
                avdsFactoryMap.put(adPlatId, adFactory);
            }
            LogUtil.d(TAG, "end initAdFactory: " + adPlatId + ", " + adFactory);
        } else {
            adFactory = getAdFactory(adPlatId);
        }

        LogUtil.d(TAG, "2 initAdFactory: ");
        return adFactory;
    }

    /**
     * 平台对应的 appId
     */
    public static String getAppIdWithPlatId(Context context, int adPlatId) {
        // The server-side value from AdConfig wins; the fallbacks below apply only when it is
        // empty. Ids not listed keep that empty value, which getAvdsFactory passes on to
        // getInstance.
        String useAppId = AdConfig.getAppId(context, adPlatId);
        if (TextUtils.isEmpty(useAppId)) {
            Log.d(TAG, "getAppIdWithPlatId: no server appId config " + adPlatId);
            switch (adPlatId) {
                case AvdsFactory.BD:
                    useAppId = "YOUR_BD_APP_ID";
                    break;
                case AvdsFactory.GDTNEW:
                    useAppId = "YOUR_GDT_APP_ID";
                    break;
                case AvdsFactory.JRTT_NEW:
                case AvdsFactory.JRTT_NEW_RENDER:
                    useAppId = "YOUR_JRTT_APP_ID";
                    break;
                case AvdsFactory.GDTNEW2:
                    useAppId = "YOUR_GDT_APP_ID";
                    break;
                case 67:
                case 75:
                    useAppId = "YOUR_UMENG_APP_KEY,YOUR_UMENG_APP_SECRET";
                    break;
                case AvdsFactory.JINGDONG:
                case AvdsFactory.JINGDONG_RENDER:
                case AvdsFactory.JD_RENDER_STYLE:
                    useAppId = "YOUR_JD_APP_ID";
                    // A single package name swaps in a different JD id, and only when no server
                    // value exists.
                    if (TextUtils.equals(context.getPackageName(), "com.mibelor.splay")) {
                        useAppId = "YOUR_JD_SPLAY_APP_ID";
                    }
                    break;
            }
        }
        LogUtil.d(TAG, "getAppIdWithPlatId: " + adPlatId + ", " + useAppId);

        return useAppId;
    }
}
