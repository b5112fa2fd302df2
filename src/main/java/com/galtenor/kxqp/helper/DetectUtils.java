/*
 * Checks whether the running app has been repackaged or injected with a hook framework, using four
 * independent probes that each return false on any exception. isPatchedEnvironment combines them
 * with a short-circuit OR, so it stops at the first probe that reports true, and the file scan of
 * the process memory map runs only when the three in-process checks all report false.
 */
package com.galtenor.kxqp.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;

public class DetectUtils {
    private static final String TAG = "DetectUtils";

    /**
     * 是否注入了自定义的AppComponentFactory
     */
    public static boolean hasCustomComponentFactory(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String appcomponentFactory = null;
            // appComponentFactory exists only from Android P (API 28), so on older devices the
            // value stays null and this probe reports false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                appcomponentFactory = info.applicationInfo.appComponentFactory;
            }
            // A null factory or the stock AndroidX one counts as unmodified; any other class name
            // counts as injected.
            if (appcomponentFactory != null && !TextUtils.equals(appcomponentFactory, "androidx.core.app.CoreComponentFactory")) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 是否注入了lspatch的类加载器
     */
    public static boolean isLspatchClassLoader(Context context) {
        try {
            ClassLoader loader = context.getClassLoader();
            // Walks up the parent chain so that a matching loader anywhere above the app's own
            // loader is found too; the match is made on each loader's toString text.
            while (loader != null) {
                if (loader.toString().contains("lspatch")) {
                    return true;
                }
                loader = loader.getParent();
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 是否Application添加过lspatch的MetaData
     */
    public static boolean hasLspatchMetaData(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .applicationInfo;
            // When the app declares no meta-data, metaData is null and the resulting exception
            // makes this probe return false.
            Object selfValue = ai.metaData.getString("lspatch");
            if (!TextUtils.isEmpty((String) selfValue)) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 是否hook框架的服务有加载映射
     */
    public static boolean hasHookFrameworkMapped() {
        BufferedReader reader = null;
        int myPid = Process.myPid();
        try {
            // Each line of the process's own maps file describes one mapped region and its backing
            // file, so a loaded native library appears here by name.
            String mapsPath = "/proc/" + myPid + "/maps";
            reader = new BufferedReader(new FileReader(mapsPath));
            String line = null;
            while ((line = reader.readLine()) != null) {
                if (line.contains("lspatch")
                        || line.contains("libSignatureKiller.so")
                        || line.contains("libArmEpic.so")
                        || line.contains("libEpic.so")
                        || line.contains("Arm_Epic")) {//特征
                    try {
                        reader.close();
                    } catch (Exception e) {
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
        return false;
    }

    /**
     * 当前环境是否被注入过
     */
    public static boolean isPatchedEnvironment(Context context) {
        return isLspatchClassLoader(context)
                || hasCustomComponentFactory(context)
                || hasLspatchMetaData(context)
                || hasHookFrameworkMapped();
    }
}
