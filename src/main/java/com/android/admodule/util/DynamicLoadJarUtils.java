package com.android.admodule.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.avds.AvdsFactory;
import com.galtenor.kxqp.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.zip.ZipFile;

/**
 * Description : 用于加载 jar
 */
public class DynamicLoadJarUtils {

    private static final String TAG = "DynamicLoadJarUtils";
    //是否允许从 assets 复制
    public static boolean copyFromAsset;

    /**
     * The jar is added to the class loader only once it exists locally, after a copy from assets
     * if that is allowed. It is not loaded when its stored version is older than the bundled one.
     */
    public static void loadDynamicJar(Context context, String jarName) {

        File jarFile = getJarFile(context, jarName);

        if (jarFile == null) {
            Log.e(TAG, "loadDynamicJar: jarFile is null");
            return;
        }

        // getJarFile creates only .platformcache, so the zmAvd/<name> folder must exist before the
        // copy writes the file.
        if (!jarFile.getParentFile().exists()) {
            jarFile.getParentFile().mkdirs();
        }

        boolean jarFileExists = jarFile.exists();

        Log.d(TAG, "loadDynamicJar: jarFileExists = " + jarFileExists);
        // 本地没有 jar
        if (!jarFileExists) {
            //尝试复制
            copyJarToData(context, jarFile, jarName);
        }

        // Checked again because the copy is skipped when copyFromAsset is false, and it swallows
        // its own errors.
        if (!jarFile.exists()) {
            Log.d(TAG, "loadDynamicJar: jar not exists : " + jarFile.getAbsolutePath());
            return;
        }

        boolean toUpdateWithJarName = AdJarUpdateUtil.isToUpdateWithJarName(context, jarName);
        Log.d(TAG, "loadDynamicJar: isToUpdateWithJarName = " + toUpdateWithJarName + ", " + jarName);
        if (toUpdateWithJarName) {
            return;
        }
        addJarToClassLoaderList(context, jarName, jarFile);

    }

    /**
     * The path is <dataDir>/.platformcache/zmAvd/<sdk>/<sdk>.jar. For example, sdk "bd" gives
     * .../zmAvd/bd/bd.jar. An empty name returns null.
     */
    public static File getJarFile(Context context, String sdk) {
        if (TextUtils.isEmpty(sdk)) {
            Log.e(TAG, "getJarFile: jarName is empty");
            return null;
        }
        String platformCache = context.getApplicationInfo().dataDir
                + File.separator + ".platformcache";
        File cacheGame = new File(platformCache);
        if (!cacheGame.exists()) {
            cacheGame.mkdirs();
        }
        StringBuilder sb = new StringBuilder(platformCache);
        sb.append(File.separator)
                .append("zmAvd")
                .append(File.separator)
                .append(sdk)
                .append(File.separator)
                .append(sdk)
                .append(".jar");
        Log.d(TAG, "getJarFile: jarPath = " + sb.toString());
        return new File(sb.toString());
    }

