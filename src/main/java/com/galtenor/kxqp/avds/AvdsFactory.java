/*
 * Serves as the abstract base for per-platform ad factories and as the registry of platform ids.
 * An instance holds a platform id, the application context, a version string, a per-ad streamId
 * and a link to a next factory, and a subclass supplies the ads through getAD. On the static side,
 * getJarNameWithPlatId maps a platform id to an SDK jar name, and getSdkAssetFileName maps that
 * jar name to an asset file name. The isXxxPlat predicates group platform ids by family. Most
 * instance hooks, such as initSdk, setAdPosition and resumAd, are empty defaults for subclasses to
 * override.
 */
package com.galtenor.kxqp.avds;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.info.DataInfo;

import java.util.Map;

public abstract class AvdsFactory extends BaseAvd {

    private static String TAG = "AvdsFactory";

    /**
     * Ad type codes: -1 means no type chosen, banner is 0, and the other kinds run from 1 to 9.
     */
    public static final int DEFAULT_AD_TYPE = -1;
    public static final int ADTYPE_NATIVE = 1;
    public static final int ADTYPE_INTERSTITIAL = 2;
    public static final int ADTYPE_NATIVELIST = 3;
    public static final int ADTYPE_SPLASH = 4;
    public static final int ADTYPE_CPU = 5;
    public static final int ADTYPE_ICON = 6;
    public static final int ADTYPE_HYBRID = 7;
    public static final int ADTYPE_REWARD = 8;
    public static final int ADTYPE_REWARD_PARALLEL = 9;
    public static final int ADTYPE_BANNER = 0;
    /**
     * Filled only by the Context constructor, and with the application context rather than the one
     * passed in. It stays null after the no-argument constructor or a null argument.
     */
    protected Context applictionContext;
    /**
     * Cached by getApplication on first use, or set directly by setApplication.
     */
    private Application mApplication;

    public int getAdPlatId() {
        return adPlatId;
    }

    public void setAdPlatId(int adPlatId) {
        this.adPlatId = adPlatId;
    }

    /**
     * Starts at -1 and keeps that value until setAdPlatId is called.
     */
    private int adPlatId = -1;

    public int getAdPosition() {
        // The base factory has no ad position: this always returns 0, and setAdPosition below
        // ignores its arguments.
        return 0;
    }

    public void initSdk(Context context) {
    }

    /**
     * The default ignores the flag and returns false.
     */
    public boolean setPersonalStatus(boolean assentFlag) {
        return false;
    }

    public void setAdPosition(Context context, int position) {
    }

    /**
     * Reported by getJarVersion; it stays "0" until setVersion is called.
     */
    public String version = "0";

    public static final int CBX = 62;
    public static final int FUSION = 93;//融合
    public static final int ADMOB = 9;
    public static final int BD = 1;//百度
    public static final int BD_NO_JUMP = 100;
    public static final int BD_OPT = 101;
    public static final int ZM = 28;
    public static final int GDTNEW = 17;
    public static final int GDTNEW2 = 36;
    public static final int GDTNEW3 = 80;
    public static final int GDT_NEW_PLAT_FORM = 53;
    public static final int GDT_NEW_SHAKE2 = 91;
    public static final int LX = 92;
    public static final int GDT_NEW_SHAKE = 86;
    @Deprecated
    public static final int GDTSPLASH = 29;
    @Deprecated
    public static final int GDT_COMPETE_SPLASH = 32;
    public static final int KLEVIN = 68;
    @Deprecated
    public static final int GDT_TEMPLET = 33;//广点通模板广告
    public static final int CC = 11;
    public static final int JD_RENDER_STYLE = 79;
    public static final int YZX = 14;
    public static final int MT = 12;
    public static final int YC = 20;
    public static final int AL = 6;
    public static final int XF = 18;

    public static final int JD_SHAKE = 90;//京东摇一摇
    public static final int JD_RENDER_STYLE2 = 89;
    public static final int JD_RENDER_VIDEO = 88;//京东-视频广告


