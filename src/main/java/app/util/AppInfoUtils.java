/*
 * Answers questions about installed apps and APK files: whether a package is installed, its label,
 * icon and version, which non-system apps are present, and a support level read from an app's
 * source directory. getInstalledPackages builds a map keyed by package name, from either
 * SmartAppHelper or the package manager, and keeps it behind a static soft reference. The other
 * lookups read that shared cache, which the refresh flag in the "sp_installed_packages_cache"
 * preferences marks as stale. Whether the installed-app list may be read at all depends on the A/B
 * switch, the blocked channel codes and the first-installed version kept in preferences.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import com.galtenor.kxqp.gs.util.SpUtils;
import com.galtenor.kxqp.info.DataInfo;
import com.galtenor.kxqp.util.FileUtil;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import abtest.AbUtil;

import app.info.ApkInfo;

import app.permission.PermissionDialogHelper;

import appcontext.AppContextHolder;

import logging.Logger;

public class AppInfoUtils {

    /**
     * Set by getPackageManager2 from the first context it receives, then reused for later calls.
     */
    public static PackageManager packageManager;

    // 已安装包缓存
    public static SoftReference<Map<String, PackageInfo>> packageCache;

    /**
     * Sub-channel codes that isBlockedChannel treats as blocked while the A/B switch is off; the
     * static initializer below fills it once.
     */
    public static final Set<Integer> blockedChannelCodes = new HashSet<>();

    /**
     * Never returns null. For a package that is not found, appName keeps the package name, and the
     * version and icon are left unset.
     */
    public static ApkVersionInfo getAppInfo(Context context, String packageName) {
        PackageInfo packageInfo = getPackageInfo2(context, packageName);
        ApkVersionInfo appInfo = new ApkVersionInfo(packageName);
        appInfo.appName = packageName;
        if (packageInfo != null) {
            fillAppInfo(context, appInfo, packageInfo);
        }
        return appInfo;
    }

    /**
     * Returns null when the archive cannot be parsed; otherwise name, icon and version come from
     * the archive's own application info.
     */
    public static ApkVersionInfo getAppInfoFromApk(Context context, String apkPath) {
        PackageInfo packageInfo = getArchivePackageInfo(context, apkPath);
        if (packageInfo == null) {
            return null;
        }
        ApkVersionInfo appInfo = new ApkVersionInfo(packageInfo.packageName);
        fillAppInfo(context, appInfo, packageInfo);
        return appInfo;
    }

    /**
     * Rebuilds the map when forced, when the soft reference is missing or has been cleared by the
     * collector, or when the refresh flag is set; otherwise the cached map is returned. Being
     * static synchronized, two callers never rebuild at the same time.
     */
    @SuppressLint("WrongConstant")
    public static synchronized Map<String, PackageInfo> getInstalledPackages(PackageManager packageManager, Context application, boolean force) {
        Map<String, PackageInfo> packages;
        List<PackageInfo> appList;
        SpUtils sp = SpUtils.getInstance2(application, "sp_installed_packages_cache");
        boolean mapCacheIsNull = packageCache == null || packageCache.get() == null;
        boolean refreshValue = sp.getBoolean("sp_installed_packages_cache_key_refresh", false);
        if (force || mapCacheIsNull || refreshValue) {
            // virtualApi stays true unless no installed-apps permission is needed and
            // shouldShowVivoPermissionDialog returns true. A false value routes the lookup to the
            // package manager.
            boolean virtualApi = true;

            boolean needsPermission = PermissionDialogHelper.needsInstalledAppsPermission(application);
            if (!needsPermission && shouldShowVivoPermissionDialog(application)) {
                virtualApi = false;
            }
            // With the A/B switch off on a blocked channel, an empty map is returned without
            // touching the cache or clearing the refresh flag.
            if (!AbUtil.isAvEnabled() && isBlockedChannel(application)) {
                if (virtualApi) {
                    return new HashMap<>();
                }
            }
            // If SmartAppHelper returns null, the package manager is queried below instead.
            if (virtualApi && AbUtil.isAvEnabled()) {
                packages = SmartAppHelper.getInstalledGames(application, Integer.MAX_VALUE);
                appList = null;
            }
            else {
                packages = null;
                appList = null;
            }
            try {
                if (packages == null) {
                    appList = packageManager.getInstalledPackages(0);
                    packages = new HashMap<>();

                    for (PackageInfo info : appList) {
                        packages.put(info.packageName, info);
                    }

                    Logger.d("AppInfoUtils", "getInstalledPackages size : " + appList.size() + ", packages : " + packages.keySet());
                } else {
                    appList = new ArrayList<>(packages.values());
                    Logger.d("AppInfoUtils", "SmartAppHelperKt getInstalledApps size : " + appList.size() + ", packages : " + packages.keySet());
                }

                // The map and its list are cached together, and the refresh flag is cleared only
                // after a successful read. An exception leaves the previous cache and the flag in
                // place.
                packageCache = new SoftReference<>(packages);
                DataInfo.setInstalledPackagesCache(new SoftReference<>(appList));
                sp.commitBoolean("sp_installed_packages_cache_key_refresh", false);
            } catch (Exception e) {
                e.printStackTrace();
                new StringBuilder().append("Failed in getInstalledPackages : ").append(e.getMessage());
            }
        }
        if (packageCache != null) {
            packages = packageCache.get();
        } else {
            packages = null;
        }
        // A missing or cleared cache yields a new empty map, which is not stored.
        return packages == null ? new HashMap<>() : packages;
    }

    /**
     * Returns -1 when the package is not among the installed non-system packages. Otherwise the
     * flags from FileUtil.getSupport add up: first flag alone gives 1, second alone gives 2, and
     * both, neither or a null result give 0.
     */
    public static int getAppSupportLevel(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        int level = 0;
        Map<String, PackageInfo> packages = getInstalledPackages(packageManager, context, false);

        for (PackageInfo info : packages.values()) {
            if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                continue;
            }
            // When the cache is marked stale, getPackageInfo2 asks the package manager, so an app
            // removed since the cache was built is skipped.
            if (!isPackageInstalled(context, info.packageName)) {
                continue;
            }

            if (info.packageName.equals(packageName)) {
                boolean[] supports = FileUtil.getSupport(info.applicationInfo.sourceDir);
                if (supports == null || (supports.length > 1 && supports[0] && supports[1])) {
                    return level;
                }
                level = supports[0] ? level + 1 : level;
                level = (supports.length > 1 && supports[1]) ? level + 2 : level;
                return level;
            }
        }
        return -1;
    }

    /**
     * 获取本地非系统应用列表
     *
     */
    public static Map<String, PackageInfo> getLocalPackageInfos(Context context, boolean force) {

        long beginTime = System.currentTimeMillis();
        final Map<String, PackageInfo> packages = getInstalledPackages(context.getPackageManager(), context, force);
        final String pkgName = context.getPackageName();
        Map<String, PackageInfo> localPkgs = new HashMap<String, PackageInfo>();

        if (packages == null) {
            return localPkgs;
        }

        for (PackageInfo info : packages.values()) {
            //过滤掉系统app
            if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {//系统
                continue;
            }
            //去掉本包+本包前后版本(公共包名)
            String packageName = info.packageName;
            // A match in either direction drops this app and related builds. With an own package
            // of "a.b", both "a.b.lite" and "a" are skipped.
            if (pkgName.contains(packageName) || packageName.contains(pkgName)) {
                continue;
            }
            localPkgs.put(info.packageName, info);
        }

        new StringBuilder().append("getLocalPackageInfos time :").append(System.currentTimeMillis() - beginTime).append(" package size : ").append(localPkgs.size());
        return localPkgs;
    }

    public static PackageInfo getPackageInfo2(Context context, String pkgName) {
        PackageInfo packageInfo = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            // A cache that the package receivers marked for refresh (a game installed or removed
            // since) is not read: the package manager answers.
            boolean stale = SpUtils.getInstance2(context, "sp_installed_packages_cache").getBoolean("sp_installed_packages_cache_key_refresh", false);
            Map<String, PackageInfo> packages = (packageCache != null && !stale) ? packageCache.get() : null;
            // A non-empty cache is final: a name missing from it gives null without asking the
            // package manager. An empty map falls through to getPackageInfo, and its
            // NameNotFoundException is caught, giving null.
            packageInfo = (packages != null && !packages.isEmpty()) ? packages.get(pkgName) : packageManager.getPackageInfo(pkgName, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    /**
     * Accepts an APK file or a directory. For a directory, the first entry named "base.apk" is
     * parsed; if there is none, the directory path itself is passed on. A null context, an empty
     * or missing path, or a parse failure gives null.
     */
    public static PackageInfo getArchivePackageInfo(Context context, String downloadFilePath) {
        if (context == null || TextUtils.isEmpty(downloadFilePath)) {
            return null;
        }
        PackageInfo pkgInfo = null;
        PackageManager packageManager = context.getPackageManager();
        Logger.d("AppInfoUtils","----" + downloadFilePath + "-len:" + downloadFilePath.length() + "-exist:" + new File(downloadFilePath).exists());
        if (downloadFilePath.length() != 0 && new File(downloadFilePath).exists()) {
            File file = new File(downloadFilePath);
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                int i = 0;
                while (i < files.length) {
                    File currFile = files[i];
                    if (currFile != null && TextUtils.equals(currFile.getName(), "base.apk")) {
                        currFile = files[i];
                        if (currFile != null) {
                            downloadFilePath = currFile.getAbsolutePath();
                            break;
                        }
                    }
                    i++;
                }
            }
            try {
                pkgInfo = packageManager.getPackageArchiveInfo(downloadFilePath, PackageManager.GET_ACTIVITIES);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return pkgInfo;
    }

    public static PackageManager getPackageManager2(Context context) {
        if (packageManager == null) {
            packageManager = context.getPackageManager();
        }
        return packageManager;
    }

    /**
     * From Android P the long version code is returned, which carries the major version in its
     * high 32 bits; earlier releases only offer the int versionCode. A null info gives 0.
     */
    public static long getVersionCode(Context context, PackageInfo pkgInfo) {
        if (pkgInfo == null) {
            return 0;
        }
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.P){
            return  pkgInfo.getLongVersionCode();
        }else{
            return  pkgInfo.versionCode;
        }
    }

    public static boolean isInstalledCompat(Context context, String pkgName) {
        return isPackageInstalled(context, pkgName);
    }

    /**
     * Installed means getPackageInfo2 returned non-null, so this follows that method's cache
     * rules.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageInfo packageInfo = getPackageInfo2(context, packageName);
        return packageInfo != null;
    }

    /**
     * With the A/B switch on, the channel is blocked unless the config flag has been set to true.
     * With it off, only membership of the sub-channel code in blockedChannelCodes counts.
     */
    public static boolean isBlockedChannel(Context ctx) {
        if (AbUtil.isAvEnabled()) {
            return !SpUtils.getInstance(ctx, "sp_config").getBoolean("SP_KEY_VIVO_CHANNEL_SHOW_PERMISSION_DIALOG", false);
        } else {
            int channel = ApkInfo.getApkSubChannel(ctx, false);
            return blockedChannelCodes.contains(channel);
        }
    }

    static {
        blockedChannelCodes.add(8);

        blockedChannelCodes.add(10);

        blockedChannelCodes.add(52);

        blockedChannelCodes.add(27);
    }

    /**
     * 是否是UpgradeUser
     *
     */
    public static boolean isUpgradeUser() {
        // Compares the running versionCode with "first_version" from the "hello" preferences: a
        // first version of 120 and a current one of 125 gives true. If the own-package lookup
        // fails, the current version stays 0, so the result is false.
        boolean isUpgradeUser = false;
        int firstVersion = AppContextHolder.getContext().getSharedPreferences("hello", Context.MODE_PRIVATE).getInt("first_version", 0);
        int currVersion = 0;

        try {
            PackageInfo pkgInfo = AppContextHolder.getContext().getPackageManager().getPackageInfo(AppContextHolder.getContext().getPackageName(), 0);
            currVersion = pkgInfo.versionCode;

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (currVersion > firstVersion) {
            isUpgradeUser = true;
        }
        new StringBuilder().append("isUpgradeUser: ").append(isUpgradeUser);
        return isUpgradeUser;
    }

    /**
     * Uses the shared manager from getPackageManager2, and takes versionCode from getVersionCode,
     * so it holds the long value from P on.
     */
    public static void fillAppInfo(Context context, ApkVersionInfo appInfo, PackageInfo packageInfo) {
        PackageManager packageManager = getPackageManager2(context);
        Drawable icon = packageManager.getApplicationIcon(packageInfo.applicationInfo);
        String appLabel = (String) packageManager.getApplicationLabel(packageInfo.applicationInfo);
        appInfo.versionCode = getVersionCode(context, packageInfo);
        appInfo.icon = icon;
        appInfo.appName = appLabel;
    }

    /**
     * 部分渠道是否可以弹app列表权限弹窗
     *
     */
    public static boolean shouldShowVivoPermissionDialog(Context context) {
        // The config flag decides only on the first-installed version of a blocked channel. Every
        // other case returns true, including a failed lookup of this app's own package info.
        int firstVersion = SpUtils.getInstance(context, "hello").getInt("first_version", 0);
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            boolean isSameVersion = firstVersion == info.versionCode;
            boolean blockedChannel = isBlockedChannel(context);
            // 首次安装的版本且属于受限渠道时，按配置决定
            if (isSameVersion && blockedChannel) {
                boolean out = SpUtils.getInstance(context, "sp_config").getBoolean("SP_KEY_VIVO_CHANNEL_SHOW_PERMISSION_DIALOG", false);
                Logger.d("AppInfoUtils", "vivoShowPermissionDialog = " + out);
                return out;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
