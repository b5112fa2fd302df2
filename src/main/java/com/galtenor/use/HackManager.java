package com.galtenor.use;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.util.log.LogUtil;
import pa.ReflectUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class HackManager {

    static final String TAG = "HackManager";

    static StrogeInfo strogeInfo;

    public static StrogeInfo getStrogeInfo() {
        if(strogeInfo == null) {
            strogeInfo = new StrogeInfo();
        }
        return strogeInfo;
    }

    public static void init(StrogeInfo info) {
    }

    public static class Builder {
        String identifing;
        String className;
        Intercept intercept;
        Context context;
        String dependJarClass = "com.galtenor.kxqp.pay.util.HackUtil";

        public Builder(String identifing, String className) {
            this.identifing = identifing;
            this.className = className;
        }

        //依赖的jar的类，判断依赖jar是否已经加载
        public Builder setDependJarClass(String dependJarClass) {
            this.dependJarClass = dependJarClass;
            return this;
        }

        public Builder setIntercept(Intercept intercept) {
            this.intercept = intercept;
            return this;
        }

        public HackManager build(Context context) {
            this.context = context;
            // The context and a non-empty identifing are required. A missing intercept falls back
            // to the default, which always loads.
            if(this.context == null) {
                throw new IllegalArgumentException("context not null");
            }
            if(TextUtils.isEmpty(identifing)) {
                throw new IllegalArgumentException("identifing not null");
            }
            if(intercept == null) {
                intercept = new Intercept();
            }
            return new HackManager(this);
        }
    }

    public static class Intercept {
        //是否需要加载
        public boolean needLoad(String identifing) {
            return true;
        }

        //加载，删除，更新jar前回调
        //return true 后面不再处理
        public boolean begin(String identifing) {
            return false;
        }

        //jar加载完成，删除，更新后回调
        public void end(String identifing) { }

        //如果已经加载，直接返回
        public boolean alreayLoaded(String identifing, String className) {
            if(ReflectUtil.loadClass(className) != null) {
                return true;
            }
            return false;
        }

        //true 后面不再处理
        public boolean handleJarFile(String identifing, String srcPath, String dstPath) {
            return false;
        }

        public static boolean dependJarIsLoaded(Context context, String dependJar) {
            //判断下是基于system模式还是app模式
            ClassLoader mCL = context.getClassLoader();
            if(mCL != null) {
                ClassLoader parent = mCL.getParent();
                if(parent != null) {
                    try {
                        // The lookup uses the parent loader, not the context loader itself, and
                        // does not initialize the class. Any failure counts as not loaded.
                        Class.forName(dependJar, false, parent);
                        return true;
                    } catch (Exception e) {
                        Log.i(TAG, "app mode ");
                    }
                }
            }
            return false;
        }
    }

    final String identifing;
    private Context context;
    final String className;
    private final Intercept intercept;
    String dependJarClass;
    final String assetsFilePath;
    final String loadFilePath;
    final String currentFilePath;
    //assets 中装的jar版本
    final int assetsVersion;
    //已经拷贝到loaded目录的版本，对应loadFilePath
    int loadedVersion;
    //更新的文件版本，对应currentFilePath
    final int currentVersion;

    protected HackManager(Builder builder) {
        identifing = builder.identifing;
        context = builder.context;
        className = builder.className;
        intercept = builder.intercept;
        dependJarClass = builder.dependJarClass;
        // Paths and versions are read once here. Only loadedVersion is updated later.
        assetsFilePath = getStrogeInfo().getFilePath(context, builder.identifing, StrogeInfo.ASSET);
        loadFilePath = getStrogeInfo().getFilePath(context, builder.identifing, StrogeInfo.LOADED);
        currentFilePath = getStrogeInfo().getFilePath(context, builder.identifing, StrogeInfo.CURRENT);
        assetsVersion = getStrogeInfo().getVersion(context, builder.identifing, StrogeInfo.ASSET);
        loadedVersion = getStrogeInfo().getVersion(context, builder.identifing, StrogeInfo.LOADED);
        currentVersion = getStrogeInfo().getVersion(context, builder.identifing, StrogeInfo.CURRENT);
    }

    /**
     * 加载在assets目录或者更新包里面的jar
     */
    public void loadDynamicJar() {
        // Returning here also skips end(), as does the already-loaded case below.
        if(intercept.begin(identifing)) {
            return;
        }
        if(intercept.alreayLoaded(identifing, className)) {
            Log.v(TAG, identifing + " jar is loaded");
            return;
        }
        File destFile = new File(loadFilePath);
        boolean jarInAssetExist = true;
        //检查assets 中是否有此文件
        try {
            // The stream is opened only to test whether the asset exists.
            InputStream is = context.getAssets().open(assetsFilePath);
            is.close();
        } catch (IOException e) {
            jarInAssetExist = false;
            Log.d(TAG, identifing + ".jar not exist");
        }

        //文件存在
        if(destFile.exists()) {
            // A loaded copy older than the assets jar is deleted so it is copied again below.
            if(loadedVersion < assetsVersion){
                destFile.delete();
                Log.e(TAG, "delete loadedVersion < assetsVersion");
            } else if (!jarInAssetExist && (loadedVersion == assetsVersion)) {
                destFile.delete();
                Log.e(TAG, "delete !jarInAssetExist && loadedVersion == assetsVersion");
            }
            // When the assets jar is missing, the saved loaded version is raised to the assets
            // version so that later comparisons do not treat the copy as stale.
            if((jarInAssetExist == false) && (loadedVersion <= assetsVersion)) {
                getStrogeInfo().saveVersion(context, identifing, StrogeInfo.LOADED, assetsVersion);
                loadedVersion = assetsVersion;
            }
        }
        Log.d(TAG, "loadDynamicJar: " + destFile.exists() + "\t" + jarInAssetExist);
        if(destFile.exists() == false) {
            // Version 0 is what getVersion returns when the meta-data is absent, so the jar is not
            // copied then.
            if((assetsVersion > 0) && jarInAssetExist) {
                try {
                    //从assets拷贝
                    copyFile(destFile, context.getAssets().open(assetsFilePath));
                    // Source and destination are the same path, so an interceptor can rework the
                    // copied file in place. The result is not checked here.
                    intercept.handleJarFile(identifing, destFile.getPath(), destFile.getPath());
                    setFilePermission(destFile);
                    loadedVersion = assetsVersion;
                    getStrogeInfo().saveVersion(context, identifing, StrogeInfo.LOADED, loadedVersion);
                }catch(IOException e) {
                    Log.e(TAG, "IOException: " + identifing + " don't exit in assets");
                }
            }
        }

        // This is raised in memory only and not saved, so the comparison below uses at least the
        // assets version.
        if(loadedVersion < assetsVersion) {
            loadedVersion = assetsVersion;
        }
        boolean fileExists = destFile.exists();
        // The update jar is copied only when it is newer than the assets jar, and also newer than
        // the loaded copy or no copy exists. With asset 5, loaded 5 and current 7 it copies; with
        // current 5 it does not.
        if((loadedVersion < currentVersion || !fileExists) && (currentVersion > assetsVersion)) {
            Log.d(TAG, "loadDynamicJar: current " + new File(currentFilePath).exists() + "\t" + currentVersion + "\t" + assetsVersion);
            try {
                // A true result means the interceptor produced the loaded file itself. Otherwise
                // the update jar is copied as is.
                if(intercept.handleJarFile(identifing, currentFilePath, loadFilePath)){
                    Log.d(TAG, "loadDynamicJar: handleJarFile");
                }else{
                    LogUtil.d(TAG, destFile + "\t" + currentFilePath);
                    copyFile(destFile, new BufferedInputStream(new FileInputStream(currentFilePath)));
                }
                setFilePermission(destFile);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "loadDynamicJar: " + e);
            }
            // LOADED is recorded as the current version only when a loaded file is present
            // afterward.
            if(destFile.exists()) {
                Log.d(TAG, "current not exits identifing = " + identifing +
                        ", current_jar_version = " + currentVersion + "\t" + new File(loadFilePath).exists());
                getStrogeInfo().saveVersion(context, identifing, StrogeInfo.LOADED, currentVersion);
            }
        }
        // needLoad is called again in the else branch for the log.
        if(intercept.needLoad(identifing) && destFile.exists()) {
            addJarToClassLoaderList(identifing, loadFilePath, destFile);
        } else {
            Log.e(TAG, "loadDynamicJar no : " + intercept.needLoad(identifing) + "\t" + destFile.exists());
        }
        intercept.end(identifing);
    }

    /**
     * This overwrites destFile and closes the given stream.
     */
    protected void copyFile(File destFile, InputStream is) throws IOException {
        OutputStream outS = new FileOutputStream(destFile);
        int n = 0;
        byte[] b = new byte[1024];
        while ((n = is.read(b)) > 0) {
            outS.write(b, 0, n);
        }
        outS.flush();
        is.close();
        outS.close();
    }

    protected void setFilePermission(File file) throws IOException {
        String command = "chmod 755 " + file;
        // exec is not waited on, so the mode may change after this returns.
        Runtime.getRuntime().exec(command);
    }

    protected void addJarToClassLoaderList(String identifing, String loadFilePath, File destFile) {
        Context mContext = context;
        if(destFile.exists()) {
            String dexFolder = destFile.getParent();
            // Native libraries go in a "lib_<identifing>" folder next to the jar.
            String libFolder = dexFolder + "/lib_" + identifing;
            File libFolderFile = new File(libFolder);
            if(!libFolderFile.exists() || !libFolderFile.isDirectory()) {
                libFolderFile.mkdirs();
            }
            ClassLoader mCl = mContext.getClassLoader();
            Log.d(TAG, "mClassLoader = " + ReflectUtil.classLoader);
            // Only the first class loader set is kept. Later calls do not replace it.
            if(ReflectUtil.classLoader == null) {
                ReflectUtil.classLoader = mCl;
            }
            Class hackUitl = ReflectUtil.loadClass(getStrogeInfo().getHackClass());
            int sdkInt = Build.VERSION.SDK_INT;
            Log.d(TAG, "HackUtil = " + hackUitl  + ", sdkInt = " + sdkInt);
        	// If the depend class is visible through the parent loader, the extra true flag is
        	// passed. Otherwise the raw variant is called with five arguments.
        	if(Intercept.dependJarIsLoaded(mContext, dependJarClass)) {
                ReflectUtil.invokeMethod(new Class[]{String.class, String.class, String.class, ClassLoader.class, boolean.class,
                        boolean.class}, new Object[] {loadFilePath, dexFolder, libFolder, mCl, false, true},
                        "addJarToClassLoaderList", hackUitl);
        	} else {
        	    ReflectUtil.invokeMethod(new Class[]{String.class, String.class, String.class, ClassLoader.class, boolean.class},
                        new Object[] {loadFilePath, dexFolder, libFolder, mCl, false}, "addJarToClassLoaderRaw",
                        hackUitl);
        	}
	    }
    }

    public static class StrogeInfo {
        public static final int ASSET = 1;
        public static final int LOADED = 2;
        public static final int CURRENT = 3;

        public static final String VERSION_SUFFIX_ASSET = "Version";
        public static final String VERSION_SUFFIX_LOADED = "LoadedVersion";
        public static final String VERSION_SUFFIX_CURRENT = "CurrentVersion";

        public String getKey(String identifing, int type) {
            return HackManager.capitalize(identifing);
        }

        public int getVersion(Context context, String identifing, int type) {
            int version = 0;
            String versionKey = getVersionKey(identifing, type);
            if(type == ASSET) {
                try {
                    ApplicationInfo appInfo = context.getPackageManager()
                            .getApplicationInfo(context.getPackageName(),
                                    PackageManager.GET_META_DATA);
                    // A missing key yields 0. A missing meta-data bundle throws, is caught, and
                    // also yields 0.
                    int cpVersion = appInfo.metaData.getInt(versionKey);
                    //获取meta-data中android:value值 int
                    return cpVersion;
                } catch (Exception e) {
                    Log.d(TAG, "getVersion e:" + e);
                }
            }else {
                // LOADED and CURRENT come from the "platform" preferences, with -1 when they were
                // never saved. MODE_MULTI_PROCESS on API 11+ lets other processes see updates.
                int lastVersion = context.getSharedPreferences("platform",
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE)
                        .getInt(versionKey, -1);
                if(type == CURRENT) {
                    //当前version 不能低于LOADED和ASSET
                    int loadedVersion = getVersion(context, identifing, LOADED);
                    int assetVersion = getVersion(context, identifing, ASSET);
                    loadedVersion = assetVersion > loadedVersion ? assetVersion : loadedVersion;
                    lastVersion = lastVersion < loadedVersion ? loadedVersion : lastVersion;
                }
                return lastVersion;
            }
            return version;
        }

        protected String getVersionKey(String identifing, int type) {
            // For example, "pay" maps to "PayVersion", "PayLoadedVersion" or "PayCurrentVersion".
            String versionKeyPrefix = getKey(identifing, type);
            String versionKey = versionKeyPrefix;
            if(type == LOADED) {
                versionKey = versionKeyPrefix + VERSION_SUFFIX_LOADED;
	        } else if(type == CURRENT) {
                versionKey = versionKeyPrefix + VERSION_SUFFIX_CURRENT;
	        }  else if(type == ASSET) {
                versionKey = versionKeyPrefix + VERSION_SUFFIX_ASSET;
            }
            return versionKey;
        }

        public void saveVersion(Context context, String identifing, int type, int version) {
            String versionKey = getVersionKey(identifing, type);
            String versionPrefer = "platform";
            LogUtil.d(TAG, versionKey + "\t" + identifing + "\t" + version);
            // ASSET versions come only from the manifest, so they are never stored.
            if(type != ASSET) {
                context.getSharedPreferences(versionPrefer,
                        Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)
                        .edit().putInt(versionKey, version).commit();
            }
        }

        public String getFilePath(Context context, String identifing, int type) {
            if(type == ASSET) {
                return identifing + ".jar";
            }

            if(type == LOADED) {
                // The loaded jar lives in .platformcache/<identifing>.jar, and the folder is
                // created as a side effect.
                String dir = "/data/data/" + context.getPackageName()+ File.separatorChar + ".platformcache";
                File file = new File(dir);
                if(!file.exists()) file.mkdirs();
                String filePath = dir + File.separatorChar + identifing + ".jar";
                LogUtil.d(TAG, "getFilePath: " + filePath);
                return filePath;
            }

            if(type == CURRENT) {
                // Update jars live in .platformcache/tmp/<identifing>/<identifing>.jar.
                String dir = "/data/data/" + context.getPackageName() + File.separatorChar + ".platformcache"
                        + File.separatorChar + "tmp" + File.separatorChar + identifing;
                File file = new File(dir);
                if(!file.exists()) file.mkdirs();
                return dir + File.separatorChar + identifing + ".jar";
            }
            // An unknown type gives null.
            return null;

        }

        public String getHackClass() {
            return "com.galtenor.kxqp.pay.util.HackUtil";
        }
    }

    public static String capitalize(String identifing) {
        char[] prifix = identifing.toCharArray();
        // Turns a lowercase ASCII first letter into uppercase by subtracting 32, so "pay" becomes
        // "Pay". The identifier must not be empty; build() already rejects empty ones.
        prifix[0] = (char) (prifix[0] - 32);
        return String.valueOf(prifix);
    }

   	public static boolean saveUpdate(Context context, StrogeInfo strogeInfo, String identifing, int version, String zipPath) {
        try {
            // The archive is extracted into the folder of the CURRENT jar, so it should contain
            // <identifing>.jar at its root.
            unZipFile(new File(zipPath), new File(strogeInfo.getFilePath(context, identifing, StrogeInfo.CURRENT)).getParent());
        } catch (Exception e) {
            Log.e(TAG, "saveUpdate: " + e);
            // False is returned only when extraction throws.
            return false;
        }
        int currentVersion = HackManager.getStrogeInfo().getVersion(context, identifing, HackManager.StrogeInfo.CURRENT);
        // The new version is saved even when it is lower than the previous one. The old value is
        // read only for logging.
        strogeInfo.saveVersion(context, identifing, HackManager.StrogeInfo.CURRENT, version);
        if(currentVersion < version) {
            Log.d(TAG, "saveUpdate: " + currentVersion + "\t" + version);
        }
        return true;
    }

    public static void unZipFile(File zipFile, String descDir) throws IOException {
        // A trailing separator is added because entry names are appended by plain string
        // concatenation.
        if(!descDir.endsWith(File.separator)) {
            descDir = descDir + File.separator;
        }

        ZipFile zip = new ZipFile(zipFile);

        for(Enumeration entries = zip.entries(); entries.hasMoreElements();) {
            ZipEntry entry = (ZipEntry)entries.nextElement();
            // An entry that resolves outside descDir throws and stops the extraction. Entries
            // already written stay on disk.
            File entryFile = resolveEntry(descDir, entry.getName());
            if(entry.isDirectory()) {
                entryFile.mkdir();
                continue;
            }

            Log.d(TAG, "unZipFile: " + entry.getName());
            entryFile.getParentFile().mkdirs();

            OutputStream os = new BufferedOutputStream(new FileOutputStream(entryFile));
            InputStream is= new BufferedInputStream(zip.getInputStream(entry));

            byte[] buffer = new byte[1024];
            int readLen = 0;
            while((readLen = is.read(buffer, 0, 1024)) != -1) {
                os.write(buffer, 0, readLen);
            }
            os.flush();
            os.close();

            is.close();
        }
        zip.close();
    }

    private static File resolveEntry(String descDir, String entryName) throws IOException {
        String basePath = new File(descDir).getCanonicalPath();
        File entryFile = new File(descDir + entryName);
        String entryPath = entryFile.getCanonicalPath();
        // Compares canonical paths so entries with ".." or links cannot land outside descDir. The
        // separator suffix stops a sibling such as "/x/ab" from matching the base "/x/a".
        if(!entryPath.equals(basePath) && !entryPath.startsWith(basePath + File.separator)) {
            throw new IOException("zip entry outside target dir: " + entryName);
        }
        return entryFile;
    }
}
