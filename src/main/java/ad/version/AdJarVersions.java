/*
 * Maps ad platform ids and jar names to the newest bundled jar version, keeps the installed
 * version of each jar in the private "ad_config" preferences, and compares the two to decide
 * whether an update is needed. Several platform ids share one version, so one jar serves a group
 * of them. getPlatIdByJarName returns the same numbers that getLatestJarVersion gives for the
 * matching jar, and isUpdateNeededByJarName compares against that value. A jar's stored version
 * reads as 0 until saveJarVersion has written one.
 */
package ad.version;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.avds.AvdsFactory;

public class AdJarVersions {

    /**
     * Ids not listed give 0, so isUpdateNeeded stays false for them unless a negative version was
     * stored.
     */
    public static int getLatestJarVersion(int platId) {
        switch (platId) {
            case AvdsFactory.BD: {
                return 17;
            }
            case AvdsFactory.GDTNEW:
            case AvdsFactory.GDTNEW2: {
                return 27;
            }
            case AvdsFactory.ZM: {
                return 18;
            }
            case AvdsFactory.JRTT_NEW:
            case AvdsFactory.JRTT_NEW_RENDER: {
                return 28;
            }
            case AvdsFactory.KS:
            case AvdsFactory.KS_RENDER: {
                return 5;
            }
            case AvdsFactory.JUHE: {
                return 11;
            }
            case AvdsFactory.JINGDONG:
            case AvdsFactory.JINGDONG_RENDER:
            case AvdsFactory.JD_RENDER_STYLE:
            case AvdsFactory.JD_RENDER_VIDEO:
            case AvdsFactory.JD_RENDER_STYLE2:
            case AvdsFactory.JD_SHAKE: {
                return 24;
            }
            case AvdsFactory.TANX:
            case AvdsFactory.TANX_RENDER:
            case AvdsFactory.TANX_FEED_RENDER:
            case AvdsFactory.VIVO:
            case AvdsFactory.VIVO_RENDER: {
                return 1;
            }
            case AvdsFactory.FUSION: {
                return 10;
            }
            case AvdsFactory.TOPON:
            case AvdsFactory.TOPON_RENDER: {
                return 6;
            }
            case AvdsFactory.UMENG:
            case AvdsFactory.UMENG_RENDER: {
                return 2;
            }
            default:
                return 0;
        }
    }

    /**
     * Both "tanx" and "vivo" give 1; any name not listed, null included, gives 0, since
     * TextUtils.equals accepts null.
     */
    public static int getPlatIdByJarName(String jarName) {
        if (TextUtils.equals(jarName, "bd")) {
            return 17;
        } else if (TextUtils.equals(jarName, "gdtnew")) {
            return 27;
        } else if (TextUtils.equals(jarName, "jrttnew")) {
            return 28;
        } else if (TextUtils.equals(jarName, "juhe")) {
            return 11;
        } else if (TextUtils.equals(jarName, "jingdong")) {
            return 24;
        } else if (TextUtils.equals(jarName, "zm")) {
            return 18;
        } else if (TextUtils.equals(jarName, "fusion")) {
            return 10;
        } else if (TextUtils.equals(jarName, "tanx")) {
            return 1;
        } else if (TextUtils.equals(jarName, "vivo")) {
            return 1;
        } else if (TextUtils.equals(jarName, "ks")) {
            return 5;
        } else if (TextUtils.equals(jarName, "umeng")) {
            return 2;
        } else if (TextUtils.equals(jarName, "topon")) {
            return 6;
        }
        return 0;
    }

    public static int getJarVersionByName(Context context, String jarName) {
        //jar_ver_key_prefix
        final String jar_ver_key_prefix = "ad_jar_ver_";
        // Reader and writer must use the same preference file and key prefix; for "ks" the key is
        // "ad_jar_ver_ks". A missing key reads as 0.
        return context.getSharedPreferences("ad_config", Context.MODE_PRIVATE)
                .getInt(jar_ver_key_prefix + jarName, 0);
    }

    public static void saveJarVersion(Context context, String jarName, int jarVersion) {
        //jar_ver_key_prefix
        final String jar_ver_key_prefix = "ad_jar_ver_";
        // apply() changes the in-memory preferences at once and writes to disk in the background,
        // so a following read already sees the new value.
        context.getSharedPreferences("ad_config", Context.MODE_PRIVATE)
                .edit().putInt(jar_ver_key_prefix + jarName, jarVersion).apply();
    }

    public static int getJarVersionByPlatId(Context context, int platId) {
        return getJarVersionByName(context, AvdsFactory.getJarNameWithPlatId(platId));
    }

    public static boolean isUpdateNeeded(Context context, int platId) {
        int latestVersion = getLatestJarVersion(platId);
        int currentVersion = getJarVersionByPlatId(context, platId);
        // A stored 0 means no version was saved, so a jar counts as outdated only after one is
        // saved; latest 27 with stored 25 gives true, stored 0 gives false.
        return latestVersion > currentVersion && currentVersion != 0;
    }

    public static boolean isUpdateNeededByJarName(Context context, String jarName) {
        int platId = getPlatIdByJarName(jarName);
        int currentVersion = getJarVersionByName(context, jarName);
        // Same rule as isUpdateNeeded but looked up by jar name: for "gdtnew" with stored 20, 27 >
        // 20 gives true.
        return platId > currentVersion && currentVersion != 0;
    }
}
