/*
 * Holds process-wide app state in static fields behind a private constructor: the Application,
 * device and user identifiers, channel ids, VIP, ad and privacy flags, resource ids, version
 * numbers, a cached installed-package list and a media upload callback. Any code reads and writes
 * these through static getters and setters with no locking, and a getter called before its setter
 * returns the field's initial value. printString dumps a subset of the fields for logging.
 */
package com.galtenor.kxqp.info;

import android.app.Application;
import android.content.pm.PackageInfo;

import java.lang.ref.SoftReference;
import java.util.List;

public class DataInfo {
    private final static String TAG = "DataInfo";
    private static Application applicationContext;
    /**
     * Starts as an empty string rather than null, unlike oaid2 and aid, so getOaid before any set
     * returns empty text.
     */
    private static String oaid = "";
    private static String oaid2;
    private static String aid;
    private static String userId;
    private static String s2sURL;
    private static String cityIp;
    private static int MainChId;
    private static int SubChId;
    private static int adLevel;
    private static int vipValue;
    private static int is_game;
    private static boolean isVip;
    /**
     * Defaults to true, so reading the app list is allowed until setCanReadAppList(false) is
     * called.
     */
    private static boolean canReadAppList = true;
    private static boolean isOldMan;
    private static boolean agreePrivacy;
    private static boolean mainUIRegister;
    /**
     * Starts at -1, as does backgroundResId, to mark an id not yet set, distinct from the 0 that
     * the other int fields start with.
     */
    private static int iconResId = -1;
    private static int backgroundResId = -1;
    private static int firstApkVersion;
    private static int currentApkVersion;
    /**
     * Public and non-final, so callers read and write it directly rather than through an accessor.
     */
    public static boolean DEBUG_AD_LOG = false;
    /**
     * Held through a SoftReference so the garbage collector may clear the list under memory
     * pressure; callers must null-check both the reference and the result of its get().
     */
    private static SoftReference<List<PackageInfo>> installedPackagesCache;
    //展示广告调试信息
    private static boolean showAdDebugInfo = false;
    private static boolean needUploadS2s = false;
    /**
     * Starts as true, meaning the personalization switch is on until set otherwise.
     */
    private static boolean personalizedStatus = true;
    private static boolean isEmulator = false;
    //媒体上传回调
    private static UploadMediaCallback sUploadMediaCallback;

    /**
     * Private so the class is used only through its static members.
     */
    private DataInfo() {

    }

    public static String getS2sURL() {
        return s2sURL;
    }

    public static void setS2sURL(String s2sURL) {
        DataInfo.s2sURL = s2sURL;
    }

    /**
     * Returns the reference itself, which is null if never set and whose list may already have
     * been cleared.
     */
    public static SoftReference<List<PackageInfo>> getInstalledPackagesCache() {
        return installedPackagesCache;
    }

    public static void setInstalledPackagesCache(SoftReference<List<PackageInfo>> installedPackagesCache) {
        DataInfo.installedPackagesCache = installedPackagesCache;
    }

    public static int getFirstApkVersion() {
        return firstApkVersion;
    }

    public static void setFirstApkVersion(int firstApkVersion) {
        DataInfo.firstApkVersion = firstApkVersion;
    }

    public static int getCurrentApkVersion() {
        return currentApkVersion;
    }

    public static void setCurrentApkVersion(int currentApkVersion) {
        DataInfo.currentApkVersion = currentApkVersion;
    }

    public static int getIconResId() {
        return iconResId;
    }

    public static void setIconResId(int iconResId) {
        DataInfo.iconResId = iconResId;
    }

    public static boolean isIsVip() {
        return isVip;
    }

    public static void setIsVip(boolean isVip) {
        DataInfo.isVip = isVip;
    }

    public static int getBackgroundResId() {
        return backgroundResId;
    }

    public static void setBackgroundResId(int backgroundResId) {
        DataInfo.backgroundResId = backgroundResId;
    }

    public static Application getApplicationContext() {
        return applicationContext;
    }

    /**
     * Kept as a strong static reference for the life of the process; it is the value returned to
     * all later getApplicationContext callers.
     */
    public static void setApplicationContext(Application applicationContext) {
        DataInfo.applicationContext = applicationContext;
    }

    public static String getOaid() {
        return oaid;
    }

    public static void setOaid(String oaid) {
        DataInfo.oaid = oaid;
    }

    public static String getOaid2() {
        return oaid2;
    }

    public static void setOaid2(String oaid2) {
        DataInfo.oaid2 = oaid2;
    }

    public static String getAid() {
        return aid;
    }

    public static void setAid(String aid) {
        DataInfo.aid = aid;
    }

    public static String getUserId() {
        return userId;
    }

    public static void setUserId(String userId) {
        DataInfo.userId = userId;
    }

    public static int getMainChId() {
        return MainChId;
    }

    public static void setMainChId(int mainChId) {
        MainChId = mainChId;
    }

