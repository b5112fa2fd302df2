/*
 * Reads information about installed apps and APK files through PackageManager. Most lookups share
 * one installed-package list held in a SoftReference and filled by getInstalledPackages, which
 * reloads it when the reference is empty or cleared, when a caller asks, or when the
 * "sp_installed_packages_cache" preferences carry a refresh flag. Other methods turn those
 * PackageInfo objects into LocalApplicationInfo entries with label, icon, version code and, in
 * getLocalAppInfoList, a cpuSupport code built from FileUtil.getSupport. getPackageInfos tops up a
 * short cached list with package names found in the folder above the app's external storage
 * directory.
 */
package com.galtenor.kxqp.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.gs.util.LogUtil;
import com.galtenor.kxqp.gs.util.SpUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppInfoUtils {
	private static final String TAG = "AppInfoUtils";
	/**
	 * Set lazily by getApplication and setInfo to the context's PackageManager at first use.
	 */
	private static PackageManager pManager;
	public static final String BASE_APK_NAME = "base.apk";

	/**
	 * Soft so the list can be dropped under memory pressure; get() returns null once the garbage
	 * collector clears it.
	 */
	private static SoftReference<List<PackageInfo>> installedPackagesCache;

	/**
	 * Fills the cache first; when the list is present the answer comes only from a linear scan of
	 * it, so a package missing from the list gives null without asking the system. Only when the
	 * list is unavailable is PackageManager queried directly, and any exception also yields null.
	 */
	public static PackageInfo getPackageInfo(Context context, String packageName) {
		PackageInfo pi = null;
		try {
			//尝试缓存已安装的应用包名
			getInstalledPackages(context.getPackageManager(),context,false);
			if(null != installedPackagesCache && null != installedPackagesCache.get()) {
				List<PackageInfo> mInstalledPackages = installedPackagesCache.get();
				for (PackageInfo p : mInstalledPackages) {
					if (p.packageName.equals(packageName))
						return p;
				}
			}else {
				getInstalledPackages(context.getPackageManager(),context,false);
				pi = context.getPackageManager().getPackageInfo(packageName, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return pi;
	}

	public static boolean isExist(Context context,String packageName) {
		return IsInstall(context,packageName);
	}

	/**
	 * 判断程序是否安装
	 */
	public static boolean IsInstall(Context context,String packageName) {
		// Installed means getPackageInfo found a record, cached or direct.
		PackageInfo packageInfo = getPackageInfo(context, packageName);
		return packageInfo != null;
	}

	/**
	 * Always returns an entry: the label starts as the package name and stays so when the package
	 * is not found; otherwise setInfo replaces it with the real label, icon and version.
	 */
	public static LocalApplicationInfo getApplication(Context context,
			String packageName) {
		if (pManager == null)
			pManager = getPackageManager(context);
		PackageInfo packageInfo = AppInfoUtils.getPackageInfo(context,
				packageName);
		LocalApplicationInfo localApplicationInfo = new LocalApplicationInfo(
				packageName);
		localApplicationInfo.label = packageName;
		if (packageInfo != null) {
			setInfo(context, localApplicationInfo, packageInfo);
 		}
		return localApplicationInfo;
	}

	private static void setInfo(Context context,
			LocalApplicationInfo localApplicationInfo, PackageInfo packageInfo) {
		if (pManager == null)
			pManager = getPackageManager(context);
		Drawable icon = pManager.getApplicationIcon(packageInfo.applicationInfo);
		String littlelabel = (String) pManager
				.getApplicationLabel(packageInfo.applicationInfo);

		// getLongVersionCode exists from Android P; older versions read the int versionCode field.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			localApplicationInfo.versionCode = packageInfo.getLongVersionCode();
		} else {
			localApplicationInfo.versionCode = packageInfo.versionCode;
		}

		localApplicationInfo.icon = icon;
		localApplicationInfo.label = littlelabel;
	}

	/**
	 * Returns null when the path cannot be parsed as a package; otherwise an entry filled the same
	 * way as for an installed app.
	 */
	public static LocalApplicationInfo getApplicationByPath(Context context,
			String packagePath) {
		PackageInfo info = getPackageInfoFromApk(context, packagePath);
		LocalApplicationInfo localApplicationInfo = null;
		if (info != null) {
			localApplicationInfo = new LocalApplicationInfo(info.packageName);
			setInfo(context, localApplicationInfo, info);
		}
		return localApplicationInfo;
	}

	/**
	 * Accepts an APK file or a directory; for a directory it picks the base.apk inside, and when
	 * none is there the directory path itself is parsed. Returns null for a null context, an empty
	 * or missing path, or a parse exception.
	 */
	public static PackageInfo getPackageInfoFromApk(Context context, String path) {
		if (context == null || TextUtils.isEmpty(path)) {
			return null;
		}
		PackageInfo result = null;
			PackageManager pManager = context.getPackageManager();
			LogUtil.d( TAG,"----" + path + "-len:" + path.length() + "-exist:" + new File(path).exists() );
			if (path.length() == 0 || !new File(path).exists()) {
				return null;
			}
			// 如果存在多个apk,选择base.apk作为我们的结果PackageInfo
			File file = new File(path);
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					File f = files[i];
					if (f != null && TextUtils.equals(f.getName(), BASE_APK_NAME)) {
						path = f.getAbsolutePath();
						break;
					}
				}
			}
			try {
				result = pManager.getPackageArchiveInfo(path,
						PackageManager.GET_ACTIVITIES);
			} catch (Exception e) {
                e.printStackTrace();
            }
		return result;
	}

	/**
	 * Keeps input order and length, one entry per name with duplicates included, because
	 * getApplication never returns null.
	 */
	public static ArrayList<LocalApplicationInfo> getApplications(
			Context context, ArrayList<String> packages) {
		ArrayList<LocalApplicationInfo> list = new ArrayList<LocalApplicationInfo>();
		for (String s : packages) {
			LocalApplicationInfo info = getApplication(context, s);
			list.add(info);
		}
		return list;
	}

	public static PackageManager getPackageManager(Context context) {
		List<LocalApplicationInfo> list = new ArrayList<LocalApplicationInfo>();
		return context.getPackageManager();
	}

	/**
	 * Any exception from resolving the launch intent or starting it is printed and dropped, so the
	 * caller gets no failure signal.
	 */
	public static void launchApp(Context context, String packageName) {
		try {
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lists packages that have a launcher activity; a package with several launcher activities
	 * appears once for each.
	 */
	public static List<String> getLocalPackages(Context context) {
		List<String> localPackageInfo = new ArrayList<String>();
		long beginTime = System.currentTimeMillis();
		final Intent main = new Intent(Intent.ACTION_MAIN, null);
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> launchableAppList = getPackageManager(context).queryIntentActivities(main, 0);
		for (int i = 0; i < launchableAppList.size(); i++) {
				String localPackageName = launchableAppList.get(i).activityInfo.packageName;
				localPackageInfo.add(localPackageName);
		}
		LogUtil.d("AppInfoUtils", "  use time get packageName: " + (System.currentTimeMillis() - beginTime) + "ms, size of pkg : "
				+ localPackageInfo.size());
		return localPackageInfo;
	}

	/**
	 * Keys the result by package name, leaving out system apps, packages IsInstall does not find,
	 * and packages whose name is related to this app's.
	 */
	public static Map<String, PackageInfo> getLocalPackageInfos(Context context, boolean refresh) {
		long time = System.currentTimeMillis();
		Log.v("TimeTest:", "before getLocalPackageInfos :" + time);
		Map<String, PackageInfo> localPackageInfo = new HashMap<String, PackageInfo>();
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> installedAppList = getInstalledPackages(pm,context,refresh);
		String my_package_name = context.getPackageName();
		for (PackageInfo pack : installedAppList) {
			if ((pack.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) > 0)
				continue;
			if(IsInstall(context,pack.packageName)){
				String localPackageName = pack.packageName;
				// Skips names that contain this app's package name or are contained in it: with
				// this app as com.a.b, the names com.a, com.a.b and com.a.b.x are all skipped.
				if ((!my_package_name.contains(localPackageName))&&(!localPackageName.contains(my_package_name))) {
					localPackageInfo.put(pack.packageName, pack);
				}
			}
		}
		time = System.currentTimeMillis() - time;
		Log.v("TimeTest:", "after getLocalPackageInfos :" + time);
		return localPackageInfo;
	}

	//缓存已安装的应用包名 ex:pm.getInstalledPackages(0);
	@SuppressLint("WrongConstant")
	public synchronized static List<PackageInfo> getInstalledPackages(PackageManager pm,Context context,boolean refresh) {
		// Synchronized so callers reload one at a time; a reload also clears the preference flag,
		// so a set flag forces exactly one reload.
		try {
			SpUtils sp = SpUtils.getInstance(context,"sp_installed_packages_cache");
			boolean actionRefresh = sp.getBoolean("sp_installed_packages_cache_key_refresh",false);
			if (null == installedPackagesCache || null == installedPackagesCache.get() || refresh || actionRefresh) {
				List<PackageInfo> mInstalledPackages = pm.getInstalledPackages(0);
                Log.d(TAG,"get form sys = " + mInstalledPackages.size());
				installedPackagesCache = new SoftReference<List<PackageInfo>>(mInstalledPackages);
				sp.commitBoolean("sp_installed_packages_cache_key_refresh",false);
			}
		}catch (Exception e){
			e.printStackTrace();
			Log.d(TAG,"getInstalledPackages form error");
			// On error the list is reloaded straight from the system and the flag is left as it
			// was.
			installedPackagesCache = new SoftReference<List<PackageInfo>>(pm.getInstalledPackages(0));
		}
		// The returned list is the shared cached object, so a caller that changes it changes the
		// cache.
		return installedPackagesCache.get();
	}

	/**
	 * Builds entries only for non-system apps with a resolvable launch activity whose name is not
	 * related to this app's, using the same containment test as getLocalPackageInfos; the label
	 * stays the package name and no icon is loaded.
	 */
	public static List<LocalApplicationInfo> getLocalAppInfoList(Context context) {
		List<LocalApplicationInfo> localAppInfoList = new ArrayList<LocalApplicationInfo>();
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> installedAppList = getPackageInfos(context);
		String my_package_name = context.getPackageName();
		for (PackageInfo pack : installedAppList) {
			if ((pack.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) > 0)
				continue;

			Intent launchIntent = pm.getLaunchIntentForPackage(pack.packageName);
			if (launchIntent == null)
				continue;
			ResolveInfo resolveInfo = pm.resolveActivity(launchIntent, 0);
			if (resolveInfo == null || resolveInfo.activityInfo == null) {
				continue;
			}
			String localPackageName = pack.packageName;
			// 不是本应用和局正版
			if ((my_package_name.contains(localPackageName))
					|| (localPackageName.contains(my_package_name))) {
				continue;
			}
			// cpuSupport encodes the two flags from FileUtil.getSupport: only the first true gives
			// 1, only the second gives 2, and both true, neither, or a null result give 0; so
			// [true,false] yields 1 and [true,true] yields 0.
			int cpuInfo = 0;
			boolean[] bitInfos = FileUtil.getSupport(pack.applicationInfo.sourceDir);
			// 两种都支持时保持0，否则按支持情况累加
			if (bitInfos != null && (bitInfos.length > 1 && bitInfos[0] && bitInfos[1])) {
			} else {
				if (bitInfos == null) {

				} else if (bitInfos[0]) {
					cpuInfo = cpuInfo + 1;
				}
				if (bitInfos != null && bitInfos.length > 1 && bitInfos[1]) {
					cpuInfo = cpuInfo + 2;
				}
			}

			LocalApplicationInfo info = new LocalApplicationInfo(localPackageName);
			info.label = localPackageName;
			info.cpuSupport = cpuInfo;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				info.versionCode = pack.getLongVersionCode();
			} else {
				info.versionCode = pack.versionCode;
			}
			localAppInfoList.add(info);
		}

		return localAppInfoList;
	}

	/**
	 * Returns the same cpuSupport code for one non-system package found in the cached list, or -1
	 * when it is not there.
	 */
	public static int getLocalAppCpuInfo(Context context,String packageName){
		HashMap<String, Integer> local = new HashMap<String, Integer>();
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> installedAppList = getInstalledPackages(pm,context,false);
		for (PackageInfo pack : installedAppList) {
			//排除系统应用
			if ((pack.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) > 0)
				continue;
			if(IsInstall(context, pack.packageName)){
				if(pack.packageName.equals(packageName)) {
					int cpuInfo = 0;
					boolean[] bitInfos = FileUtil.getSupport(pack.applicationInfo.sourceDir);
					// 两种都支持时保持0，否则按支持情况累加
					if (bitInfos != null && (bitInfos.length > 1 && bitInfos[0] && bitInfos[1])) {
					} else {
						if (bitInfos == null) {

						} else if (bitInfos[0]) {
							cpuInfo = cpuInfo + 1;
						}
						if (bitInfos != null && bitInfos.length > 1 && bitInfos[1]) {
							cpuInfo = cpuInfo + 2;
						}
					}
					return cpuInfo;
				}
			}
		}
		return -1;
	}

	/**
	 * 获取所有的包信息
	 *
	 * @param context
	 * @return
	 */
	public static List<PackageInfo> getPackageInfos(Context context) {
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> localPackages = null;

		try {
			localPackages = getInstalledPackages(pm,context,false);
		} catch (Exception e) {
		}

		// A failed or null load becomes an empty list; a list of 15 or more entries is returned as
		// is, and shorter ones are topped up by scanning storage.
		if (localPackages == null) {
			localPackages = new ArrayList<PackageInfo>();
		}

		// 还需要动态扫包名
		if (localPackages.size() >= 15)
			return localPackages;

		boolean isMounted = false;
		try {
			// The scan needs mounted external storage; any other state or an exception returns the
			// list unchanged.
			isMounted = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);

		} catch (Exception e) {
			e.printStackTrace();
			return localPackages;
		}

		if (!isMounted) {
			return localPackages;
		}
		// Goes two levels up from the external cache directory, e.g. from Android/data/<this
		// package>/cache to Android/data, and treats each folder name there as a possible package
		// name.
		File de = context.getExternalCacheDir();
		File data = null;
		if (de != null) {
			data = de.getParentFile();
		}
		File appDir = null;
		if (data != null) {
			appDir = data.getParentFile();
		}

		// Copies the list before appending, because the list from getInstalledPackages is the
		// shared cache and must not grow.
		localPackages = new ArrayList<PackageInfo>(localPackages);
		final List<PackageInfo> finalPackageInfos = localPackages;
		if (appDir != null && appDir.isDirectory()) {
			String[] fileNames = appDir.list(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					if (TextUtils.isEmpty(filename)) {
						return false;
					} else if (!filename.matches("^([a-zA-Z]+[.][a-zA-Z]+)[.]*.*")) {
						return false;
					} else {
						// 防止出现重复包名
						for (int i = 0; i < finalPackageInfos.size(); i++) {
							if (filename.equals(finalPackageInfos.get(i).packageName)) {
								return false;
							}
						}
						return true;
					}
				}
			});

			if (fileNames == null) {
				return localPackages;
			}

			for (String packageName : fileNames) {
				try {
					// Folder names that are not installed packages throw NameNotFoundException and
					// are skipped.
					PackageInfo item = pm.getPackageInfo(packageName, 0);
					localPackages.add(item);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return localPackages;
	}
}