    public static final int JINGDONG = 70;//京东
    public static final int JINGDONG_RENDER = 72;//京东-渲染
    public static final int AYD = 13;
    public static final int ZH = 4;
    public static final int JC = 5;
    public static final int BANNER_MAX = 9;
    public static final int OWNBANNERTYPE = 3;
    public static final int JD = 7;
    public static final int BANNER_NEW_POLICY = 34;
    public static final int WDJ = 2;
    public static final int GDT = 10;
    public static final int YZ = 23;
    public static final int LS = 24;
    public static final int HT = 25;
    public static final int LM = 26;
    public static final int AV = 27;
    public static final int PP = 19;
    public static final int JRTT = 15;
    public static final int TOUTIAO_STREAM = 16;
    public static final int ZY_ICON = 30;
    public static final int JRTT_MINI_GAME = 87;
    public static final int JRTT_NEW = 31;//穿山甲
    @Deprecated
    public static final int JRTT_NEW_37 = 37;
    @Deprecated
    public static final int JRTT_NEW_38 = 38;
    @Deprecated
    public static final int JRTT_NEW_39 = 39;
    @Deprecated
    public static final int JRTT_NEW_40 = 40;
    @Deprecated
    public static final int JRTT_NEW_41 = 41;
    @Deprecated
    public static final int JRTT_NEW_42 = 42;
    @Deprecated
    public static final int JRTT_NEW_43 = 43;
    @Deprecated
    public static final int JRTT_NEW_44 = 44;
    @Deprecated
    public static final int JRTT_NEW_45 = 45;
    @Deprecated
    public static final int JRTT_NEW_46 = 46;
    @Deprecated
    public static final int JRTT_NEW_47 = 47;
    public static final int JRTT_NEW_TEMPLET = 49;
    public static final int KS = 48;
    public static final int KS_RENDER = 76;
    public static final int MIMO = 50;
    public static final int OPPO = 35;//opposdk
    public static final int HUAWEI = 66;//华为sdk
    public static final int VIVO = 108;//vivo sdk
    public static final int VIVO_RENDER = 109;//vivo
    public static final int UMENG = 116;//友盟sdk
    public static final int UMENG_RENDER = 117;//友盟sdk
    public static final int TOPON = 112;
    public static final int TOPON_RENDER = 113;//topon渲染
    public static final int IT = 22;
    public static final int JRTT_NEW_SHAKE = 85;//穿山甲摇一摇
    public static final int FB = 8;
    public static final int MEISHU = 63; //美数
    public static final int TANX = 81;//阿里妈妈
    public static final int TANX_RENDER = 82;//阿里妈妈-渲染
    public static final int TANX_FEED_RENDER = 83;//阿里妈妈-信息流-渲染
    public static final int KX = 21;
    public static final int LY_FIRST = 56;
    public static final int LY_COMMON = 57;
    public static final int MINTEGRAL = 69;//mintegral
    public static final int JRTT_NEW_RENDER = 71;//穿山甲sdk - 渲染
    public static final int JIAYIN = 61;
    public static final int JUHE = 60;//聚合

    public static final int REQUEST_ORDER_MAX = 4;
    /**
     * Any platform id at or above this value is treated as server-side and maps to the zm jar in
     * getJarNameWithPlatId. That covers S2S_ZM and the 1030 to 1050 range below.
     */
    public static final int S2S_LIMIT = 1000;
    public static final int S2S_ZM = 1012;
    public static final int S2S_ZM_MF_MIN = 1030;
    /**
     * S2S_ZM_MF_OPPO and S2S_ZM_MF_MIN are equal; both are 1030.
     */
    public static final int S2S_ZM_MF_OPPO = 1030;
    public static final int S2S_ZM_MF_MAX = 1050;
    //各sdk的jar名称
    public static final String JAR_NAME_BAI_DU = "bd";
    public static final String JAR_NAME_GDTNEW = "gdtnew";
    public static final String JAR_NAME_JRTTNEW = "jrttnew";
    public static final String JAR_NAME_ZM = "zm";
    public static final String JAR_NAME_FUSION = "fusion";
    public static final String JAR_NAME_TANX = "tanx";
    public static final String JAR_NAME_KS = "ks";
    public static final String JAR_NAME_JUHE = "juhe";
    public static final String JAR_NAME_JINGDONG = "jingdong";
    public static final String JAR_NAME_VIVO = "vivo";
    public static final String JAR_NAME_TOPON = "topon";
    public static final String JAR_NAME_UMENG = "umeng";
    public static final String JAR_NAME_MINTEGRAL = "mintegral";

