/*
 * Collects static and instance helpers for a host app: cleaning up processes by parsing `ps`
 * output, locating installed APKs and reading metadata from APK archives, keeping version numbers
 * in the "platform" SharedPreferences, copying, moving and unzipping files, mapping share and
 * login components, and building encoded device-information payloads. Most methods are static,
 * while a lazily created singleton from getIntance supplies the instance methods that
 * getRequestParams relies on, getLauncherPackageName and addUserIDInfo. The identifier getters
 * read the "hello" preferences and fall back to a JSON file, game_res/info.data, under
 * getOwnAppRootDir, which saveInfoToFile writes. Nearly every method catches its own exceptions
 * and returns a default such as null, "", 0, -1 or false; unZipFile and copyFile are the ones that
 * throw IOException.
 */
package com.galtenor.kxqp;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.core.content.FileProvider;

import com.galtenor.kxqp.gs.util.LogUtil;
import com.galtenor.kxqp.pay.ali.PayUtil;
import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.util.AES;
import com.galtenor.kxqp.util.info.DualaidApkInfo;
import com.galtenor.kxqp.util.info.PhoneInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public class GameUtil {
	public static final boolean DEBUG = true;
	private static final String META_DATA_KEY = "com.google.android.gms.version";
	public static final String PLATFORM_DIR = "tmp";
	private static final String TAG = "GameUtil";
	public static final Object extractSync = new Object();
	public static final String[] ADD_QQ_AND_ADD_CONFIG = {"com.wolf.plugin"};
	public static final String[] VersionManagerGOOGLE_PKG_LIST = {"com.google.android.wearable.app",
																	"com.google.android.wearable.app.cn",
																	"com.google.android.play.games",
																	"com.android.vending"};
	/**
	 * appInfoMeta matches these names exactly through inNonGMSAppsList and returns false for them
	 * without reading their manifest meta-data.
	 */
	public static final String[] NON_GOOGLE_PKG_LIST = {"com.tencent.mm", "com.tencent.mobileqq",
														"com.tencent.mobileqqi", "com.tencent.qqlite", "com.immomo.momo", "com.taobao.taobao", "com.smile.gifmaker",
														"com.anansimobile.city_ar", "com.mobike.mobikeapp", "com.soft.blued", "com.sdu.didi.psnger",
														"com.p1.mobile.putong", "com.whatsapp", "com.taobao.qianniu", "com.lingchat.lc", "com.baidu.netdisk",
														"com.qiyi.video", "com.sdu.didi.gsui", "com.alibaba.android.rimet", "jp.naver.line.android",
														"com.ztgame.bob", "com.facebook.katana", "com.yuedong.sport", "com.tvmining.yao8"};
	public static final String[] SHORTCUTPHONEARRAY = {"ZUK Z2131"};
	/**
	 * Arrays.asList gives a fixed-size view backed by SHORTCUTPHONEARRAY, so add or remove throws
	 * UnsupportedOperationException, and writes to the array show through the list.
	 */
	public static final List<String> SHORTCUTPHONELIST = Arrays.asList(SHORTCUTPHONEARRAY);
	/**
	 * Indexed by the LOGIN_* constants. The entries that start with "." are suffixes:
	 * loginActivityExists prepends the game package to them for LOGIN_WX and LOGIN_TAOBAO only,
	 * and uses the other entries as full class names.
	 */
	public static final String[] LOGIN_SDK_FPS = {"com.facebook.FacebookActivity",
												  "com.twitter.sdk.android.core.identity.OAuthActivity",
												  "com.evernote.client.android.login.EvernoteLoginActivity",
												  ".wxapi.WXEntryActivity",
												  "com.tencent.tauth.AuthActivity",
												  ".ResultActivity",
												  "com.weibo.game.sdk.core.SinaGameSDKActivity"};
	/**
	 * Parallel to LOGIN_SDK_FPS by index, but only the LOGIN_TAOBAO and LOGIN_WEIBO branches read
	 * it; the other branches use literal package names.
	 */
	public static final String[] LOGIN_SDK_PKGS = {"com.facebook.katana", "com.twitter.android", "com.evernote",
												   "com.tencent.mm", "com.tencent.mobileqq", "com.taobao.taobao", "com.sina.weibo"};
	/**
	 * Parallel to SHARE_APPS_ACTIVITY: index i pairs a package with its share activity, so both
	 * arrays must keep the same length and order.
	 */
	private static final String[] SHARE_APPS = {"com.tencent.mm",
												"com.tencent.mobileqq",
												"com.facebook.katana",
												"com.whatsapp"};
	private static final String[] SHARE_APPS_ACTIVITY = {"com.galtenor.kxqp.ui.ShareWXActivity",
														 "com.galtenor.kxqp.ui.ShareQQActivity",
														 "com.galtenor.kxqp.ui.ShareFBActivity",
														 "com.galtenor.kxqp.ui.ShareWhatsActivity"};
	
	/**
	 * These values are both switch labels in loginActivityExists and indexes into LOGIN_SDK_FPS
	 * and LOGIN_SDK_PKGS, so they must stay 0 to 6 in array order.
	 */
	public final static int LOGIN_FB = 0;
	public final static int LOGIN_TWITTER = 1;
	public final static int LOGIN_EVERNOTE = 2;
	public final static int LOGIN_WX = 3;
	public final static int LOGIN_QQ = 4;
	public final static int LOGIN_TAOBAO = 5;
	public final static int LOGIN_WEIBO = 6;

	/**
	 * Assigned lazily by getIntance with a plain null check.
	 */
	public static GameUtil instance = null;
	public static Map<String, Bitmap> mUidMap = new HashMap<>();
	public static boolean mPtLoaded = false;
	/**
	 * Cache from a provider permission name to the authorities of every installed provider that
	 * requires it. getAuthorityFromPermission fills it on a lookup made while the map is empty.
	 */
	private static Map<String, List<String>> mPermissonMap = new HashMap<>();
	private static Map<String, Boolean> mReinstallingList = null;
	private static View contentView;

	private Activity activity;
	private VersionManager vm;
	private final int CONN_MOBILE = 1;
	private final int CONN_WIFI = 2;
	private int screenWidth;
	private int screenHeight;
	private static int appIconSize;
	private String logid = null;
	private String thirdPkg = null;
	private boolean firstStart = false;
	/**
	 * Kills the process tree rooted at pid and, on each pass, every process of this app's ps user
	 * whose parent is 1, except this package and its ":platform.gameplugin" process. allProcess
	 * works as a breadth-first queue: each pass kills the children of the head pid, appends them
	 * and removes the head. A pid of 0 or less leaves the queue empty, so nothing is scanned.
	 */
	public static void killForkedProcess( Context context, int pid ) {
		String userName; 
		ArrayList<Integer> allProcess ;
		BufferedReader bufferedReader = null;
		try {
			// The USER column of this app's own ps row; only processes shown with the same owner
			// are candidates for the orphan kill below.
			userName = getUserName(context);
			allProcess = new ArrayList<Integer>();
			if ( pid > 0 ) { 
				allProcess.add( pid );
			}
			String psResult;
			while ( allProcess.size() > 0 ) { 
				// ps runs again on every pass so that children found in earlier passes can be
				// matched as parents. The previous reader is closed before it is replaced.
				Process process = Runtime.getRuntime().exec("/system/bin/sh -c ps");
				if ( null != bufferedReader ) {
					bufferedReader.close();
				}
				bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
				int countpid = 0;
				// countpid never changes, so the head of the queue is always the parent examined
				// in this pass.
				int parentPid = allProcess.get( countpid );				
				ArrayList<Integer> tempPid = new ArrayList<Integer>();
				while ( (psResult = bufferedReader.readLine()) != null ) { 
					String[] psColumn = psResult.split( " " );
					// The test is a substring match (parent 12 also matches a line containing
					// 123); the column loop below kills only when the PPID token equals the parent
					// exactly.
					if ( psResult.indexOf( String.valueOf(parentPid) ) >= 0 ) {			
						String ppid = "-1";
						int columnCount = 0;
						// Splitting on single spaces leaves empty strings between aligned columns,
						// so only non-empty tokens are counted: token 1 is read as the PID and
						// token 2 as the PPID.
						for ( int i=0; i < psColumn.length && columnCount < 3; i++ ) { 
							if ( psColumn[i].length() > 0 ) { 
								if ( 1 == columnCount ) { 
									ppid = psColumn[i];
								}
								if ( 2 == columnCount && psColumn[i].equals( String.valueOf(parentPid) ) ) { 
									android.os.Process.killProcess( Integer.parseInt(ppid) );
									// Queuing the killed child lets a later pass find and kill
									// that child's own children.
									tempPid.add( Integer.parseInt(ppid) );
									break;
								}
								columnCount++;
							}
						}
					} else { 
						String pkg = null;
						// The text after the last space is taken as the process name.
						int len2 = psResult.lastIndexOf(" ");
						if ( len2 > 0 ) { 
							pkg = psResult.substring( len2 + 1 );
							pkg.replaceAll(" ", "");
							String owner = psColumn[0].replaceAll(" ", "");
							// This app's main process and its gameplugin process are skipped so
							// the cleanup does not kill the caller or the plugin host.
							if ( true == pkg.equals( context.getPackageName()) ||
									 true == pkg.contains( context.getPackageName() + ":platform.gameplugin" ) ) { 
								continue;
							} else if ( owner.equals( userName ) ) {  
								int pidColumn = 0;
								String ppid = null;
								for ( int i=0; i < psColumn.length ; i++ ) {			
									if ( psColumn[i].length() > 0 ) { 
										if ( 1 == pidColumn ) { 
											ppid = psColumn[i];
										}
										if ( 2 == pidColumn && Integer.parseInt(psColumn[i]) == 1 ) { 
											if ( null != ppid ) 
												android.os.Process.killProcess( Integer.parseInt(ppid) );
										}
										pidColumn++;
									}
								}
							}
						}
					}				
				}
				// The head is removed only after its scan. Children appended above keep the loop
				// running until a pass finds no further descendants.
				allProcess.remove( 0 );
				if ( tempPid.size() > 0 ) { 
					for ( int i=0; i < tempPid.size(); i++ ) {
						allProcess.add( tempPid.get(i) );
					}
					
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		} finally {
			if ( null != bufferedReader ) { 
				try { 
					bufferedReader.close();
				}catch(Exception ex){
					;
				}
			}
		}
	}
	
	
	/**
	 * Kills processes whose ps line contains pkgName: those whose PPID token is "1", and, when
	 * isAllKilled is set, any other match except this process. Matching is by substring, so
	 * "com.a" also hits "com.a:remote". A null or empty pkgName returns at once.
	 */
	public void killZombieProcess(String pkgName, boolean isAllKilled) {
		try {
			if (pkgName == null || pkgName.length() == 0) {
				return;
			}

			BufferedReader bufferedReader = null;
			try {
				Process process = Runtime.getRuntime().exec("/system/bin/sh -c ps");
				bufferedReader = new BufferedReader(new InputStreamReader(
														process.getInputStream()));
				String psResult;
				while ((psResult = bufferedReader.readLine()) != null) {
					String[] psColumn = psResult.split(" ");
					if ( psResult.indexOf(pkgName) >= 0) {
						String ppid = "-1";
						int columnCount = 0;
						for ( int i=0; i < psColumn.length && columnCount < 3; i++ ) { 
							if ( psColumn[i].length() > 0 ) { 
								if ( 1 == columnCount ) { 
									ppid = psColumn[i];
								}
								// The PPID-1 check comes first, so an orphan is killed whatever
								// isAllKilled says; the break stops token scanning for that line
								// only.
								if ( 2 == columnCount ) { 
									if ( psColumn[i].equals( "1") ) { 
										android.os.Process.killProcess( Integer.parseInt(ppid) );
										break;
									}
									if ( isAllKilled && 
										 (Integer.parseInt(ppid) != android.os.Process.myPid() )) { 
										android.os.Process.killProcess( Integer.parseInt(ppid) );
										break;
									}
								}
								columnCount++;
							}
						}
					}
				}
			}catch(Exception ex){
				ex.printStackTrace();
			} finally {
				if ( null != bufferedReader ) {
					try { 
						bufferedReader.close();
					}catch(Exception ex){
						;
					}
				}	
			}
		} catch ( Exception ex ) { 
			ex.printStackTrace();
		}	
	}

	/**
	 * Finds the ps row whose last non-empty token equals this package name exactly and returns its
	 * first column, the owning user. Returns null when no row matches or ps fails.
	 */
	private static String getUserName(Context context) {
		BufferedReader bufferedReader = null;
		String userName = null;
		try {
			Process process = Runtime.getRuntime().exec("/system/bin/sh -c ps");
			bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String psResult;
			while ((psResult = bufferedReader.readLine()) != null) {
				String[] psColumn = psResult.split(" ");
				if ( psResult.indexOf( context.getPackageName() ) >= 0 ) { 
					if ( psColumn.length > 0 ) { 
						int i = psColumn.length - 1;
						String strTemp = null; 
						for ( ; i >= 0; i-- ) {
							if ( psColumn[i] == null ) { 
								continue;
							}
							strTemp = psColumn[i].replaceAll(" ", "");
							if ( strTemp.length() > 0 ) { 
								break;
							}
						}
						if ( null != strTemp && strTemp.equals( context.getPackageName() ) ) {
							userName = psColumn[0];
							userName.replaceAll(" ", "");
							break;
						}
					}
				}
			}
		}catch(Exception ex){
			;
		} finally {
			if ( null != bufferedReader ) {
				try { 
					bufferedReader.close();
				}catch(Exception ex){
					;
				}
			}	
		}
		return userName;

	}

	/**
	 * Resolves the code path of an installed package. PackageManager's sourceDir is used when it
	 * can be read and exists. Otherwise /data/app/<pkg> is returned if it exists, and then
	 * numbered install paths are probed. Returns null for an empty pkg or when nothing exists.
	 */
	public static String getInstalledApkPath(Context context, String pkg) {
		if(pkg == null || pkg.length() == 0) {
			return null;
		}

		String apkDir = "/data/app/" + pkg;
		boolean splitApkLayout = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
		String apkPath = "/data/app/" + pkg + ".apk";
		if(splitApkLayout) {
			apkDir = "/data/app/" + pkg;
			apkPath = "/data/app/" + pkg + "-1/base.apk";
		}

		try {
			// On success both variables hold sourceDir, so the existence check below returns it
			// directly. If the lookup throws, the guessed layout paths stay in place.
			apkDir = new File(context.getPackageManager().getApplicationInfo(pkg, 0).sourceDir).getAbsolutePath();
			apkPath = apkDir;
		}
		catch(Exception e) {
			e.printStackTrace();
		}

		if(new File(apkDir).exists()) {
			return apkDir;
		}

		if(!new File(apkPath).exists()) {
			boolean found = false;
			// probe the numbered install locations used by the package manager
			for(int i = 1; i < 100; ++i) {
				// For pkg "a.b" on Lollipop or later this tries /data/app/a.b-1/base.apk up to
				// /data/app/a.b-99/base.apk; on older releases it tries /data/app/a.b-1.apk and so
				// on.
				String candidate = splitApkLayout ? apkDir + "-" + i + "/base.apk" : apkDir + "-" + i + ".apk";
				if(new File(candidate).exists()) {
					apkPath = candidate;
					found = true;
					break;
				}
			}
			if(!found) {
				// apkDir already failed the existence check above, so in this case the final check
				// normally returns null.
				apkPath = apkDir;
			}
		}

		if(!new File(apkPath).exists()) {
			Log.d("GameUtil", "getInstalledApkPath not find");
			return null;
		}
		return apkPath;
	}

	public static GameUtil getIntance() {
		if(instance == null) {
			instance = new GameUtil();
		}
		return instance;
	}

	/**
	 * Returns the free bytes on the filesystem that holds path. A path that is not an existing
	 * directory is measured through its parent, so a file not yet created can be checked before
	 * writing. From API 9 File.getFreeSpace is used; older releases multiply available blocks by
	 * block size, for example 1000 × 4096 = 4,096,000 bytes.
	 */
	public static long getFreeSpace(String path) {

		long sFreeSpace = 0;

		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			File filePath = new File(path);
			if(!filePath.isDirectory()) {
				filePath = filePath.getParentFile();
			}
			sFreeSpace = filePath.getFreeSpace();
		}
		else {  
			StatFs statFs = new StatFs(path); 
			long blockSize = statFs.getBlockSize(); 
			long availableBlocks = statFs.getAvailableBlocks(); 
			sFreeSpace = availableBlocks * blockSize;   
		}

		return sFreeSpace;
	}

	/**
	 * Same measurement as the String overload, starting from a File.
	 */
	public static long getFreeSpace(File filePath) {
		long sFreeSpace = 0;
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {

			if(!filePath.isDirectory()) {
				filePath = filePath.getParentFile();
			}
			sFreeSpace = filePath.getFreeSpace();
		}
		else {  
			StatFs statFs = new StatFs(filePath.getPath()); 
			long blockSize = statFs.getBlockSize(); 
			long availableBlocks = statFs.getAvailableBlocks(); 
			sFreeSpace = availableBlocks * blockSize;   
		}

		return sFreeSpace;
	}

	/**
	 * Returns 0 when the package is not installed or the lookup fails for any other reason.
	 */
	public static int getApkVersion(Context context, String pkg) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(pkg, 0);
			return packageInfo.versionCode;
		}
		catch(Exception e) {
			return 0;
		}
	}

	/**
	 * Parses the archive without installing it and returns the manifest package name. Returns null
	 * for a null context, an empty or missing path, or an archive that cannot be parsed.
	 */
	public static String getPackageNameFromApk(Context context, String apk) {
		String pkgName = null;
		if(apk != null && apk.length() != 0 && (new File(apk)).exists() && context != null) {
			PackageManager pm = context.getPackageManager();
			PackageInfo packageInfo = null;

			try {
				packageInfo = pm.getPackageArchiveInfo(apk, PackageManager.GET_ACTIVITIES);
			}
			catch(Exception e) {
				e.printStackTrace();
			}

			if(packageInfo != null) {
				ApplicationInfo ai = packageInfo.applicationInfo;
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && ai != null) {
					// Pointing sourceDir and publicSourceDir at the archive lets later
					// PackageManager resource calls on this ApplicationInfo read from the file.
					ai.sourceDir = apk;
					ai.publicSourceDir = apk;
				}

				if(ai != null) {
					pkgName = ai.packageName;
				}
			}

			return pkgName;
		}
		else {
			return null;
		}
	}

	public static boolean isAppInstalled(Context context, String pkg) {
		boolean installed = false;

		try {
			// getPackageInfo throws NameNotFoundException for an absent package, which lands in
			// the catch and leaves the result false.
			if(context.getPackageManager().getPackageInfo(pkg, 0) != null) {
				installed = true;
			}
		}
		catch(Exception e) {
			Log.e("GameUtil", "isAppInstalled: exception = " + e.getMessage());
		}

		return installed;
	}

	/**
	 * Reconciles a stored version with the manifest meta-data integer metaKey. A positive stored
	 * value is kept unless the manifest value is higher, in which case the manifest value is
	 * adopted and saved; otherwise the manifest value, possibly -1, is saved and returned.
	 * Example: stored "3" and meta-data 5 give "5". A non-numeric stored string makes parseInt
	 * throw, and that string is returned unchanged.
	 */
	public static String getCurrentVersionByKey(Context context, String key, String prefKey, String metaKey) {
		Log.v("GameUtil", "getCurrentVersionByKey : " + key + "\t" + prefKey + "\t" + metaKey);
		String version = "-1";

		try {
			// Multi-process mode, used from Honeycomb on, makes the app's other processes reload
			// changes to this shared file.
			SharedPreferences platformInfo = context.getSharedPreferences("platform", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB?Context.MODE_PRIVATE:Context.MODE_MULTI_PROCESS);
			version = platformInfo.getString(prefKey, "-1");
			if(Integer.parseInt(version) > 0) {
				int metaVersion = getVersionByKey(context, metaKey);
				if(Integer.parseInt(version) < metaVersion) {
					version = String.valueOf(metaVersion);
					// The write key is "current_" + key + "_version" while the read uses prefKey,
					// so a saved value is read back only when prefKey has exactly that form.
					saveVersionToFileByKey(context, version, key);
				}
				return version;
			}

			version = String.valueOf(getVersionByKey(context, metaKey));
			saveVersionToFileByKey(context, version, key);
		}
		catch(Exception e) {
			e.printStackTrace();
		}

		return version;
	}

	/**
	 * Reads an int from this app's own manifest meta-data. The result is -1 when the key is
	 * absent, and also when there is no meta-data at all, because the null Bundle throws into the
	 * catch.
	 */
	public static int getVersionByKey(Context context, String key) {
		int version = -1;

		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			version = appInfo.metaData.getInt(key, -1);
		}
		catch(Exception e) {
			Log.d("GameUtil", key + " e:" + e);
		}

		return version;
	}

	public static void saveVersionToFileByKey(Context context, String result, String xmlKey) {
		Log.v("GameUtil", "saveVersionToFileByKey  xml_key :" + xmlKey + "  result:" + result);
		SharedPreferences platformInfo = context.getSharedPreferences("platform", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB?Context.MODE_PRIVATE:Context.MODE_MULTI_PROCESS);
		// commit writes synchronously, so the value is on disk before the method returns.
		platformInfo.edit().putString("current_" + xmlKey + "_version", result).commit();
	}

	/**
	 * The result always ends with a slash so callers can append subpaths. With storage mounted,
	 * package "com.x" maps to a hidden "/.com.x/" folder on external storage; otherwise it maps to
	 * /data/data/com.x/.
	 */
	public static String getOwnAppRootDir(Context context) {
		String pkgName = context.getPackageName();
		return Environment.getExternalStorageState().equals("mounted")?Environment.getExternalStorageDirectory().toString() + "/." + pkgName + "/":"/data/data/" + pkgName + "/";
	}

	/**
	 * Returns null when the archive cannot be parsed; callers below depend on that null check.
	 */
	public static PackageInfo getPackageInfo(Context context, String apk) {
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo = null;

		try {
			packageInfo = pm.getPackageArchiveInfo(apk, PackageManager.GET_ACTIVITIES);
		}
		catch(Exception e) {
			e.printStackTrace();
		}

		return packageInfo;
	}

	public static Drawable getAppIcon(Context context, String apk) {
		PackageManager pm = context.getPackageManager();
		PackageInfo info = getPackageInfo(context, apk);
		if(info == null) {
			return null;
		}
		else {
			ApplicationInfo appInfo = info.applicationInfo;
			// The archive path is set so that the icon is loaded from the archive's own resources.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				appInfo.sourceDir = apk;
				appInfo.publicSourceDir = apk;
			}

			return pm.getApplicationIcon(appInfo);
		}
	}

	/**
	 * Returns 0 for an unparsable archive, so 0 cannot be told apart from a real versionCode of 0.
	 */
	public static int getAppVerCode(Context context, String apk) {
		PackageManager pm = context.getPackageManager();
		PackageInfo info = getPackageInfo(context, apk);
		if(info == null) {
			return 0;
		}
		else {
			return info.versionCode;
		}
	}

	/**
	 * A BitmapDrawable hands back its own backing bitmap. Any other drawable is drawn into a new
	 * ARGB_8888 bitmap at its intrinsic size. A negative intrinsic size, which drawables without a
	 * fixed size report, gives null.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		if(drawable == null) {
			return null;
		}
		else if(drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable)drawable).getBitmap();
		}
		else {
			int width = drawable.getIntrinsicWidth();
			int height = drawable.getIntrinsicHeight();
			if(width >= 0 && height >= 0) {
				Bitmap.Config config = Bitmap.Config.ARGB_8888;
				Bitmap bitmap = Bitmap.createBitmap(width, height, config);
				Canvas canvas = new Canvas(bitmap);
				drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
				drawable.draw(canvas);
				return bitmap;
			}
			else {
				return null;
			}
		}
	}

	public static BitmapDrawable drawableToBitmapDrawable(Drawable drawable, Context context) {
		Bitmap bitmap = drawableToBitmap(drawable);
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	/**
	 * Returns "" when no domain has been stored, and null only if reading the preferences throws.
	 */
	public static String getSpareDomain(Context context) {
		String spareDomain = null;

		try {
			SharedPreferences preferences = context.getSharedPreferences("domain", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB?Context.MODE_PRIVATE:Context.MODE_MULTI_PROCESS);
			spareDomain = preferences.getString("spareDomain", "");
		}
		catch(Exception e) {
			Log.d("GameUtil", "getSpareDomain e:" + e);
		}

		return spareDomain;
	}

	/**
	 * Returns the authorities of the installed content providers whose read or write permission
	 * equals permission, or null when none do or permission is null. On a call made while the
	 * cache is empty it scans every installed package's providers once.
	 */
	private static List<String> getAuthorityFromPermission(Context context, String permission) {
		if(permission == null) {
			return null;
		}
		else {
			// The map is rebuilt only while it is empty; after that every lookup reuses the first
			// scan as is.
			if(mPermissonMap == null || mPermissonMap.size() == 0) {
				mPermissonMap = new HashMap();
				PackageManager packageManager = context.getPackageManager();
				List packlist = packageManager.getInstalledPackages(PackageManager.GET_PROVIDERS);
				if(packlist != null) {
					Iterator iterator = packlist.iterator();

					while(iterator.hasNext()) {
						PackageInfo pak = (PackageInfo)iterator.next();
						ProviderInfo[] providers = pak.providers;
						if(providers != null) {
							int count = providers.length;

							for(int index = 0; index < count; ++index) {
								ProviderInfo provider = providers[index];
								if(provider != null && provider.readPermission != null) {
									List tempList;
									// The first provider seen with a permission creates its list
									// and later ones append. A provider whose read and write
									// permissions are the same is added twice to that list.
									if(!mPermissonMap.containsKey(provider.readPermission)) {
										tempList = new ArrayList();
										tempList.add(provider.authority);
										mPermissonMap.put(provider.readPermission, tempList);
									}
									else {
										tempList = (List)mPermissonMap.get(provider.readPermission);
										if(tempList != null) {
											tempList.add(provider.authority);
											mPermissonMap.put(provider.readPermission, tempList);
										}
									}
								}

								List writeList;
								if(provider != null && provider.writePermission != null) {
									if(!mPermissonMap.containsKey(provider.writePermission)) {
										writeList = new ArrayList();
										writeList.add(provider.authority);
										mPermissonMap.put(provider.writePermission, writeList);
									}
									else {
										writeList = (List)mPermissonMap.get(provider.writePermission);
										writeList.add(provider.authority);
										mPermissonMap.put(provider.writePermission, writeList);
									}
								}
							}
						}
					}
				}
			}

			return mPermissonMap != null && mPermissonMap.containsKey(permission)?(List)mPermissonMap.get(permission):null;
		}
	}

	/**
	 * Check-and-set on "shortcut" + pkg: the first call for a package stores the current time and
	 * returns false, and every later call returns true.
	 */
	public static boolean isAddedBefore(Context context, String pkg) {
		SharedPreferences platformInfo = context.getSharedPreferences("platform", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB?Context.MODE_PRIVATE:Context.MODE_MULTI_PROCESS);
		long timestamp = platformInfo.getLong("shortcut" + pkg, 0L);
		long current = System.currentTimeMillis();
		if(timestamp != 0L) {
			return true;
		}
		else {
			platformInfo.edit().putLong("shortcut" + pkg, current).commit();
			return false;
		}
	}

	/**
	 * The first call stores its time as the reference. The method returns true while the current
	 * time is within 604800000 ms (7 × 24 × 3600 × 1000) of it, so a call 8 days after the first
	 * returns false.
	 */
	public static boolean inOneWeek(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("receiver", Context.MODE_PRIVATE);
		long firstTime = preferences.getLong("firtlaunchtime", 0L);
		if(firstTime == 0L) {
			firstTime = System.currentTimeMillis();
			preferences.edit().putLong("firtlaunchtime", firstTime).commit();
		}

		long time = System.currentTimeMillis();
		return time - firstTime <= 604800000L;
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
		// 27.5 + 0.5 = 28.
		return (int)(dpValue * scale + 0.5F);
	}

	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// The reverse rounding: 28 px at density 2.75 is 10.18, and 10.18 + 0.5 truncates to 10.
		return (int)(pxValue / scale + 0.5F);
	}

	public static Bitmap getBitmap(Drawable drawable) {
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		// getOpacity returns -1 (PixelFormat.OPAQUE) for fully opaque drawables, which get RGB_565
		// with no alpha channel at half the memory; all others get ARGB_8888.
		Bitmap bitmap = Bitmap.createBitmap(width, height, drawable.getOpacity() != -1?Bitmap.Config.ARGB_8888:Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Rasterizes the drawable at its intrinsic size and rescales it to w by h with filtering. A
	 * 48×48 icon asked for 96×72 scales by 2.0 horizontally and 1.5 vertically.
	 */
	public static Drawable zoomDrawable(Drawable drawable, int w, int h) {
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		Bitmap oldBitmap = getBitmap(drawable);
		Matrix matrix = new Matrix();
		float scaleWidth = (float)w / (float)width;
		float scaleHeight = (float)h / (float)height;
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap newBitmap = Bitmap.createBitmap(oldBitmap, 0, 0, width, height, matrix, true);
		return new BitmapDrawable(newBitmap);
	}

	public static int getShareAppNum() {
		return SHARE_APPS.length;
	}

	/**
	 * Returns the index of pkg in SHARE_APPS, or -1. The index is the one getShareAppPkg and
	 * getShareAppActivity(int) accept.
	 */
	public static int specialShareApp(String pkg) {
		for(int i = 0; i < SHARE_APPS.length; ++i) {
			if(SHARE_APPS[i].equals(pkg)) {
				return i;
			}
		}

		return -1;
	}

	public static String getShareAppPkg(int i) {
		return i >= 0 && i < SHARE_APPS.length?SHARE_APPS[i]:null;
	}

	/**
	 * Looks up the share activity paired with pkg, or null when pkg is not a share app.
	 */
	public static String getShareAppActivity(String pkg) {
		for(int i = 0; i < SHARE_APPS.length; ++i) {
			if(SHARE_APPS[i].equals(pkg)) {
				return SHARE_APPS_ACTIVITY[i];
			}
		}

		return null;
	}

	public static String getShareAppActivity(int i) {
		return i < SHARE_APPS_ACTIVITY.length?SHARE_APPS_ACTIVITY[i]:null;
	}

	/**
	 * Reads the label from an uninstalled archive. Returns "" when the archive cannot be parsed or
	 * has no label.
	 */
	public static String getAppName(Context context, String apk) {
		String appName = "";
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo = null;

		try {
			packageInfo = pm.getPackageArchiveInfo(apk, PackageManager.GET_ACTIVITIES);
		}
		catch(Exception e) {
			e.printStackTrace();
		}

		if(packageInfo != null) {
			ApplicationInfo appInfo = packageInfo.applicationInfo;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				appInfo.sourceDir = apk;
				appInfo.publicSourceDir = apk;
			}

			appName = (String)pm.getApplicationLabel(appInfo);
			if(appName == null) {
				appName = "";
			}
		}

		return appName;
	}

	/**
	 * Reads the first line of /proc/meminfo, whose second whitespace-separated token is the total
	 * in kB, and formats it. Below 1024 it returns "NKB", below 1048576 whole megabytes, and
	 * otherwise gigabytes to two decimals: 524288 gives "512MB" and 3882000 gives "3.70GB". Any
	 * read failure leaves 0, so the result is "0KB".
	 */
	public static String getTotalMemory() {
		long totalMemory = 0L;

		try {
			FileReader fileReader = new FileReader("/proc/meminfo");
			BufferedReader localBufferedReader = new BufferedReader(fileReader, 8192);
			totalMemory = Long.valueOf(localBufferedReader.readLine().split("\\s+")[1]);
			localBufferedReader.close();
		}
		catch(Exception e) {
			;
		}

		// /proc/meminfo reports the size in KB
		if(totalMemory < 1024L) {
			return totalMemory + "KB";
		}
		if(totalMemory < 1048576L) {
			return totalMemory / 1024L + "MB";
		}
		return String.format(Locale.ENGLISH, "%.2fGB", totalMemory / 1024.0F / 1024.0F);
	}

	/**
	 * Extracts every entry of archieve under decompressDir and returns 0 on success. Each
	 * destination is checked by zipEntryFile before anything is written; an entry that resolves
	 * outside the target throws IOException and stops extraction, and entries already written stay
	 * on disk.
	 */
	public int unZipFile(File archieve, String decompressDir) throws IOException {
		String path = decompressDir;
		// The trailing separator is needed because entry names are appended directly to this path.
		if(!decompressDir.endsWith(File.separator)) {
			path = decompressDir + File.separator;
		}

		ZipFile zipfile = new ZipFile(archieve);
		try {
		Enumeration e = zipfile.entries();

		while(e.hasMoreElements()) {
			ZipEntry ze = (ZipEntry)e.nextElement();
			byte[] buf = new byte[1024];
			BufferedInputStream bis;
			File entryFile;
			try {
				entryFile = zipEntryFile(path, ze.getName());
			}
			catch(IOException ex) {
				zipfile.close();
				throw ex;
			}
			if(ze.isDirectory()) {
				Log.d("upZipFile", "ze.getName() = " + ze.getName());
				String str = path + ze.getName();
				Log.d("upZipFile", "str = " + str);
				File f = entryFile;
				f.mkdir();
			}
			else {
				Log.d("upZipFile", "ze.getName() = " + ze.getName());
				File file = entryFile;
				// Parent directories are created here because directory entries may be missing or
				// may come after the files inside them.
				file.getParentFile().mkdirs();
				BufferedOutputStream buffer = new BufferedOutputStream(new FileOutputStream(file));
				try {
				bis = new BufferedInputStream(zipfile.getInputStream(ze));
				try {

				while(true) {
					int size;
					// The streams are closed once read() reports end of stream; the finally blocks
					// close them again on both normal and failing paths.
					if((size = bis.read(buf, 0, 1024)) == -1) {
						buffer.flush();
						buffer.close();
						bis.close();
						break;
					}

					buffer.write(buf, 0, size);
				}
				}
				finally {
					bis.close();
				}
				}
				finally {
					buffer.close();
				}
			}
		}
		}
		finally {
			zipfile.close();
		}
		return 0;
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before the comparison. With base /sd/out,
	 * the entry "../x" resolves to /sd/x and is rejected. The separator added to the prefix stops
	 * /sd/outside from passing as a child of /sd/out. An entry that resolves to the base itself is
	 * allowed.
	 */
	private static File zipEntryFile(String path, String name) throws IOException {
		File file = new File(path + name);
		String base = new File(path).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		String target = file.getCanonicalPath();
		if(!target.equals(base) && !target.startsWith(prefix)) {
			throw new IOException("zip entry outside target dir: " + name);
		}
		return file;
	}

	/**
	 * Returns the first signer's certificate as hex characters, cut to its first 128 characters,
	 * or "" when the lookup fails.
	 */
	public static String getSignature(Context context) {
		String signatureStr = "";

		try {
			PackageManager pme = context.getPackageManager();
			PackageInfo pi = pme.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] signatures = pi.signatures;
			signatureStr = signatures[0].toCharsString();
			if(signatureStr != null && signatureStr.length() > 128) {
				signatureStr = signatureStr.substring(0, 128);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}

		return signatureStr;
	}

	public String getLauncherPackageName(Context context) {
		Intent intent = new Intent("android.intent.action.MAIN");
		intent.addCategory("android.intent.category.HOME");
		ResolveInfo res = context.getPackageManager().resolveActivity(intent, 0);
		// When several home apps exist and none is the default, the resolver chooser from package
		// "android" answers, and that case maps to "".
		return res.activityInfo == null?"":(res.activityInfo.packageName.equals("android")?"":res.activityInfo.packageName);
	}

	/**
	 * Loads this app's label through its string resource id. If the label is stored as a literal,
	 * labelRes is 0, the lookup throws and the method returns null.
	 */
	public static String getAppName(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_INTENT_FILTERS);
			int labelRes = packageInfo.applicationInfo.labelRes;
			return context.getResources().getString(labelRes);
		}
		catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static int getUserId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("uid", Context.MODE_PRIVATE);
		return prefs.getInt("uid", 0);
	}

	/**
	 * Copies bytes in 8 KB chunks. Identical path strings are skipped because opening the output
	 * first would truncate the source before it is read.
	 */
	public void copyFile(File srcFile, File dstFile) throws IOException {
		Log.d("GameUtil", "copyFile " + srcFile.getPath() + " to " + dstFile.getPath());
		if(!srcFile.getPath().equals(dstFile.getPath())) {
			OutputStream out = new BufferedOutputStream(new FileOutputStream(dstFile));
			try {
			BufferedInputStream in = new BufferedInputStream(new FileInputStream(srcFile));
			try {
			byte[] buf = new byte[8192];

			int size;
			while((size = in.read(buf)) != -1) {
				out.write(buf, 0, size);
			}

			in.close();
			out.flush();
			out.close();
			}
			finally {
				in.close();
			}
			}
			finally {
				out.close();
			}
		}
	}

	/**
	 * Recursively mirrors src under desc, renaming files when isCopy is false and copying them
	 * otherwise. Each target path is desc plus the part of the child's absolute path after src, so
	 * src /a with desc /b sends /a/x/y.txt to /b/x/y.txt. A move renames files only, so the
	 * emptied source directories remain, and rename results are not checked.
	 */
	public void moveDir(String src, String desc, boolean isCopy) {
		Log.d("GameUtil", "moveDir " + src + " to " + desc);
		if(src != null && desc != null) {
			File srcDir = new File(src);
			File descDir = new File(desc);
			if(!descDir.exists() || !descDir.isDirectory()) {
				descDir.mkdirs();
			}

			if(srcDir.exists()) {
				File[] files = srcDir.listFiles();
				if(files != null) {
					for(int i = 0; i < files.length; ++i) {
						String path = files[i].getAbsolutePath();
						if(files[i].isDirectory()) {
							// A child whose path equals src would recurse into the same directory
							// again, so it is skipped.
							if(!path.equals(src) && !path.equals(src + "/")) {
								String descPath = desc + path.substring(src.length());
								moveDir(path, descPath, isCopy);
							}
						}
						else if(!isCopy) {
							files[i].renameTo(new File(desc + path.substring(src.length())));
						}
						else {
							try {
								this.copyFile(files[i], new File(desc + path.substring(src.length())));
							}
							catch(Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}

		}
	}

	/**
	 * Builds a JSON object of device and app fields, encrypts it with AES to Base64, then
	 * URL-encodes it. Empty or null fields are left out, except cqid and uqid, which are kept when
	 * empty, and abTest, which is always "". Returns "" for a null context or if encryption or
	 * encoding throws.
	 */
	public static String getSDKDataParam(Context context) {
		if(context == null) {
			return "";
		}
		else {
			String sdkVer = PhoneInfo.getSDKVersion();
			String andVer = PhoneInfo.getAndroidVersion();
			String pkg = context.getPackageName();
			String model = PhoneInfo.getModel();
			String screen = PhoneInfo.getScreenDensity(context);
			String nettype = PhoneInfo.getNetType(context);
			String sign = getSignature(context);
			String memsize = getTotalMemory();
			String aid = PhoneInfo.getAndroidId(context);
			String fp = PayUtil.getSDCardIdentify(context);
			String cqid = getCqID(context);
			String uqid = getUqID(context);
			Log.d("GameUtil", "getSDKDataParam totalmem:" + memsize);
			JSONObject jObj = new JSONObject();
			String encode = "";

			try {
				if(sdkVer != null && sdkVer.length() > 0) {
					jObj.put("sdkver", sdkVer);
				}

				if(andVer != null && andVer.length() > 0) {
					jObj.put("andver", andVer);
				}

				if(pkg != null && pkg.length() > 0) {
					jObj.put("pkg", pkg);
				}

				if(model != null && model.length() > 0) {
					jObj.put("model", model);
				}

				if(screen != null && screen.length() > 0) {
					jObj.put("screen", screen);
				}

				if(nettype != null && nettype.length() > 0) {
					jObj.put("nettype", nettype);
				}

				if(memsize != null && memsize.length() > 0) {
					jObj.put("meminfo", memsize);
				}

				if(aid != null && aid.length() > 0) {
					jObj.put("aid", aid);
				}

				if(fp != null && fp.length() > 0) {
					jObj.put("fp", fp);
				}

				if(cqid != null) {
					jObj.put("cqid", cqid);
				}

				if(uqid != null) {
					jObj.put("uqid", uqid);
				}

				jObj.put("abTest", "");
				if(sign != null && sign.length() > 0) {
					jObj.put("sign", sign);
				}

				encode = AES.encryptToBase64(jObj.toString());
				// Base64 output can contain '+', '/' and '=', which are reserved in URLs, so it is
				// percent-encoded before use as a parameter.
				encode = URLEncoder.encode(encode, "UTF-8");
			}
			catch(JSONException e) {
				e.printStackTrace();
			}
			catch(Exception e) {
				e.printStackTrace();
			}

			return encode;
		}
	}

	/**
	 * Returns true when the installed package's manifest meta-data contains the
	 * com.google.android.gms.version key. A null pkg or a package on NON_GOOGLE_PKG_LIST returns
	 * false without any lookup, and a lookup failure also gives false.
	 */
	public boolean appInfoMeta(String pkg, Context context) {
		if(inNonGMSAppsList(pkg)) {
			return false;
		}
		else {
			ApplicationInfo appInfo = null;
			PackageManager packageManager = null;
			boolean g = false;

			try {
				packageManager = context.getPackageManager();
				if(packageManager != null) {
					appInfo = packageManager.getApplicationInfo(pkg, PackageManager.GET_META_DATA);
					if(appInfo != null && appInfo.metaData != null) {
						g = appInfo.metaData.containsKey("com.google.android.gms.version");
					}
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}

			Log.d("GameUtil", pkg + " " + g + " =" + null);
			return g;
		}
	}

	/**
	 * Performs the same meta-data key test on an uninstalled archive. A null result at any level
	 * (package info, application info or meta-data) gives false.
	 */
	public static boolean appInfoMetaByApk(String apk, Context context) {
		boolean g = false;

		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo packageInfo = pm.getPackageArchiveInfo(apk, PackageManager.GET_META_DATA);
			Log.d("GameUtil", ": " + packageInfo);
			ApplicationInfo appInfo = packageInfo == null?null:packageInfo.applicationInfo;
			Log.d("GameUtil", "appInfo: " + appInfo);
			Bundle metaData = appInfo == null?null:appInfo.metaData;
			Log.d("GameUtil", "metaData: " + metaData);
			g = metaData == null?false:metaData.containsKey("com.google.android.gms.version");
		}
		catch(Exception e) {
			e.printStackTrace();
			Log.d("GameUtil", "1: " + e.getLocalizedMessage());
			Log.d("GameUtil", "2: " + e.getMessage());
		}

		return g;
	}

	/**
	 * Two-step check for login SDK index sdk: the SDK's activity must resolve inside pkg, and then
	 * the matching provider app must be installed with a launch intent. A value of sdk outside 0
	 * to 6 matches no case and returns false.
	 */
	public boolean loginActivityExists(Context context, String pkg, int sdk) {
		Intent resolveIntent = null;
		PackageManager pm = null;
		boolean exist = false;
		boolean activityExists;
		switch(sdk) {
		case LOGIN_FB:
			activityExists = this.activityExists(context, pkg, LOGIN_SDK_FPS[sdk], false);
			if(activityExists) {
				pm = context.getPackageManager();

				try {
					resolveIntent = pm.getLaunchIntentForPackage("com.facebook.katana");
				}
				catch(Exception e) {
					;
				}

				// This branch alone accepts a second, fixed package when the first has no launch
				// intent.
				if(resolveIntent == null) {
					try {
						resolveIntent = pm.getLaunchIntentForPackage("com.facebook.orca");
					}
					catch(Exception e) {
						;
					}
				}

				exist = resolveIntent != null;
			}
			else {
				exist = activityExists;
			}
			break;
		case LOGIN_TWITTER:
			activityExists = this.activityExists(context, pkg, LOGIN_SDK_FPS[sdk], false);
			if(activityExists) {
				pm = context.getPackageManager();

				try {
					resolveIntent = pm.getLaunchIntentForPackage("com.twitter.android");
				}
				catch(Exception e) {
					;
				}

				exist = resolveIntent != null;
			}
			else {
				exist = activityExists;
			}
			break;
		case LOGIN_EVERNOTE:
			activityExists = this.activityExists(context, pkg, LOGIN_SDK_FPS[sdk], false);
			if(activityExists) {
				pm = context.getPackageManager();

				try {
					resolveIntent = pm.getLaunchIntentForPackage("com.evernote");
				}
				catch(Exception e) {
					;
				}

				exist = resolveIntent != null;
			}
			else {
				exist = activityExists;
			}
			break;
		case LOGIN_WX:
			// The class name is built from the game package, so pkg "com.x.game" checks
			// "com.x.game.wxapi.WXEntryActivity".
			activityExists = this.activityExists(context, pkg, pkg + LOGIN_SDK_FPS[sdk], false);
			if(activityExists) {
				pm = context.getPackageManager();

				try {
					resolveIntent = pm.getLaunchIntentForPackage("com.tencent.mm");
				}
				catch(Exception e) {
					;
				}

				exist = resolveIntent != null;
			}
			else {
				exist = activityExists;
			}
			break;
		case LOGIN_QQ:
			activityExists = this.activityExists(context, pkg, LOGIN_SDK_FPS[sdk], false);
			if(activityExists) {
				pm = context.getPackageManager();

				try {
					resolveIntent = pm.getLaunchIntentForPackage("com.tencent.mobileqq");
				}
				catch(Exception e) {
					;
				}

				exist = resolveIntent != null;
			}
			else {
				exist = activityExists;
			}
			break;
		case LOGIN_TAOBAO:
			activityExists = this.activityExists(context, pkg, pkg + LOGIN_SDK_FPS[sdk], false);
			if(activityExists) {
				pm = context.getPackageManager();

				try {
					resolveIntent = pm.getLaunchIntentForPackage(LOGIN_SDK_PKGS[sdk]);
				}
				catch(Exception e) {
					;
				}

				exist = resolveIntent != null;
			}
			else {
				exist = activityExists;
			}
			break;
		case LOGIN_WEIBO:
			activityExists = this.activityExists(context, pkg, LOGIN_SDK_FPS[sdk], false);
			if(activityExists) {
				pm = context.getPackageManager();

				try {
					resolveIntent = pm.getLaunchIntentForPackage(LOGIN_SDK_PKGS[sdk]);
				}
				catch(Exception e) {
					;
				}

				exist = resolveIntent != null;
			}
			else {
				exist = activityExists;
			}
		}

		return exist;
	}

	/**
	 * Resolves an explicit component (pkg, fp) against PackageManager. Returns false when any
	 * argument is null, when the component does not resolve, or when resolution throws.
	 */
	private boolean activityExists(Context context, String pkg, String fp, boolean thirdComp) {
		if(context != null && pkg != null && fp != null) {
			PackageManager pm = null;
			Intent resolveIntent = null;
			boolean exist = false;

			try {
				pm = context.getPackageManager();
				resolveIntent = new Intent();
				ComponentName cn = new ComponentName(pkg, fp);
				resolveIntent.setComponent(cn);
				ResolveInfo resolveInfo = pm.resolveActivity(resolveIntent, 0);
				exist = resolveInfo != null;
			}
			catch(Exception e) {
				e.printStackTrace();
			}

			return exist;
		}
		else {
			return false;
		}
	}

	/**
	 * A null pkg counts as listed, so appInfoMeta returns false before it could pass null to
	 * PackageManager.
	 */
	private boolean inNonGMSAppsList(String pkg) {
		if(pkg == null) {
			return true;
		}
		else {
			String[] nonGmsPkgs = NON_GOOGLE_PKG_LIST;
			int count = nonGmsPkgs.length;

			for(int i = 0; i < count; ++i) {
				String s = nonGmsPkgs[i];
				if(pkg.equals(s)) {
					return true;
				}
			}

			return false;
		}
	}

	/**
	 * Returns true only when the com.google.android.gms package is installed.
	 */
	public boolean gmsExists(Context context) {
		PackageInfo packageInfo = null;
		boolean exist = false;

		try {
			PackageManager pm = context.getPackageManager();
			packageInfo = pm.getPackageInfo("com.google.android.gms", 0);
			exist = packageInfo != null;
		}
		catch(Exception e) {
			;
		}

		return exist;
	}

	/**
	 * Returns total memory in whole megabytes from the kB figure in /proc/meminfo, truncated:
	 * 3882000 kB gives 3791. Returns 0 when the file cannot be read or parsed.
	 */
	public static long getTotalMemory(Context context) {
		String str1 = "/proc/meminfo";
		String str2 = "";
		String[] arrayOfString = null;
		long initial_memory = 0L;

		try {
			FileReader fileReader = new FileReader(str1);
			BufferedReader localBufferedReader = new BufferedReader(fileReader, 8192);
			str2 = localBufferedReader.readLine();
			arrayOfString = str2.split("\\s+");
			initial_memory = Long.valueOf(arrayOfString[1]);
			localBufferedReader.close();
		}
		catch(Exception e) {
			e.printStackTrace();
		}

		return initial_memory / 1024L;
	}

	/**
	 * Returns "" for a null context or when no value has been stored.
	 */
	public static String getUqID(Context ctx) {
		if(ctx == null) {
			return "";
		}
		else {
			SharedPreferences preferences = ctx.getSharedPreferences("hello", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB?Context.MODE_PRIVATE:Context.MODE_MULTI_PROCESS);
			return preferences.getString("statistics_uqid", "");
		}
	}

	/**
	 * The value in preferences wins. Only when it is empty is the "cqid" entry of info.data used,
	 * and if both are empty the result is "".
	 */
	public static String getCqID(Context ctx) {
		if(ctx == null) {
			return "";
		}
		else {
			SharedPreferences preferences = ctx.getSharedPreferences("hello", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB?Context.MODE_PRIVATE:Context.MODE_MULTI_PROCESS);
			String cqid = preferences.getString("statistics_cqid", "");
			if(TextUtils.isEmpty(cqid)) {
				String fileCqid = getInfoFromFile(ctx, "cqid");
				if(!TextUtils.isEmpty(fileCqid)) {
					return fileCqid;
				}
			}

			return cqid;
		}
	}

	/**
	 * Joins every line of game_res/info.data without separators, parses the result as one JSON
	 * object and returns key through optString, which gives "" for a missing key. Returns null
	 * when the file is absent, empty, unreadable or not valid JSON.
	 */
	public static String getInfoFromFile(Context ctx, String key) {
		String appRootDir = getOwnAppRootDir(ctx);
		String subDir = "game_res/";
		String fileName = "info.data";
		File f = new File(appRootDir + subDir + fileName);
		if(f.exists()) {
			BufferedReader br = null;

			try {
				br = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
				StringBuilder builder = new StringBuilder();

				String line;
				while((line = br.readLine()) != null) {
					builder.append(line);
				}

				if(builder.length() > 0) {
					try {
						JSONObject jsonobject = new JSONObject(builder.toString());
						return jsonobject.optString(key);
					}
					catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			finally {
				try {
					if(br != null) {
						br.close();
						br = null;
					}
				}
				catch(Exception e) {
					e.printStackTrace();
				}

			}
		}

		return null;
	}

	/**
	 * Adds key=val to info.data once: if the key is already present, the method returns and leaves
	 * the file unchanged, and otherwise it rewrites the file with the existing entries plus the
	 * new one. A null or blank val is ignored. Existing content that fails to parse is dropped, so
	 * the file then holds only the new key.
	 */
	public void saveInfoToFile(Context ctx, String key, String val) {
		if(val != null && val.trim().length() > 0) {
			String appRootDir = getOwnAppRootDir(ctx);
			String subDir = "game_res/";
			String fileName = "info.data";
			File f = new File(appRootDir + subDir + fileName);
			BufferedReader br = null;
			JSONObject addObj = new JSONObject();

			try {
				if(!f.exists()) {
					// Only the directories are created here; FileOutputStream below creates the
					// file itself.
					new File(appRootDir + subDir).mkdirs();
				}
				else {
					try {
						br = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
						StringBuilder builder = new StringBuilder();

						String line;
						while((line = br.readLine()) != null) {
							builder.append(line);
						}

						if(builder.length() > 0) {
							try {
								JSONObject jsonobject = new JSONObject(builder.toString());
								Iterator keys = jsonobject.keys();

								while(true) {
									if(!keys.hasNext()) {
										break;
									}

									String key1 = (String)keys.next();
									String value = jsonobject.optString(key1);
									if(value != null) {
										// the key is already stored, the file is left unchanged
										if(TextUtils.equals(key1, key)) {
											return;
										}

										addObj.putOpt(key1, value);
									}
								}
							}
							catch(Exception e) {
								e.printStackTrace();
							}
						}
					}
					catch(Exception e) {
						e.printStackTrace();
					}
					finally {
						try {
							if(br != null) {
								br.close();
								br = null;
							}
						}
						catch(Exception e) {
							e.printStackTrace();
						}

					}
				}

				addObj.putOpt(key, val);
				FileOutputStream outputStream = new FileOutputStream(f);
				outputStream.write(addObj.toString().getBytes());
				outputStream.flush();
				outputStream.close();
			}
			catch(Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Adds "uqid" and "cqid" (possibly "") to params in place and returns the same object; a null
	 * params is returned as null.
	 */
	public JSONObject addUserIDInfo(Context ctx, JSONObject params) {
		if(params != null) {
			try {
				String uqid = getUqID(ctx);
				String cqid = getCqID(ctx);
				params.put("uqid", uqid);
				params.put("cqid", cqid);
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}

		return params;
	}

	/**
	 * Builds the common request JSON from channel, version, user and device fields, always sending
	 * "imei" and "imsi" as "". The launcher package name is sent as both "packageName" and "pkg".
	 * An exception stops filling at that key, and the partly filled object is still returned.
	 */
	public static JSONObject getRequestParams(Context context) {
		JSONObject params = new JSONObject();
		GameUtil gameUtil = getIntance();
		try {
			params.put("chid", DualaidApkInfo.getApkMainCh(context)+"");
			params.put("subchid", DualaidApkInfo.getApkSubCh(context)+"");

			params.put("vc", DualaidApkInfo.getApkVersion(context)+"");
			params.put("uid", VersionManager.getUserId(context));
			String packageName =  gameUtil.getLauncherPackageName(context);
			params.put("packageName", packageName);
			params.put("vn", DualaidApkInfo.getApkVersionName(context));
			LogUtil.d("GameUtil", "aid:"+PhoneInfo.getAndroidId(context));
			params.put("aid", PhoneInfo.getAndroidId(context));
			params.put("imei", "");
			params.put("compver", DualaidApkInfo.getCompVersion(context));
			params.put("mainver", DualaidApkInfo.getCurrentMainVersion(context));
			params.put("api", Build.VERSION.SDK_INT+"");
			params.put("release", Build.VERSION.RELEASE);
			params.put("abi", Build.CPU_ABI);
			params.put("pkg", packageName);
			params.put("imsi", "");
			params.put("rid", VersionManager.getRid(context));
			params.put("abtest", VersionManager.getAbtest(context)+"");
			params = gameUtil.addUserIDInfo(context,params);
			// URLEncoder turns spaces into '+', and the replaceAll changes them to %20, so a model
			// "Model X" is sent as "Model%20X".
			params.put("brand", URLEncoder.encode(Build.BRAND,"UTF-8").replaceAll("\\+", "%20"));
			params.put("manufacturer", URLEncoder.encode(Build.MANUFACTURER,"UTF-8").replaceAll("\\+", "%20"));
			params.put("model", URLEncoder.encode(Build.MODEL,"UTF-8").replaceAll("\\+", "%20"));
			params.put("product", URLEncoder.encode(Build.PRODUCT,"UTF-8").replaceAll("\\+", "%20"));
			params.put("productId", 2);
		}catch (Exception e){
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * Returns the archive's full first signature string, without the 128-character cut that
	 * getSignature applies. Returns "" for bad input or when parsing fails.
	 */
	public static String getSignStr(Context context, String apk) {
		if(context != null && !TextUtils.isEmpty(apk)) {
			String signStr = "";

			try {
				PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(apk, PackageManager.GET_SIGNATURES);
				signStr = packageInfo.signatures[0].toCharsString();
				LogUtil.d("GameUtil", "getSignStr\t" + apk + "\t" + signStr);
			}
			catch(Exception e) {
				e.printStackTrace();
			}

			return signStr;
		}
		else {
			return "";
		}
	}

	/**
	 * Returns the MD5 of the UTF-8 bytes as lowercase hex, or "" for empty input. The BigInteger
	 * conversion drops leading zero digits, so a digest starting with 0x0a produces text that
	 * starts with "a" and is shorter than 32 characters.
	 */
	public static String getMD5Three(String str) {
		if(TextUtils.isEmpty(str)) {
			return "";
		}

		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] bytes = str.getBytes("UTF-8");
			md5.update(bytes, 0, bytes.length);
			byte[] digest = md5.digest();
			return new BigInteger(1, digest).toString(16);
		}
		catch(NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		catch(UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * Starts MainActivity with the extra "exit" set to true; this method does not finish any
	 * activity or process itself.
	 */
	public static void exitApp(Context context) {
		Log.d("GameUtil", "exitApp");
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("exit", true);
		context.startActivity(intent);
	}

	/**
	 * The authority must equal the FileProvider authority declared in the manifest as
	 * <package>.fileProvider; FileProvider throws IllegalArgumentException for a file outside its
	 * configured paths.
	 */
	public static Uri getUriForFile(Context context, File file) {
		return FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
	}
}
