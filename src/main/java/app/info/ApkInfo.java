/*
 * Reads build and channel metadata for the running APK by calling a static getAllInfos(Context)
 * method on a helper class. The class is found by name through the application class loader.
 * loadInfo stores the returned string map in the shared static infoMap, and every channel, version
 * and platform getter reads one key from it, falling back to a default when no map was loaded.
 * Getters that pass forceRefresh true reload the map on every call; the others reuse the first map
 * loaded. The versionCode and versionName come from PackageManager instead, through a per-package
 * PackageInfo cache.
 */
package app.info;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ApkInfo {
    /**
     * Fully qualified name of the class that loadInfo loads reflectively; it must declare a static
     * getAllInfos(Context) returning Map<String, String>. Reassigning it only takes effect on the
     * next load.
     */
    public static String utilClassName = "com.galtenor.kxqp.GameUtilBuild";
    /**
     * Shared by all getters; it stays null until a load succeeds, and a forced reload replaces it
     * wholesale rather than merging keys.
     */
    public static Map<String, String> infoMap;

    /**
     * Keyed by package name and filled only by getPackageInfo3; entries are never removed here, so
     * a cached PackageInfo is reused for the life of the process.
     */
    public static ConcurrentHashMap<String, PackageInfo> sPackageInfoCache = new ConcurrentHashMap<>();

    public static int getMainChannel(Context context) {
        return getApkMainChannel(context, false);
    }

    /**
     * 获取主渠道值，force 为 false 时读取 mainch
     */
    public static int getApkMainChannel(Context context, boolean force) {
        // Without force this returns the "mainch" value, while force reads "apkmainch"; both come
        // from the same infoMap.
        if (!force) {
            return readMainChannel(context);
        }
        loadInfo(context, false);
        Map<String, String> infoMap = ApkInfo.infoMap;
        // The value must be a decimal integer string; a missing key gives null, and
        // Integer.parseInt(null) throws NumberFormatException.
        return Integer.parseInt(infoMap != null ? infoMap.get("apkmainch") : "0");
    }

    public static int getChannelId(Context context) {
        return getMainChannel(context);
    }

    public static int getSubChannelId(Context context) {
        return getSubChannel(context);
    }

    public static int getVersionCode(Context context) {
        return getApkVersionCode(context);
    }

    public static int getSubChannel(Context context) {
        return getApkSubChannel(context, false);
    }

    /**
     * 获取子渠道值，force 为 false 时读取 subch
     */
    public static int getApkSubChannel(Context context, boolean force) {
        if (!force) {
            return readSubChannel(context);
        }
        loadInfo(context, false);
        Map<String, String> infoMap = ApkInfo.infoMap;
        return Integer.parseInt(infoMap != null ? infoMap.get("apksubch") : "0");
    }

    /**
     * 获取版本名
     */
    public static String getVersionName(Context context) {
        loadInfo(context, false);
        Map<String, String> infoMap = ApkInfo.infoMap;
        return infoMap != null ? infoMap.get("vername") : "";
    }

    /**
     * 读取主渠道号
     */
    public static int readMainChannel(Context context) {
        loadInfo(context, false);
        Map<String, String> infoMap = ApkInfo.infoMap;
        return Integer.parseInt(infoMap != null ? infoMap.get("mainch") : "0");
    }

    /**
     * Zero means "not loaded yet", so a failed lookup or a real versionCode of 0 makes every call
     * query again.
     */
    public static int cachedVersionCode = 0;

    /**
     * 获取 versionCode
     */
    public static int getApkVersionCode(Context context) {
        if (cachedVersionCode == 0) {
            synchronized (ApkInfo.class) {
                if (cachedVersionCode == 0) {
                    try {
                        // Reads this app's own package, so the result is stored in
                        // sPackageInfoCache and later calls skip PackageManager.
                        PackageInfo packageInfo = getPackageInfo3(context, context.getPackageName());
                        cachedVersionCode = packageInfo.versionCode;
                        String.format("DualaidApkInfo/getApkVersion:thread(%s) sCurrentVersionCode(%s) ",
                                Thread.currentThread().getName(), cachedVersionCode);
                    } catch (Exception e) {
                        // On failure cachedVersionCode stays 0 and the method returns 0 to this
                        // caller.
                        Log.e("DualaidApkInfoUser", "DualaidApkInfo/getApkVersion:" + e.toString());
                    }
                }
            }
        }
        return cachedVersionCode;
    }

    /**
     * An empty string marks "not loaded"; a null versionName also counts as empty, so such a
     * package is queried on every call.
     */
    public static String cachedVersionName = "";

    /**
     * 获取 versionName
     */
    public static String getApkVersionName(Context context) {
        if (TextUtils.isEmpty(cachedVersionName)) {
            synchronized (ApkInfo.class) {
                if (TextUtils.isEmpty(cachedVersionName)) {
                    try {
                        PackageInfo packageInfo = getPackageInfo3(context, context.getPackageName());
                        cachedVersionName = packageInfo.versionName;
                        String.format("DualaidApkInfo/getApkVersion:thread(%s) sCurrentVersionName(%s) ",
                                Thread.currentThread().getName(), cachedVersionName);
                    } catch (Exception e) {
                        Log.e("DualaidApkInfoUser", "DualaidApkInfo/getApkVersion:" + e.toString());
                    }
                }
            }
        }
        return cachedVersionName;
    }

    /**
     * 获取当前主包版本
     */
    public static String getCurrentMainVersion(Context context) {
        // Passing true re-runs getAllInfos on each call, so this and the other forced getters see
        // values that change while the process runs.
        loadInfo(context, true);
        Map<String, String> infoMap = ApkInfo.infoMap;
        return infoMap != null ? infoMap.get("currmainver") : "0";
    }


    /**
     * 当前的兼容包版本
     */
    public static String getCurrentCompatVersion(Context context) {
        loadInfo(context, true);
        Map<String, String> infoMap = ApkInfo.infoMap;
        return infoMap != null ? infoMap.get("currcompver") : "0";
    }


    /**
     * 兼容包版本
     */
    public static int getCompatVersion(Context context) {
        loadInfo(context, true);
        Map<String, String> infoMap = ApkInfo.infoMap;
        return Integer.parseInt(infoMap != null ? infoMap.get("compver") : "0");
    }

    /**
     * 获取平台
     */
    public static String getPlatform(Context context) {
        loadInfo(context, false);
        Map<String, String> infoMap = ApkInfo.infoMap;
        // Uses containsKey, so the fallback "19" applies only when the key is absent; a key mapped
        // to null returns null.
        return infoMap != null && infoMap.containsKey("platform") ? ApkInfo.infoMap.get("platform") : "19";
    }

    /**
     * 获取OtaVersion值
     */
    public static int getOtaVersion(Context context) {
        loadInfo(context, true);
        Map<String, String> infoMap = ApkInfo.infoMap;
        return Integer.parseInt(infoMap != null ? infoMap.get("otaver") : "0");
    }

    /**
     * 读取子渠道号
     */
    public static int readSubChannel(Context context) {
        loadInfo(context, false);
        Map<String, String> infoMap = ApkInfo.infoMap;
        return Integer.parseInt(infoMap != null ? infoMap.get("subch") : "0");
    }

    /**
     * 获取主包版本
     */
    public static int getMainVersion(Context context) {
        loadInfo(context, true);
        Map<String, String> infoMap = ApkInfo.infoMap;
        return Integer.parseInt(infoMap != null ? infoMap.get("mainver") : "0");
    }


    /**
     * 通过反射获取包信息
     */
    public static void loadInfo(Context context, boolean forceRefresh) {
        // Loads once lazily. When forceRefresh is true it reloads even if a map exists, and if
        // that reload fails the old map is kept.
        if (infoMap == null || forceRefresh) {
            try {
                //获取classloader
                ClassLoader classLoader = context.getApplicationContext().getClassLoader();
                // initialize is false, so the class's static initializers run only when the invoke
                // below first touches it.
                Class<?> utilClazz = Class.forName(utilClassName, false, classLoader);

                Method getAllInfo = utilClazz.getDeclaredMethod("getAllInfos", Context.class);
                // Lets the call reach getAllInfos even when it is not public.
                getAllInfo.setAccessible(true);
                //反射执行方法
                infoMap = (Map<String, String>) getAllInfo.invoke(null, context);

            } catch (Exception e) {
                Log.e("FATAL EXCEPTION", "getAllInfos: error " + utilClassName);
                e.printStackTrace();
            } catch (NoClassDefFoundError e) {

            }
        }
    }

    public static PackageInfo getPackageInfo3(Context context, String pkgName) throws PackageManager.NameNotFoundException {
        // Uses a check-then-get without locking, so two threads may both query PackageManager; the
        // later put simply overwrites with an equivalent entry.
        if (sPackageInfoCache.containsKey(pkgName)) {
            return sPackageInfoCache.get(pkgName);
        } else {
            PackageManager pm = context.getPackageManager();
            // Flags 0 requests only the basic fields. NameNotFoundException propagates to the
            // caller, and nothing is cached for that name.
            PackageInfo packageInfo = pm.getPackageInfo(pkgName, 0);
            sPackageInfoCache.put(pkgName, packageInfo);
            return packageInfo;
        }
    }
}
