/*
 * Loads ad SDK jars stored under dataDir/platformcache/zmAvd into the host class loader and clears
 * their native and compiled output. loadDynamicJar resolves the path with getJarFile, may copy the
 * jar from assets, skips loading while AdJarVersions reports an update is due, and then calls
 * loadJarIntoClassLoader. Those steps check the jar as a zip, compile it ahead of time on most API
 * levels and add it through a HackUtil method called by reflection. checkApkModified caches its
 * answer in static fields for the process, and clearAdSoIfModified uses it to wipe lib_ and oat
 * folders.
 */
package ad.version;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.galtenor.kxqp.avds.AvdsFactory;
import com.galtenor.kxqp.pay.util.HackUtil;
import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.utils.LBPackageDexOptimizer;

import app.info.ApkInfo;
import logging.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.zip.ZipFile;

/**
 * 动态加载广告 jar 的工具类
 */
public class DynamicJarUtils {
    /**
     * Gates copyJarIfEnabled; while false, a missing jar is never restored from assets.
     */
    public static boolean assetCopyEnabled = false;
    /**
     * Opened lazily by checkApkModified and kept for later calls.
     */
    public static SharedPreferences prefs;
    /**
     * Once true, checkApkModified returns apkModified without looking at the file again, so the
     * answer holds for the rest of the process.
     */
    public static boolean modifyChecked = false;
    public static boolean apkModified = false;
    /**
     * Holds the one WebView created by initWebView; it stays null until a call runs on the main
     * thread.
     */
    public static WebView webView;