    /**
     * Lists 23 platform ids. Some ids that getJarNameWithPlatId maps to a jar are not in it, such
     * as GDT_NEW_SHAKE, JRTT_NEW_SHAKE, BD_NO_JUMP, BD_OPT and MINTEGRAL.
     */
    public static int[] AD_PLAT_ARRAY = {
            BD,
            GDTNEW, GDTNEW2,//广点通
            JRTT_NEW, JRTT_NEW_RENDER,//穿山甲
            KS, KS_RENDER, //快手
            JUHE,
            JINGDONG, JINGDONG_RENDER,
            JD_RENDER_STYLE, JD_RENDER_STYLE2, JD_SHAKE, JD_RENDER_VIDEO, //京东
            ZM,
            FUSION,
            TANX,
            VIVO, VIVO_RENDER, UMENG, UMENG_RENDER, TOPON, TOPON_RENDER
    };

    /**
     * Link to another factory, set through setNextFactory. This class only stores and returns it,
     * apart from printing it in toString.
     */
    protected AvdsFactory nextFactory;
    /**
     * 此次广告的唯一ID
     */
    public String streamId;

    /**
     * Clears only streamId; the context, platform id, version and next-factory link are kept.
     */
    public void destory() {
        streamId = null;
    }

    /**
     * The caller's assignment picks the generic return type. A subclass that returns the wrong
     * kind of object for adType therefore fails with a ClassCastException at the caller, not here.
     */
    public abstract <T> T getAD(int adType);

    /**
     * The map-taking overload returns null unless a subclass overrides it; it does not fall back
     * to getAD(adType).
     */
    public <T> T getAD(int adType, Map<String, Object> map) {return null;}

    public AvdsFactory() {
    }

    public AvdsFactory(Context paramContext) {
        // A null context is accepted and leaves applictionContext null.
        if (paramContext != null) {
            applictionContext = paramContext.getApplicationContext();
        }
    }

    public Context getApplictionContext() {
        return applictionContext;
    }

    public String getJarVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public AvdsFactory getNextFactory() {
        return nextFactory;
    }

    public void setNextFactory(AvdsFactory nextFactory) {
        this.nextFactory = nextFactory;
    }

    public static String getJarNameWithPlatId(int platId) {
        // Tests the families in a fixed order and returns the jar name of the first match, or
        // null. The ZM branch accepts every id of 1000 or more, so 1030 gives "zm" once it fails
        // the gdt, jrtt and ks tests. By contrast, 100 fails the ZM test and lands in the bd
        // branch. GDTNEW3, GDT_NEW_SHAKE2 and JRTT_NEW_TEMPLET are accepted by isGdtPlat or
        // isJrttPlat but match no branch here, so they give null.
        String jarName = null;
        if (platId == GDTNEW || platId == GDTNEW2 || platId == GDT_NEW_SHAKE) {
            //广点通
            jarName = JAR_NAME_GDTNEW;
        } else if (platId == JRTT_NEW
                || platId == JRTT_NEW_RENDER
                || platId == JRTT_NEW_SHAKE) {
            //穿山甲
            jarName = JAR_NAME_JRTTNEW;
        } else if (platId == KS || platId == KS_RENDER) {
            //快手
            jarName = JAR_NAME_KS;
        } else if (platId == ZM || platId >= S2S_LIMIT) {
            //中米及服务端对接的平台
            jarName = JAR_NAME_ZM;
        } else if (platId == BD || platId == BD_NO_JUMP || platId == BD_OPT) {
            //百度
            jarName = JAR_NAME_BAI_DU;
        } else if (platId == FUSION) {
            //融合
            jarName = JAR_NAME_FUSION;
        } else if (platId == TANX || platId == TANX_RENDER || platId == TANX_FEED_RENDER) {
            //阿里妈妈
            jarName = JAR_NAME_TANX;
        } else if (platId == JUHE) {
            //聚合
            jarName = JAR_NAME_JUHE;
        } else if (platId == JINGDONG || platId == JINGDONG_RENDER || platId == JD_RENDER_STYLE
                || platId == JD_RENDER_VIDEO || platId == JD_RENDER_STYLE2 || platId == JD_SHAKE) {
            //京东
            jarName = JAR_NAME_JINGDONG;
        } else if (platId == VIVO || platId == VIVO_RENDER) {
            //vivo
            jarName = JAR_NAME_VIVO;
        } else if (platId == TOPON || platId == TOPON_RENDER) {
            //topon
            jarName = JAR_NAME_TOPON;
        } else if (platId == UMENG || platId == UMENG_RENDER) {
            //友盟
            jarName = JAR_NAME_UMENG;
        } else if (platId == MINTEGRAL) {
            //mintegral
            jarName = JAR_NAME_MINTEGRAL;
        }
        // Still null when no branch matched, for example for ADMOB (9).
        return jarName;
    }