    /**
     * assets 中的资源不可读时，把 jar 包路径添加到 AssetManager
     */
    public static void checkAndAddAssetsDirToAssetsManager(final Context context,
                                                           String jarName,
                                                           final File jarFile) {
        // 读取资源文件的路径地址
        String sdkAssetFileName = AvdsFactory.getSdkAssetFileName(jarName);
        Log.d(TAG, "checkAndAddAssetsDirToAssetsManager: "
                + "sdkAssetFileName = " + sdkAssetFileName
                + ", jarName = " + jarName
                + ", jarFile = " + (jarFile != null ? jarFile.exists() : null)
                + ", " + context);
        // If no asset file name is known for this jar, there is nothing to check or add.
        if (TextUtils.isEmpty(sdkAssetFileName)) {
            return;
        }
        AssetManager assetManager = context.getAssets();
        boolean assetsCanRead = false;
        try {
            // Opening the asset only probes whether it is readable. Success means no asset path
            // needs adding.
            InputStream open = assetManager.open(sdkAssetFileName);
            open.close();
            assetsCanRead = true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // jarFile must be non-null from here on.
        Log.d(TAG, "checkAndAddAssetsDirToAssetsManager: "
                + "assetsCanRead = " + assetsCanRead
                + ", jarPath = " + jarFile.getAbsolutePath()
                + ", exits = " + jarFile.exists());
        if (!assetsCanRead) {
            //这里添加 assets 路径
            try {
                // addAssetPath is reached by reflection. Adding the jar path makes the assets
                // packed in the jar visible to this AssetManager. Any failure is only logged.
                Method addAssetPathMethod =
                        AssetManager.class.getDeclaredMethod("addAssetPath", String.class);
                addAssetPathMethod.invoke(assetManager,  jarFile.getAbsolutePath());
                InputStream open = assetManager.open(sdkAssetFileName);
                open.close();
                Log.d(TAG, "checkAndAddAssetsDirToAssetsManager: "
                        + "open = " + open
                        + ", " + sdkAssetFileName
                        + ", " + assetManager
                        + ", " + context
                        + ", " + Thread.currentThread().getName());
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "has exception = " + e.getMessage());
            }

        }

    }


    /**
     * 把 jar 包从 assets 拷贝到 data 目录下
     */
    private static void copyJarToData(Context context, File jarFile, String jarName) {
        // 从 Asset 中拷贝过去
        if (copyFromAsset) {
            copyJarFromAssetsToData(context, jarFile, jarName);
        }
    }

