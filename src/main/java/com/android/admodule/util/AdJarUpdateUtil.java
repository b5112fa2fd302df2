package com.android.admodule.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.avds.AvdsFactory;

/**
 * Description : jar 包的一些更新版本的辅助类
 */
public class AdJarUpdateUtil {
    private static final String TAG = "AdJarUpdateUtil";
    private static final int BD_NEW_VC = 4;
    private static final int ZM_NEW_VC = 5;
    private static final int JINGDONG_NEW_VC = 9;
    private static final int JRTT_NEW_VC = 10;
    private static final int GDT_NEW_VC = 11;
    /**
     * GDT_NEW_VC and JUHE_NEW_VC share the value 11 but are separate constants, so changing one
     * does not change the other.
     */
    private static final int JUHE_NEW_VC = 11;

    /**
     * 是否需要更新
     */
    public static boolean isToUpdate(Context context, int adPlat) {
        int currentVc = getCurrentJarVersion(context, adPlat);
        // An update is needed only when the bundled version is higher than the stored one and a
        // version was stored. A stored 0 (never recorded, or reset after a broken jar) is not
        // treated as outdated. Example: stored 9 with "jrttnew" wanting 10 gives true; stored 0
        // gives false.
        boolean toUpdate = getNewVc(adPlat) > currentVc && currentVc != 0;
        Log.d(TAG, "isToUpdate: " + adPlat + ", " + toUpdate);
        return toUpdate;
    }

    /**
     * 是否需要更新
     */
    public static boolean isToUpdateWithJarName(Context context, String jarName) {
        int currentVc = getCurrentJarVersionWithJarName(context, jarName);
        boolean toUpdate = getNewVc(jarName) > currentVc && currentVc != 0;
        Log.d(TAG, "isToUpdateWithJarName: " + jarName + ", " + toUpdate);
        return toUpdate;
    }

    /**
     * Matching is exact and case-sensitive. Names not listed give 0.
     */
    public static int getNewVc(String jarName) {
        int newVc = 0;
        if (TextUtils.equals(jarName, "bd")) {
            newVc = BD_NEW_VC;
        } else if (TextUtils.equals(jarName, "gdtnew")) {
            newVc = GDT_NEW_VC;
        } else if (TextUtils.equals(jarName, "jrttnew")) {
            newVc = JRTT_NEW_VC;
        } else if (TextUtils.equals(jarName, "juhe")) {
            newVc = JUHE_NEW_VC;
        } else if (TextUtils.equals(jarName, "jingdong")) {
            newVc = JINGDONG_NEW_VC;
        } else if (TextUtils.equals(jarName, "zm")) {
            newVc = ZM_NEW_VC;
        }
        return newVc;
    }

    /**
     * Several platform ids share one jar version. Ids not listed, including 67 and 75 from
     * getSupportAdPlat, give 0.
     */
    public static int getNewVc(int adPlat) {
        int newVc = 0;
        switch (adPlat) {
            case AvdsFactory.BD:
                newVc = BD_NEW_VC;
                break;
            case AvdsFactory.ZM:
                newVc = ZM_NEW_VC;
                break;
            case AvdsFactory.JINGDONG:
            case AvdsFactory.JINGDONG_RENDER:
            case AvdsFactory.JD_RENDER_STYLE:
                newVc = JINGDONG_NEW_VC;
                break;
            case AvdsFactory.JRTT_NEW:
            case AvdsFactory.JRTT_NEW_RENDER:
                newVc = JRTT_NEW_VC;
                break;
            case AvdsFactory.GDTNEW:
            case AvdsFactory.GDTNEW2:
            case AvdsFactory.JUHE:
                newVc = JUHE_NEW_VC;
                break;
            default:
                break;
        }
        return newVc;
    }

    /**
     * 获取当前jar的版本
     */
    public static int getCurrentJarVersion(Context context, int adPlat) {
        int ver = getCurrentJarVersionWithJarName(context, AvdsFactory.getJarNameWithPlatId(adPlat));
        Log.d(TAG, "getCurrentJarVersion: " + adPlat + ", ver =" + ver);
        return ver;
    }

    /**
     * 获取当前jar的版本
     */
    public static int getCurrentJarVersionWithJarName(Context context, String jarName) {
        // The key is "ad_jar_ver_" + jarName, so a null jarName reads the key "ad_jar_ver_null". A
        // missing key reads as 0.
        int ver = context.getSharedPreferences("ad_config", Context.MODE_PRIVATE).getInt("ad_jar_ver_" + jarName, Context.MODE_PRIVATE);
        Log.d(TAG, "getCurrentJarVersion: " + jarName + ", ver =" + ver);
        return ver;
    }

    /**
     * 更新jar包版本号
     */
    public static void updateJarVersion(Context context, String jarName, int newVc) {
        Log.d(TAG, "updateJarVersion: " + jarName + ", " + newVc);
        // apply() writes to disk asynchronously, but reads in this process see the new value at
        // once.
        context.getSharedPreferences("ad_config", Context.MODE_PRIVATE).edit().putInt("ad_jar_ver_" + jarName, newVc).apply();
    }
}