    public static int getSubChId() {
        return SubChId;
    }

    public static void setSubChId(int subChId) {
        SubChId = subChId;
    }

    /**
     * Kept separately from isVip; neither setter updates the other, so the two can disagree.
     */
    public static int getVipValue() {
        return vipValue;
    }

    public static void setVipValue(int vipValue) {
        DataInfo.vipValue = vipValue;
    }

    public static boolean isIsOldMan() {
        return isOldMan;
    }

    public static void setIsOldMan(boolean isOldMan) {
        DataInfo.isOldMan = isOldMan;
    }

    public static int getIs_game() {
        return is_game;
    }

    public static void setIs_game(int is_game) {
        DataInfo.is_game = is_game;
    }

    public static void setAgreePrivacy(boolean agreePrivacy) {
        DataInfo.agreePrivacy = agreePrivacy;
    }

    public static boolean isAgreePrivacy() {
        return agreePrivacy;
    }

    public static boolean isMainUIRegister() {
        return mainUIRegister;
    }

    public static void setMainUIRegister(boolean mainUIRegister) {
        DataInfo.mainUIRegister = mainUIRegister;
    }

    public static void setCanReadAppList(boolean canReadAppList) {
        DataInfo.canReadAppList = canReadAppList;
    }

    public static boolean canReadAppList() {
        return canReadAppList;
    }

    /**
     * 是否展示广告调试信息
     */
    public static boolean isShowAdDebugInfo() {
        return showAdDebugInfo;
    }

    /**
     * 设置是否展示广告调试信息
     */
    public static void setShowAdDebugInfo(boolean showAdDebugInfo) {
        DataInfo.showAdDebugInfo = showAdDebugInfo;
    }

    /**
     * 设置是否需上传广告s2s
     */
    public static void setNeedUploadS2s(boolean needUploadS2s) {
        DataInfo.needUploadS2s = needUploadS2s;
    }

    /**
     * 是否需上传广告s2s
     */
    public static boolean isNeedUploadS2s() {
        return needUploadS2s;
    }

    public static int getAdLevel() {
        return adLevel;
    }

    public static void setAdLevel(int adLevel) {
        DataInfo.adLevel = adLevel;
    }

    /**
     * 个性化开关的状态, 返回true表示打开, 返回false表示关闭
     */
    public static boolean isPersonalizedStatus() {
        return personalizedStatus;
    }

    public static void setPersonalizedStatus(boolean personalizedStatus) {
        DataInfo.personalizedStatus = personalizedStatus;
    }

    public static boolean isEmulator() {
        return isEmulator;
    }

    public static void setIsEmulator(boolean isEmulator) {
        DataInfo.isEmulator = isEmulator;
    }

    public static String getCityIp() {
        return cityIp;
    }

    public static void setCityIp(String cityIp) {
        DataInfo.cityIp = cityIp;
    }

    /**
     * Only one callback is held; setting a new one replaces the previous one, and passing null
     * removes it.
     */
    public static void setUploadMediaCallback(UploadMediaCallback sUploadMediaCallback) {
        DataInfo.sUploadMediaCallback = sUploadMediaCallback;
    }

    public static UploadMediaCallback getUploadMediaCallback() {
        return sUploadMediaCallback;
    }

    /**
     * Builds one tab-separated, newline-terminated entry per field; applicationContext appears as
     * its toString, and fields such as oaid2, cityIp, adLevel, vipValue, is_game, canReadAppList
     * and isEmulator are left out.
     */
    public static String printString() {
        return "{" +
                "applicationContext=\t" + applicationContext + "\n" +
                "oaid=\t" + oaid + "\n" +
                "aid=\t" + aid + "\n" +
                "s2sURL=\t" + s2sURL + "\n" +
                "userId=\t" + userId + "\n" +
                "MainChId=\t" + MainChId + "\n" +
                "SubChId=\t" + SubChId + "\n" +
                "isVip=\t" + isVip + "\n" +
                "isOldMan=\t" + isOldMan + "\n" +
                "iconResId=\t" + iconResId + "\n" +
                "backgroundResId=\t" + backgroundResId + "\n" +
                "firstApkVersion=\t" + firstApkVersion + "\n" +
                "currentApkVersion=\t" + currentApkVersion + "\n" +
                "showAdDebugInfo=\t" + showAdDebugInfo + "\n" +
                "needUploadS2s=\t" + needUploadS2s + "\n" +
                "personalizedStatus=\t" + personalizedStatus + "\n" +
                "agreePrivacy=\t" + agreePrivacy + "\n" +
                "mainUIRegister=\t" + mainUIRegister + "\n" +
                '}';
    }

    /**
     * 媒体上传回调
     */
    public interface UploadMediaCallback {
        /**
         * The single callback method, handed a media URL string by whatever code invokes the
         * stored callback.
         */
        void onMediaUploaded(String mediaUrl);
    }
}