    /**
     * Pairs of jar name and asset file name, searched in order by getSdkAssetFileName. The juhe,
     * topon, umeng and mintegral jars have no pair, so their asset file name is null.
     */
    public static final String[][] JAR_ASSETS_NAMES = {
            {JAR_NAME_BAI_DU, "bdxadsdk.jar"},
            {JAR_NAME_GDTNEW, "gdt_plugin/gdtadv2.jar"},
            {JAR_NAME_JRTTNEW, "na.czl"},
            {JAR_NAME_ZM, "applist.json"},
            {JAR_NAME_FUSION, "fusv1.jar"},
            {JAR_NAME_TANX, "orange.json"},
            {JAR_NAME_KS, "ksad_common_encrypt_image.png"},
            {JAR_NAME_JINGDONG, "jad_click.json"},
            {JAR_NAME_VIVO, "vivo_module_icon_default.png"}
    };

    /**
     * 根据jarName获取对应的sdk资源文件名
     */
    public static String getSdkAssetFileName(String jarName) {
        String sdkAssetFileName = null;
        for (int i = 0; i < JAR_ASSETS_NAMES.length; i++) {
            // TextUtils.equals also accepts a null jarName, but no row has a null key. A null
            // input, such as the result for an unmatched id from getJarNameWithPlatId, therefore
            // gives null.
            if (TextUtils.equals(jarName, JAR_ASSETS_NAMES[i][0])) {
                sdkAssetFileName = JAR_ASSETS_NAMES[i][1];
                // The first matching row wins, so a later row with the same key would never be
                // reached.
                break;
            }
        }
        return sdkAssetFileName;
    }

    public static boolean isKSPlat(int platId) {
        return platId == KS || platId == KS_RENDER;
    }

    /**
     * Covers all six jd ids, the same set that getJarNameWithPlatId maps to the jingdong jar; JD
     * (7) is not among them.
     */
    public static boolean isJDPlat(int platId) {
        return platId == JD_SHAKE || platId == JINGDONG || platId == JINGDONG_RENDER
                || platId == JD_RENDER_STYLE || platId == JD_RENDER_VIDEO || platId == JD_RENDER_STYLE2;
    }

    public static boolean isBDPlat(int platId) {
        return platId == BD || platId == BD_NO_JUMP || platId == BD_OPT;
    }

    public static boolean isGdtPlat(int platId) {
        return platId == GDTNEW || platId == GDTNEW2 || platId == GDTNEW3 || platId == GDT_NEW_SHAKE || platId == GDT_NEW_SHAKE2;
    }

    public static boolean isJrttPlat(int platId) {
        return platId == JRTT_NEW || platId == JRTT_NEW_TEMPLET
                || platId == JRTT_NEW_RENDER || platId == JRTT_NEW_SHAKE;
    }

    public Application getApplication() {
        // Fetched lazily from DataInfo and cached. If that lookup gives null, the field stays null
        // and the next call looks it up again; setApplication can replace the cached value at any
        // time.
        if (mApplication == null) {
            mApplication = DataInfo.getApplicationContext();
        }
        return mApplication;
    }

    public void setApplication(Application application) {
        mApplication = application;
    }

    public void resumAd() {

    }

    @Override
    public String toString() {
        // Starts with BaseAvd's string and prints nextFactory through its own toString, so a
        // chained factory expands the whole chain after it into one string.
        return super.toString() + " "+ "AdsFactory{" +
                "TAG='" + TAG + '\'' +
                ", applictionContext=" + applictionContext +
                ", version='" + version + '\'' +
                ", nextFactory=" + nextFactory +
                ", streamId='" + streamId + '\'' +
                ", adPlatId=" + adPlatId +
                '}';
    }
}
