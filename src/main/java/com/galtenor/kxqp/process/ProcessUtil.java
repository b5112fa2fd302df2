/*
 * Static helpers shared by several processes. They build user-data and app-root paths, copy files
 * and extract zips with nested cleanup, and log storage sizes. They also create or restore a
 * statistics client ID mirrored in preferences and a file. Finally, they reach the platform SDK
 * and the application proxy through reflection, so neither class has to be on the compile-time
 * classpath.
 */
package com.galtenor.kxqp.process;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.GameUtilBuild;
import com.galtenor.kxqp.util.info.PhoneInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ProcessUtil {
    public static String PLATFORM_NAME = "kxqpplatform2.jar";
    /**
     * needDel compares file names against these suffixes after lower-casing the name.
     */
    private static String[] delList = {".odex", ".dex"};
    private static final String TAG = "ProcessUtil";
    public static final String KEY = "YOUR_KEY";
    private static final String STATICS_AUTHORITY = ".staticslioprovider";
    private static final String STATICS_CHANNEL = "200";
    public static final int JAR_TYPE_MAIN = 0;
    public static final int JAR_TYPE_PLATFORM = 1;
    public static final int JAR_TYPE_SERVICE = 2;
    private static boolean PLATFORM_NEW_VM = true;

    /**
     * Drops the last path segment of the files dir. For example, "/data/user/0/com.example/files"
     * becomes "/data/user/0/com.example".
     */
    public static String getUserDataPath(Context context) {
        StringBuffer sbDataPath = new StringBuffer(context.getFilesDir().toString());
        //将实际用户目录去掉以便于拼接其它用户的
        sbDataPath = new StringBuffer(sbDataPath.substring(0, sbDataPath.lastIndexOf("/")));
        return sbDataPath.toString();
    }

    /**
     * 解压缩zip到指定的路径
     *
     * @param fileZip
     * @param destDir
     * @return
     * @throws IOException
     */
    public static int unZipFile(File fileZip, String destDir) throws IOException {
        // The trailing separator lets each entry name be appended directly.
        if (!destDir.endsWith(File.separator)) {
            destDir = destDir + File.separator;
        }
        InputStream in = null;
        OutputStream out = null;
        ZipFile zipFile = new ZipFile(fileZip);
        try {
            for (Enumeration<? extends ZipEntry> e = zipFile.entries(); e.hasMoreElements(); ) {
                ZipEntry zipEn = e.nextElement();
                String name = zipEn.getName();
                //跳过含有上级目录的条目
                if (name != null && name.contains("../")) {
                    continue;
                }
                // Directory entries create only their last level. File entries call mkdirs on
                // their parent, so a file listed before its directory entry still has somewhere to
                // go.
                if (zipEn.isDirectory()) {
                    String dirName = destDir + name;
                    new File(dirName).mkdir();
                } else {
                    File dstFile = new File(destDir + name);
                    dstFile.getParentFile().mkdirs();//必须先创建父目录
                    // FileOutputStream truncates any existing file, so extracted files replace
                    // earlier ones.
                    out = new BufferedOutputStream(new FileOutputStream(destDir + name));
                    in = new BufferedInputStream(zipFile.getInputStream(zipEn));
                    int c;
                    byte[] by = new byte[1024];
                    while ((c = in.read(by, 0, 1024)) != -1) {
                        out.write(by, 0, c);
                    }
                    out.flush();
                    out.close();
                    // The streams are set to null after closing so the finally block does not
                    // close them a second time.
                    out = null;
                    in.close();
                    in = null;
                }
            }
        } finally {
            // The nested finally blocks make sure zipFile is closed even if closing either stream
            // throws.
            try {
                if (out != null) {
                    out.close();
                }
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } finally {
                    zipFile.close();
                }
            }
        }

        // The only return value is 0. Failures reach the caller as IOException.
        return 0;
    }

    public static void copyFile(File srcFile, File destFile) throws IOException {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        // Paths are compared as strings, so the copy is skipped only when both paths are spelled
        // the same way.
        if (srcFile.getPath().equals(destFile.getPath())) {
            return;
        }
        out = new BufferedOutputStream(new FileOutputStream(destFile));
        try {
            in = new BufferedInputStream(new FileInputStream(srcFile));
            int c;
            byte[] by = new byte[8192];
            while ((c = in.read(by)) != -1) {
                out.write(by, 0, c);
            }
            out.flush();
        } finally {
            // The nested finally closes the destination stream even if closing the source stream
            // throws.
            try {
                if (in != null) {
                    in.close();
                }
            } finally {
                out.close();
            }
        }
    }

    /**
     * Creates the parent directories of the given path. Empty input returns at once. Any
     * exception, including a path with no parent, is swallowed.
     */
    private static void checkParentDir(String tmpDir) {
        try {
            if (TextUtils.isEmpty(tmpDir)) {
                return;
            }
            final File fileDest = new File(tmpDir);
            final File parentDirFile = fileDest.getParentFile();
            if (!parentDirFile.exists()) {
                parentDirFile.mkdirs();
            }
        } catch (Exception exception) {
        }
    }

    private static void printDirSizeInfo(String dirPath) {
        long total = 0;
        long free = 0;
        long usable = 0;
        File dirFile = new File(dirPath);
        if (dirFile.exists()) {
            // From API 9 the File space methods are used. Older devices multiply StatFs block
            // counts by the block size, so 1000 blocks of 4096 bytes give 4096000. A StatFs
            // failure leaves all three values at 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                total = dirFile.getTotalSpace();
                free = dirFile.getFreeSpace();
                usable = dirFile.getUsableSpace();
            } else {
                try {
                    StatFs statf = new StatFs(dirPath);
                    // 获取HDD的信息
                    long blockSize = statf.getBlockSize(); // 每个block多少字节
                    long tolCnts = statf.getBlockCount(); // 共有多少个block
                    long freCnts = statf.getFreeBlocks();
                    long usaCnts = statf.getAvailableBlocks();

                    total = tolCnts * blockSize;
                    free = freCnts * blockSize;
                    usable = usaCnts * blockSize;

                } catch (Exception e) {
                }
            }
            Log.d("KXQPApplication", "Path [" + dirPath + "] info: " + "total = " + total + ", free = " + free + ", usable = " +
                    usable);
        }
    }

    /**
     * With external storage mounted, the result is a hidden "/.<package>/" directory on that
     * storage. Otherwise it is the user data path. Either way it ends in "/".
     */
    public static String getAppRootDir(Context context) {
        String rootPath = null;
        String packageName = context.getPackageName();
        //存在SD卡
        if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            rootPath = Environment.getExternalStorageDirectory().toString() + "/." +
                    packageName + "/";
        }
        if (rootPath == null) {
            rootPath = getUserDataPath(context) + "/";
        }
        return rootPath;
    }

    /**
     * Returns true when a file may be deleted. Null, or any name ending in .dex or .odex in any
     * case (for example "Classes.DEX"), returns false.
     */
    public static boolean needDel(String fileName) {
        boolean del = true;
        if (fileName == null) {
            return false;
        }
        for (String item : delList) {
            if (fileName.toLowerCase().endsWith(item)) {
                return false;
            }
        }
        return del;
    }

    public static void initStatitics(Context context) {
        //默认为第一次
        boolean isFirst = true;
        // The client ID is created or restored before the first-start flag is read.
        initClientId(context);
        String pkgName = context.getApplicationContext().getPackageName();
        int modePrivate = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS;
        SharedPreferences msp = context.getSharedPreferences("extractInfo", modePrivate);
        String gameCenterFirstStartkey = "gameCenterFirstStart";
        // The flag is read with a default of true, so a missing key counts as a first start.
        isFirst = msp.getBoolean(gameCenterFirstStartkey, true);
    }

    /**
     * Keeps the client ID in two copies, the "hello" preferences and a "cqid" file. A value found
     * in either copy is written back to the other. When both are empty, a new ID is generated.
     */
    private static void initClientId(Context context) {
        final String CQID_KEY = "statistics_cqid";
        int spMode = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS;
        SharedPreferences helloSP = context.getSharedPreferences("hello", spMode);
        String dataSp = helloSP.getString(CQID_KEY, "");
        String datafile = GameUtilBuild.getIntance().getInfoFromFile(context, "cqid");
        // If preferences are empty, the file value is copied into them.
        if (TextUtils.isEmpty(dataSp)) {
            if (!TextUtils.isEmpty(datafile)) {
                helloSP.edit().putString(CQID_KEY, datafile).commit();
            }
            dataSp = datafile;
        }

        String cqid = dataSp;
        if (TextUtils.isEmpty(cqid)) {
            String androidId = PhoneInfo.getAndroidId(context);
            // The ID is built only when the Android ID has at least 6 characters, so the
            // 3-character prefix and suffix cannot overlap. Otherwise nothing is saved and the
            // next call tries again.
            if (androidId != null && androidId.length() > 5) {
                StringBuilder sb = new StringBuilder();
                // Example: Android ID "a1b2c3d4e5f6" and time ending "1234" give "a1b5f61234". Ten
                // random characters are then appended, making a 20-character ID.
                String prefix = androidId.substring(0, 3);
                String subfix = androidId.substring(androidId.length() - 3, androidId.length());
                String timeStamp = String.valueOf(System.currentTimeMillis());
                String time = timeStamp.substring(timeStamp.length() - 4, timeStamp.length());
                sb.append(prefix);
                sb.append(subfix);
                sb.append(time);
                Random r = new Random();
                for (int i = 0; i < 10; i++) {
                    int code = r.nextInt(36);
                    if (code > 9) {
                        // Codes 10 to 35 map to 'a' through 'z', since 97 is 'a'. For example, 12
                        // gives 'c', and codes 0 to 9 are appended as digits.
                        sb.append((char) (code - 10 + 97));
                    } else {
                        sb.append(code);
                    }
                }
                helloSP.edit().putString(CQID_KEY, sb.toString()).commit();
                GameUtilBuild.getIntance().saveInfoToFile(context, "cqid", sb.toString());
            }
        } else {
            // The preferences held an ID but the file did not, so the ID is written back to the
            // file.
            if (TextUtils.isEmpty(datafile)) {
                //说明file被清理了  要重新存
                GameUtilBuild.getIntance().saveInfoToFile(context, "cqid", cqid);
            }
        }
    }


    /**
     * platform进程sdk初始化
     *
     * @param application
     */
    public static void initProcess(Context application) {
        try {
            // Passing false to forName defers the class's static initialisation until the first
            // reflective call.
            Class platSdkClass = Class.forName("com.galtenor.kxqp.PlatSdk",
                    false, application.getClassLoader());
            // getInstance is static, so the receiver passed to invoke is ignored.
            Object platSdkObj = platSdkClass.getDeclaredMethod("getInstance").invoke(platSdkClass);
            // The method is looked up with an Application parameter, so invoke throws
            // IllegalArgumentException unless the context passed in is an Application. That
            // exception, like any other failure, is only logged.
            Method initProcess = platSdkClass.getDeclaredMethod("initProcess", Application.class);
            initProcess.invoke(platSdkObj, application);
            Log.d(TAG, "it's ok2 initProcess");
        } catch (Exception e) {
            Log.e(TAG, "error2...: initProcess" + e.getMessage());
            e.printStackTrace();
        }
    }

    private static Application sApplicationProxyInstance;

    /**
     * The proxy is cached after the first successful lookup. A failed lookup leaves the cache
     * null, so the next call tries again.
     */
    public static Application getApplicationProxyInstance(){
        if (sApplicationProxyInstance == null){
            try {
                Class platSdkClass = Class.forName("com.galtenor.kxqp.platform.gameplugin.ApplicationProxy");
                Method getInstance = platSdkClass.getDeclaredMethod("getInstance");
                sApplicationProxyInstance = (Application) getInstance.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sApplicationProxyInstance;
    }
}