    private static void copyJarFromAssetsToData(Context context, File jarFile, String jarName) {
        String absolutePath = jarFile != null ? jarFile.getName() : null;
        Log.d(TAG, "copyJarFromAssetsToData: " + absolutePath);
        try {
            String fileName = jarFile.getName();
            Log.d(TAG, "copyJarFromAssetsToData: fileName = " + fileName);
            AssetManager assetsManager = context.getAssets();
            Log.d(TAG, "copyJarFromAssetsToData: assetsManager = "+ assetsManager);
            // The asset is looked up by the jar's file name at the assets root, for example
            // "bd.jar".
            InputStream inputStream = assetsManager.open(fileName);
            Log.d(TAG, "copyJarFromAssetsToData: inputStream = "+ inputStream);
            if (inputStream != null) {
                FileOutputStream fileOutputStream = new FileOutputStream(jarFile);
                byte[] bys = new byte[1024];
                int len = inputStream.read(bys);
                // read returns -1 at end of stream, so the loop stops on any non-positive count.
                while (len > 0) {
                    fileOutputStream.write(bys, 0, len);
                    len = inputStream.read(bys);
                }
                fileOutputStream.flush();
                inputStream.close();
                fileOutputStream.close();

                boolean jarExists = jarFile.exists();
                Log.d(TAG, "copyJarFromAssetsToData: jarExists = " + jarExists);
                if (jarExists) {
                    // The chmod runs in a separate process that is not waited for.
                    String command = "chmod 755 " + jarFile;
                    Runtime runtime = Runtime.getRuntime();
                    Log.d(TAG, "copyJarFromAssetsToData: command = " + command +
                            ", jarExists = " + jarExists
                            + ", " + jarFile.exists());
                    runtime.exec(command);
                }
                int currentJarVersion =
                        AdJarUpdateUtil.getCurrentJarVersionWithJarName(context, jarName);
                int newVc = AdJarUpdateUtil.getNewVc(jarName);
                Log.d(TAG, "copyJarFromAssetsToData: jarNewVer = "
                        + newVc + ", " + currentJarVersion);
                // A jar copied from assets is taken to be the bundled version, so the stored
                // version is raised to getNewVc and never lowered here. Example: a stored 0 for
                // "zm" becomes 5.
                if (newVc > currentJarVersion) {
                    AdJarUpdateUtil.updateJarVersion(context, jarName, newVc);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 把文件 jar 包添加到 classLoader 中
    private static void addJarToClassLoaderList(Context context, String jarName, File jarFile) {

        String jarFilePath = jarFile.getAbsolutePath();
        Log.d(TAG, "addJarToClassLoaderList: " + jarName + ", " + jarFilePath
                + ", " + jarFile
                + (jarFile != null ? (", " + jarFile.exists()) : ""));
        if (!jarFile.exists()) {
            return;
        }

        boolean zipCanUse = false;
        try {
            // A file that cannot be opened as a zip is deleted and its stored version reset to 0.
            // The next loadDynamicJar then finds no file and can copy it again.
            ZipFile testZip = new ZipFile(jarFile);   // 此处没有做任何操作，只是检查能否作为 zip 打开
            testZip.close();
            zipCanUse = true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "addJarToClassLoaderList: zipCanUse = " + zipCanUse);
        if (!zipCanUse) {
            Log.e(TAG, "addJarToClassLoaderList: zip is error: " + jarFilePath);
            FileUtil.deleteFile(jarFilePath);
            AdJarUpdateUtil.updateJarVersion(context, jarName, 0);
            return;
        }

        String jarPath = jarFile.getParent();
        // Native libraries go in lib_<name> beside the jar, for example .../zmAvd/bd/lib_bd.
        String libDir = jarPath + "/lib_" + jarName;

        // 这一步检查 lib 目录是否存在
        File fileRelease = new File(libDir);
        if (!fileRelease.exists() || !fileRelease.isDirectory()) {
            fileRelease.mkdirs();
        }
        ClassLoader contextClassLoader = context.getClassLoader();
        Class hackUtilClass = null;
        String hackUtilClassName = "com.galtenor.kxqp.pay.util.HackUtil";
        try {
            // If HackUtil is not found, hackUtilClass stays null, the reflective call below ends
            // in the catch, and no jar is added.
            hackUtilClass = Class.forName(hackUtilClassName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "HackUtil = " + hackUtilClass);
        boolean plugMode = false;
        // Plug mode means the parent of the context class loader can resolve ImageLoaderUtil. Plug
        // mode calls addJarToClassLoaderList and app mode calls addJarToClassLoader, both with the
        // same arguments.
        if (contextClassLoader != null) {
            ClassLoader parent = contextClassLoader.getParent();
            if (parent != null) {
                try {
                    Class<?> hostClass = Class.forName("com.galtenor.kxqp.util.ImageLoaderUtil", false, parent);
                    plugMode = true;
                } catch (Exception e) {
                    Log.i(TAG, "app mode");
                }
            }
        }
        Log.d(TAG, "addJarToClassLoaderList: " + plugMode + ", " + jarFilePath + ", " + jarPath + ", " + libDir
                + ", " + Thread.currentThread().getName());
        Log.d(TAG, "addJarToClassLoaderList: " + "classLoader = " + contextClassLoader);

        try {
            if (plugMode) {
                Method addJarToClassLoaderMethod =
                        hackUtilClass.getDeclaredMethod("addJarToClassLoaderList",
                                String.class, String.class, String.class,
                                ClassLoader.class, boolean.class, boolean.class);
                addJarToClassLoaderMethod.invoke(hackUtilClass, jarFilePath, jarPath, libDir,
                        contextClassLoader, false, true);
            } else {
                Method addJarToClassLoaderMethod =
                        hackUtilClass.getDeclaredMethod("addJarToClassLoader",
                                String.class, String.class, String.class,
                                ClassLoader.class, boolean.class, boolean.class);
                addJarToClassLoaderMethod.invoke(hackUtilClass, jarFilePath, jarPath, libDir,
                        contextClassLoader, false, true);
            }
            Log.d(TAG, "2addJarToClassLoaderList: " + "classLoader = " + contextClassLoader);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
