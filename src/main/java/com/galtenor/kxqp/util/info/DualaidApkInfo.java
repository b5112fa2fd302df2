/*
 * Loads build and channel settings into the shared static map infoMaps by reflectively calling a
 * static getAllInfos(Context) method on the class named in InfoManagerClass. Getters return
 * entries as strings or parsed ints, with defaults when no map could be loaded. Getters that pass
 * getnew as true reload the map on every call, while the others reuse the first loaded map, so
 * init must run before that first load for a new class name to matter. Separately, it caches
 * PackageInfo for this app's own package and lazily stores the version code and name in static
 * fields under a class lock.
 */
package com.galtenor.kxqp.util.info;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DualaidApkInfo {

    private static final String TAG = "DualaidApkInfoUser";

    public static Map<String, String> infoMaps;
    public static String InfoManagerClass = "com.galtenor.kxqp.GameUtilBuild";
    private static int sCurrentVersionCode;
    private static String sCurrentVersionName = "";

    public static void init(String cl) {
        InfoManagerClass = cl;
    }

    public static void getAllInfos(Context context, boolean getnew) {
        // When the lookup or call fails, infoMaps keeps its previous value (null if nothing was
        // ever loaded), and the getters fall back to their defaults.
        if (infoMaps == null || getnew) {
            try {
                // Passing false defers static initialization of the class until getAllInfos is
                // invoked; the application context's class loader is used.
                Class<?> re = Class.forName(InfoManagerClass, false, context.getApplicationContext().getClassLoader());
                Method getAllInfos = re.getDeclaredMethod("getAllInfos", new Class[]{Context.class});
                getAllInfos.setAccessible(true);
                // The null receiver requires getAllInfos to be static on that class.
                infoMaps = (Map) getAllInfos.invoke(null, new Object[]{context});
            } catch (Exception e) {
                Log.e("FATAL EXCEPTION", "getAllInfos: error " + InfoManagerClass);
                e.printStackTrace();
            } catch (NoClassDefFoundError e) {

            }
        }
    }

    public static String getVersionName(Context context) {
        getAllInfos(context, false);
        return infoMaps != null ? infoMaps.get("vername") : "";
    }

    public static int getMainChId(Context context) {
        getAllInfos(context, false);
        // With a loaded map that lacks the key, get returns null and parseInt throws
        // NumberFormatException. With no map, the result is 0.
        return Integer.parseInt(infoMaps != null ? infoMaps.get("mainch") : "0");
    }

    public static int getSubChId(Context context) {
        getAllInfos(context, false);
        return Integer.parseInt(infoMaps != null ? infoMaps.get("subch") : "0");
    }

    /**
     * With update false this returns the mainch entry; with update true it reads the separate
     * apkmainch entry.
     */
    public static int getApkMainCh(Context context, boolean update) {
        int res;
        if (!update) {
            res = getMainChId(context);
        } else {
            getAllInfos(context, false);
            res = Integer.parseInt(infoMaps != null ? infoMaps.get("apkmainch") : "0");
        }
        return res;
    }

    public static int getApkMainCh(Context context) {
        return getApkMainCh(context, false);
    }

    public static int getApkSubCh(Context context, boolean update) {
        int res;
        if (!update) {
            res = getSubChId(context);
        } else {
            getAllInfos(context, false);
            res = Integer.parseInt(infoMaps != null ? infoMaps.get("apksubch") : "0");
        }
        return res;
    }

    public static int getApkSubCh(Context context) {
        return getApkSubCh(context, false);
    }

    /**
     * Passes true, so every call reloads the map through reflection before reading otaver.
     */
    public static int getOTAVersion(Context context) {
        getAllInfos(context, true);
        return Integer.parseInt(infoMaps != null ? infoMaps.get("otaver") : "0");
    }


    /**
     * Keyed by package name. A ConcurrentHashMap lets several threads read and write it
     * concurrently.
     */
    private static ConcurrentHashMap<String, PackageInfo> packageInfoCache = new ConcurrentHashMap<>();

    public static PackageInfo getPackageInfo(Context context, String pkgName) throws PackageManager.NameNotFoundException {
        // Only the entry for this app's own package is reused, since other packages may be updated
        // while this process runs. A failed lookup throws before put and is not cached. A null
        // pkgName fails at equals.
        if (pkgName.equals(context.getPackageName()) && packageInfoCache.containsKey(pkgName)) {
            return packageInfoCache.get(pkgName);
        }

        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
        packageInfoCache.put(pkgName, packageInfo);
        return packageInfo;
    }

    public static int getApkVersion(Context context) {
        // A value of 0 means not loaded yet. The second check inside the lock stops two threads
        // from both loading, and a failed lookup leaves 0 so the next call tries again.
        if (sCurrentVersionCode == 0) {
            synchronized (DualaidApkInfo.class) {
                if (sCurrentVersionCode == 0) {
                    try {
                        sCurrentVersionCode = getPackageInfo(context, context.getPackageName()).versionCode;

                        Log.d(TAG, String.format("DualaidApkInfo/getApkVersion:thread(%s) sCurrentVersionCode(%s) ",
                                Thread.currentThread().getName(), sCurrentVersionCode));
                    } catch (Exception e) {
                        Log.e(TAG, "DualaidApkInfo/getApkVersion:" + e.toString());
                    }
                }
            }
        }

        return sCurrentVersionCode;
    }

    public static String getApkVersionName(Context context) {
        // Same pattern as the version code, with an empty name marking "not loaded yet".
        if (TextUtils.isEmpty(sCurrentVersionName)) {
            synchronized (DualaidApkInfo.class) {
                if (TextUtils.isEmpty(sCurrentVersionName)) {
                    try {
                        context.getPackageManager();

                        sCurrentVersionName = getPackageInfo(context, context.getPackageName()).versionName;

                        Log.d(TAG, String.format("DualaidApkInfo/getApkVersion:thread(%s) sCurrentVersionName(%s) ",
                                Thread.currentThread().getName(), sCurrentVersionName));
                    } catch (Exception e) {
                        Log.e(TAG, "DualaidApkInfo/getApkVersion:" + e.toString());
                    }
                }
            }
        }

        return sCurrentVersionName;
    }

    /**
     * Any failure, such as a package that is not installed, yields 0.
     */
    public static int getApkVersion(Context context, String pname) {
        int versionCode = 0;
        PackageInfo packageInfo;
        try {
            packageInfo = getPackageInfo(context, pname);

            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            versionCode = 0;
        }
        return versionCode;
    }

    public static String getDefaultPayPlatform(Context context) {
        getAllInfos(context, false);
        // The default class name is used only when no map exists; a loaded map without defaultpay
        // returns null.
        String plat = infoMaps != null ? infoMaps.get("defaultpay")
                : "com.galtenor.kxqp.pay.GaltenorPayPlatform";
        return plat;
    }

    public static int getCompVersion(Context context) {
        getAllInfos(context, true);

        Integer res = Integer.parseInt(infoMaps != null ? infoMaps.get("compver") : "0");

        return res.intValue();
    }

    public static String getCurrentCompVersion(Context context) {
        getAllInfos(context, true);

        // Returned as a string without parsing, so a loaded map lacking currcompver gives null.
        String res = infoMaps != null ? infoMaps.get("currcompver") : "0";

        return res;
    }

    public static String getPlatformType(Context context) {
        getAllInfos(context, false);
        String res = "19";
        // containsKey keeps "19" when the key is absent, unlike the other string getters, which
        // return null for a missing key.
        if (infoMaps != null && infoMaps.containsKey("platform")) {
            res = infoMaps.get("platform");
        }
        return res;
    }

    public static String getCurrentMainVersion(Context context) {
        getAllInfos(context, true);
        return infoMaps != null ? infoMaps.get("currmainver") : "0";
    }

    public static int getMainVersion(Context context) {
        getAllInfos(context, true);
        Integer res = Integer.parseInt(infoMaps != null ? infoMaps.get("mainver") : "0");
        return res.intValue();
    }

    /**
     * Returns -1 when no map is loaded or the key is missing; for example, an absent "otaver" logs
     * otaver:-1 and returns -1. A present but non-numeric value makes parseInt throw.
     */
    public static int getVersionByKey(Context context, String key) {
        String val = "-1";
        getAllInfos(context, true);
        if (infoMaps != null) {
            val = infoMaps.get(key);
            if (val == null) {
                val = "-1";
            }
        }
        Log.v(TAG, key + ":" + val);
        return Integer.parseInt(val);
    }
}