    /**
     * Returns quietly if the file is missing; a jar that cannot be opened as a zip is deleted and
     * its stored version reset to 0, so the version check treats it as absent.
     */
    public static void loadJarIntoClassLoader(Context context, String jarName, File file) {
        String jarPath = file.getAbsolutePath();
        if (!file.exists()) {
            return;
        }

        // Opening and closing a ZipFile is only a readability check; nothing is read from the
        // entries.
        boolean zipCanUse = true;
        try {
            ZipFile zipFile = new ZipFile(file);
            zipFile.close();
        } catch (IOException e) {
            e.printStackTrace();
            zipCanUse = false;
        } catch (Exception e) {
            e.printStackTrace();
            zipCanUse = false;
        }

        if (!zipCanUse) {
            Log.e("DynamicLoadJarUtils", "addJarToClassLoaderList: zip is error: " + jarPath);
            try {
                File fileZip = new File(jarPath);
                if (fileZip.exists()) {
                    fileZip.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            AdJarVersions.saveJarVersion(context, jarName, 0);
            return;
        }

        String optimizedDirectory = file.getParent();
        // Native libraries go in a lib_<jarName> folder beside the jar, which
        // deleteSoFilesRecursive later removes by that prefix.
        String librarySearchPath = optimizedDirectory+"/lib_"+jarName;
        File libDirFile = new File(librarySearchPath);
        if (!(libDirFile.exists() && libDirFile.isDirectory())) {
            libDirFile.mkdirs();
        }
        ClassLoader classLoader = context.getClassLoader();
        boolean containImageLoader = false;
        // Reading HackUtil.classLoaders below makes the class initialize before its methods are
        // called by reflection.
        Class<HackUtil> hackUtilClass = HackUtil.class;
        //读取静态字段以触发 HackUtil 的初始化
        Map<String, ClassLoader> classLoaderMap = HackUtil.classLoaders;
        // Picks the loading method: if the parent loader can resolve ImageLoaderUtil,
        // addJarToClassLoaderList is used, else addJarToClassLoader.
        if (classLoader != null) {
            ClassLoader parent = classLoader.getParent();
            if (parent != null) {
                try {
                    Class.forName("com.galtenor.kxqp.util.ImageLoaderUtil", false, parent);
                    containImageLoader = true;
                } catch (Exception e) {
                }
            }
        }
        try {
            int apiLevel = Build.VERSION.SDK_INT;
            // Ahead-of-time compilation is skipped on API 31 and 32; a failure there is only
            // logged and loading still goes on.
            if (apiLevel != Build.VERSION_CODES.S && apiLevel != Build.VERSION_CODES.S_V2) {
                // The temp folder is the jar's folder with "platformcache" swapped for
                // "tempDex2Oat"; copyOatAndClean then moves the output back next to the jar.
                String tempDex2OatDir = new File(jarPath).getParent().replace("platformcache", "tempDex2Oat");
                String destDex2OatDir = new File(jarPath).getParent();
                try {
                    LBPackageDexOptimizer.getInstance(context).compile("speed", jarPath, tempDex2OatDir, null, null, null);
                    Logger.d("DynamicLoadJarUtils", "addJarToClassLoaderList tempDex2OatDir = " + tempDex2OatDir + ", destDex2OatDir = " + destDex2OatDir);
                    LBPackageDexOptimizer.copyOatAndClean(tempDex2OatDir, destDex2OatDir);
                } catch (Exception e) {
                    Log.e("DynamicLoadJarUtils", "addJarToClassLoaderList invalid Dex2Oat jarPath = " + jarPath);
                }
            }
            if (containImageLoader) {
                Method method = hackUtilClass.getDeclaredMethod("addJarToClassLoaderList", String.class, String.class, String.class,
                        ClassLoader.class, boolean.class, boolean.class);
                method.invoke(hackUtilClass, jarPath, optimizedDirectory, librarySearchPath, classLoader, false, true);
            } else {
                Method method = hackUtilClass.getDeclaredMethod("addJarToClassLoader", String.class, String.class, String.class,
                        ClassLoader.class, boolean.class, boolean.class);
                method.invoke(hackUtilClass, jarPath, optimizedDirectory, librarySearchPath, classLoader, false, true);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the SDK's asset file readable through the context's AssetManager; if it cannot be
     * opened, the jar path is added as an extra asset path by reflection and the open is tried
     * once more.
     */
    public static void ensureSdkAssetsAdded(Context context, String jarName, File file) {
        initWebView(context);
        String sdkAssetFileName = AvdsFactory.getSdkAssetFileName(jarName);
        // An empty asset name from AvdsFactory means the SDK has no asset to check, so nothing is
        // added.
        if (TextUtils.isEmpty(sdkAssetFileName)) {
            return;
        }
        AssetManager am = context.getAssets();
        boolean assetsCanRead = true;
        try {
            am.open(sdkAssetFileName).close();
        } catch (IOException e) {
            e.printStackTrace();
            assetsCanRead = false;
        } catch (Exception e) {
            e.printStackTrace();
            assetsCanRead = false;
        }
        String jarPath = file.getAbsolutePath();
        if (!(assetsCanRead)) {
            try {
                Method method = AssetManager.class.getDeclaredMethod("addAssetPath", String.class);
                method.invoke(am, jarPath);
                InputStream open = am.open(sdkAssetFileName);
                open.close();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("DynamicLoadJarUtils", "has exception = " + e.getMessage());
            }
        }
    }

    /**
     * Synchronized so the first caller alone reads and, when needed, rewrites the stored time. The
     * key carries the APK version code, so a new version finds no entry, reads 0 and counts as
     * modified.
     */
    public synchronized static boolean checkApkModified(Context context, String pkgName) {
        if (modifyChecked) {
            return apkModified;
        }
        int apkVersion = ApkInfo.getApkVersionCode(context);
        if (prefs == null) {
            prefs = context.getSharedPreferences("apkUpdate", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        }
        long modifiedTimeCache = prefs.getLong("version_resource_modified_time_" + apkVersion, 0);
        String packageResourcePath = context.getPackageResourcePath();
        long lastModifiedTime = new File(packageResourcePath).lastModified();
        // For example, stored 0 or a stored time unlike the APK's current lastModified both set
        // apkModified to true.
        if (modifiedTimeCache == 0L
                || modifiedTimeCache != lastModifiedTime) {
            //if modifiedTimeCache == 0即之前存储的时间戳被清除，或者两者不相等，则认为应用修改过
            apkModified = true;
            // Only the app's own package clears the whole "apkUpdate" file and stores the new
            // time; for another name the result is still true but nothing is saved.
            if (TextUtils.equals(pkgName, context.getPackageName()))
            {
                prefs.edit().clear().commit();
                prefs.edit().putLong("version_resource_modified_time_" + apkVersion, lastModifiedTime).commit();
            }
        }
        modifyChecked = true;
        return apkModified;
    }

    /**
     * Removes compiled and native ad files when checkApkModified reports a change, so the next
     * load builds them again.
     */
    public static void clearAdSoIfModified(Context hostContext, String pkgName) {
        if (checkApkModified(hostContext, pkgName)) {
            deleteAllAdSo(hostContext);
        }
    }

    /**
     * Creates the WebView once and only on the main thread; calls from other threads change
     * nothing.
     */
    public static void initWebView(Context context) {
        Logger.d("DynamicLoadJarUtils", "checkWebViewInit: " + webView);
        try {
            if (Looper.myLooper() == Looper.getMainLooper() && webView == null) {
                webView = new WebView(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Copies the asset named like the jar file, marks it 755 through a shell chmod, then raises
     * the stored version to the jar's plat id. For example, stored 3 and plat id 5 saves 5, but
     * stored 5 and plat id 3 leaves 5.
     */
    public static void copyJarFromAssets(Context context, File jarFile, String jarName) {
        try {
            String fileName = jarFile.getName();
            AssetManager assetsManager = context.getAssets();
            InputStream inputStream = assetsManager.open(fileName);
            if (inputStream != null) {
                OutputStream is = new FileOutputStream(jarFile);
                int length;
                byte[] buffer = new byte[1024];
                length = inputStream.read(buffer);
                // read returns -1 at the end of the stream, and the loop stops on that or on a
                // 0-length read.
                while (length > 0) {
                    is.write(buffer, 0, length);
                    length = inputStream.read(buffer);
                }
                is.flush();
                inputStream.close();
                is.close();
                boolean jarExists = jarFile.exists();
                if (jarExists) {
                    String command = "chmod 755 " + jarFile;
                    Runtime.getRuntime().exec(command);
                }
                final int sdkVersion = AdJarVersions.getJarVersionByName(context, jarName);
                int jarNewVer = AdJarVersions.getPlatIdByJarName(jarName);
                if (jarNewVer > sdkVersion) {
                    AdJarVersions.saveJarVersion(context, jarName, jarNewVer);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wrapper that keeps asset copying behind the assetCopyEnabled flag.
     */
    public static void copyJarIfEnabled(Context context, File jarFile, String jarName) {
        if (assetCopyEnabled) {
            copyJarFromAssets(context, jarFile, jarName);
        }
    }

    /**
     * Clears lib_ and oat folders under zmAvd, then deletes every entry in the data folder whose
     * name contains "app_e_qq_com_".
     */
    public static void deleteAllAdSo(Context mContext) {
        String data_dir = mContext.getApplicationInfo().dataDir;
        String jar_so_part = data_dir + File.separator + "platformcache" + File.separator + "zmAvd";

        File jarDir = new File(jar_so_part);
        if (jarDir.exists()) deleteSoFilesRecursive(jarDir);

        File qqDataDir = new File(data_dir);
        if (qqDataDir.exists()) {
            File[] qDirs = qqDataDir.listFiles((f, filename) -> isAppQqDirName(f, filename));

            if (qDirs != null && qDirs.length > 0) {
                for (int index = 0; index < qDirs.length; index++) {
                    File qfile = qDirs[index];
                    String path = qfile.getAbsolutePath();
                    FileUtil.deleteFile(path);
                }
            }
        }
    }

    /**
     * Walks folders and deletes any folder named "oat" or starting with "lib_" whole, without
     * going into it; plain files such as the jars are kept. A file passed at the top does nothing.
     */
    public static void deleteSoFilesRecursive(File file) {
        if (file == null || !(file.exists())) {
            return;
        }

        if (file.isFile()) {
            return;
        }

        File[] children = file.listFiles();
        if (children == null || children.length <= 0) {
            return;
        }

        for (int i = 0; i < children.length; i++) {
            File child = children[i];
            if (child != null && child.exists()) {
                if (child.isDirectory()) {
                    if (child.getName().startsWith("lib_") || TextUtils.equals(child.getName(), "oat")) {
                        String path = child.getAbsolutePath();
                        FileUtil.deleteFile(path);
                    } else {
                        deleteSoFilesRecursive(child);
                    }
                }
            }
        }
    }

    /**
     * Matches on the name alone; the file argument is ignored.
     */
    public static boolean isAppQqDirName(File file, String filename) {
        return filename.contains("app_e_qq_com_");
    }

    /**
     * Returns null for a null or empty name; otherwise, for name x, the path is
     * dataDir/platformcache/zmAvd/x/x.jar. Only platformcache is created here, not the zmAvd/x
     * folder.
     */
    public static File getJarFile(Context context, String jarName) {
        if (TextUtils.isEmpty(jarName)) {
            Log.e("DynamicLoadJarUtils", "getJarFile: jarName is empty");
            return null;
        }
        String dataDir = context.getApplicationInfo().dataDir;
        String cacheDir = dataDir + File.separator + "platformcache";
        File file = new File(cacheDir);
        if (!file.exists()) {
            file.mkdirs();
        }

        String jarPath = cacheDir + File.separator + "zmAvd" + File.separator + jarName + File.separator + jarName + ".jar";
        return new File(jarPath);
    }

    /**
     * Order matters: the folder is made before copying, existence is checked again after copying,
     * and loading is skipped while AdJarVersions says an update is needed.
     */
    public static void loadDynamicJar(Context context, String jarName) {
        File jarFile = getJarFile(context, jarName);
        if (jarFile == null) {
            Log.e("DynamicLoadJarUtils", "loadDynamicJar: jarFile is null");
            return;
        }
        if (!jarFile.getParentFile().exists()) {
            jarFile.getParentFile().mkdirs();
        }
        boolean jarFileExists = jarFile.exists();
        if (!jarFileExists) {//jar包不存在，则从资源中拷贝
            copyJarIfEnabled(context, jarFile, jarName);
        }
        if (!jarFile.exists()) {
            return;
        }
        boolean isToUpdateWithJarName = AdJarVersions.isUpdateNeededByJarName(context, jarName);
        if (isToUpdateWithJarName) {
            return;
        }
        loadJarIntoClassLoader(context, jarName, jarFile);
    }
}
