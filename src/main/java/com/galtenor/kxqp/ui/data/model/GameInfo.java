/*
 * Holds one game's catalog, download and install state, and moves it between three forms: JSON
 * through the shared Gson from GameInfoUtil, a Parcel for passing between Android components, and
 * a database row keyed by package name. Loading from the database goes through parseInfoFromDb,
 * which also refreshes installed and versionCode from the device. update writes the JSON back and
 * delete drops the row. The check methods combine downState, the version fields and files on disk
 * (base APK, OBB files and downPathList entries) to decide whether the game can be played,
 * installed or updated.
 */
package com.galtenor.kxqp.ui.data.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import com.galtenor.kxqp.db.GameDatabase;
import com.galtenor.kxqp.db.GameDbInfo;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import app.util.ApkVersionInfo;
import app.util.AppInfoUtils;
import app.util.GameInfoUtil;
import app.util.ObbInfoUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameInfo implements Parcelable {
    private static final String TAG = "GameInfo";
    public static final int DOWN_TYPE_NOT_INSTALLED = 0;
    public static final int DOWN_TYPE_CAN_DOWNLOAD = 1;
    public static final int DOWN_TYPE_OUT_BROWSER = 2;
    public static final int DOWN_TYPE_GOTO_ASSISTANT = 3;

    public static final int SUBSCRIBE_STATE_ALREADY = 1;
    // 1为p0p5的订阅游戏，0为普通游戏
    public static final int IS_SUBSCRIBE_APP = 1;
    /**
     * Android looks up this static field by name to rebuild a GameInfo from a Parcel, and it
     * delegates to the Parcel constructor.
     */
    public static final Creator<GameInfo> CREATOR = new Creator<GameInfo>() {
        public GameInfo createFromParcel(Parcel in) {
            return new GameInfo(in);
        }

        public GameInfo[] newArray(int size) {
            return new GameInfo[size];
        }
    };

    public String name;
    public String desc;
    @SerializedName("pkg")
    public String packageName;
    @SerializedName("ver")
    public long versionCode;
    @SerializedName("version")
    public String versionName;
    public int gms;
    public long updateVersionCode;
    public String baseApkMd5 = "";
    public String icon;//安卓客户端
    public String icon_native;//原生系统
    public long size;
    public long mainObbVer;
    public long patchObbVer;
    public long updateMainObbVer;
    public long updatePatchObbVer;
    /**
     * Gson skips transient fields by default, so sign and downState stay out of the stored JSON,
     * yet both still travel through the Parcel.
     */
    public transient String sign;

    public transient boolean free;

    /**
     * 下载状态
     */
    private transient int downState;
    /**
     * 按钮状态
     */
    private int buttonStatus;
    /**
     * 按钮文字内容
     */
    private String buttonText;
    private float star;
    public String downPath;
    public List<String> downPathList;
    public transient long speed;
    public int canSpeed = 1; // 是否是优加速 1 可加速 0下载后加速
    /**
     * Starts as View.GONE and is carried through the Parcel, the JSON and updateAttr.
     */
    public int visibility = View.GONE;
    /**
     * official区域数据
     */
    public Areas areas;
    /**
     * 海外自定义的area
     */
    public ShowAreas showAreas;

    /**
     * 黑名单
     * <p>
     * 在这些ui上不需要显示该游戏
     */
    public List<String> black;
    @SerializedName("title")
    public List<BigWord> bigWords;
    /**
     * 1表示为已订阅
     */
    public int subscribeState;
    /**
     * 1表示为p0p5的订阅游戏，0为普通游戏
     */
    public int subscribe;
    /**
     * Set only by setInstalled and not parceled, so an unparcelled copy reports false until
     * setInstalled runs again.
     */
    private transient boolean installed;
    /**
     * Download position that getProgress compares against size; like speed, it is neither parceled
     * nor part of the default JSON.
     */
    private transient long currentPosition = 0;

    /**
     * Set true by parseInfoFromDb only when a stored row parsed into an object.
     */
    public transient boolean existIndb = false;
    public transient int online;
    public transient String userVerifyMsg = "";
    public transient String thirdLink = "";
    public transient Boolean userVerifySuccess = false;
    public transient boolean ipProtection = false;
    public transient int recommendState;

    /**
     * 监测地址
     */
    @SerializedName("detectUrl")
    public String detectUrl;

    public float startCount;

    /**
     * Reads fields in exactly the order writeToParcel writes them, so adding, removing or
     * reordering one field on either side shifts every later read. detectUrl and every transient
     * field except sign and downState are not carried, so they come back with their defaults.
     */
    public GameInfo(Parcel in) {
        name = in.readString();
        desc = in.readString();
        packageName = in.readString();
        versionCode = in.readLong();
        versionName = in.readString();
        gms = in.readInt();
        updateVersionCode = in.readLong();
        baseApkMd5 = in.readString();
        icon = in.readString();
        icon_native = in.readString();
        size = in.readLong();
        mainObbVer = in.readLong();
        patchObbVer = in.readLong();
        updateMainObbVer = in.readLong();
        updatePatchObbVer = in.readLong();
        sign = in.readString();
        downState = in.readInt();
        buttonStatus = in.readInt();
        buttonText = in.readString();
        star = in.readFloat();
        downPath = in.readString();
        List tempList = in.createStringArrayList();
        // A CopyOnWriteArrayList lets iteration proceed while the list is changed elsewhere; a
        // null list that writeStringList wrote comes back null.
        downPathList = tempList == null ? null : new CopyOnWriteArrayList<>(tempList);
        canSpeed = in.readInt();
        visibility = in.readInt();
        areas = in.readParcelable(Areas.class.getClassLoader());
        showAreas = in.readParcelable(ShowAreas.class.getClassLoader());
        tempList = in.createStringArrayList();
        black = tempList != null ? new CopyOnWriteArrayList<>(tempList) : null;
        // bigWords is created before readList fills it, so it is never null after unparcelling,
        // even when null was written.
        bigWords = new CopyOnWriteArrayList();
        in.readList(bigWords, BigWord.class.getClassLoader());
        startCount = in.readFloat();
        subscribeState = in.readInt();
        subscribe = in.readInt();
    }

    /**
     * Bare instance holding only the package name, which parseInfoFromDb falls back to when no
     * stored row parses.
     */
    public GameInfo(String packageName) {
        this.packageName = packageName;
    }

    /**
     * 通过数据库
     */
    public static GameInfo parseInfoFromDb(Context context, String packageName) {
        // DbInfo pins the key to this package's single game row.
        GameDbInfo info = new DbInfo(packageName);
        GameDatabase database = GameDatabase.getInstance(context);
        database.fillInfo(info);
        String temp = info.getInfo();

        GameInfo value = parseObjFromInfo(temp);
        // Gson.fromJson returns null for a null or empty string, so a missing row lands in the
        // bare-instance branch.
        if(value == null) {
            value = new GameInfo(packageName);
        } else {
            value.existIndb = true;
        }
        // Always re-derives installed and versionCode from the device, so the versionCode saved in
        // the row is replaced by the installed one, or by 0.
        value.setInstalled(context, false);
        return value;
    }

    /**
     * 通过json数据解析单个对象
     */
    public static GameInfo parseObjFromInfo(String value) {
        final Gson gson = GameInfoUtil.gson();
        return gson.fromJson(value, GameInfo.class);
    }

    /**
     * 通过json数据解析对象集合
     */
    public static List<GameInfo> parseObjFromInfo(List<String> value) {
        final Gson gson = GameInfoUtil.gson();
        List<GameInfo> result = new ArrayList<>();
        // Parses each string in order; an entry that Gson maps to null is added as null, and a
        // null list throws.
        for (String tempValue : value) {
            GameInfo tempInfo = gson.fromJson(tempValue, GameInfo.class);
            result.add(tempInfo);
        }
        return result;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(desc);
        dest.writeString(packageName);
        dest.writeLong(versionCode);
        dest.writeString(versionName);
        dest.writeInt(gms);
        dest.writeLong(updateVersionCode);
        dest.writeString(baseApkMd5);
        dest.writeString(icon);
        dest.writeString(icon_native);
        dest.writeLong(size);
        dest.writeLong(mainObbVer);
        dest.writeLong(patchObbVer);
        dest.writeLong(updateMainObbVer);
        dest.writeLong(updatePatchObbVer);
        dest.writeString(sign);
        dest.writeInt(downState);
        dest.writeInt(buttonStatus);
        dest.writeString(buttonText);
        dest.writeFloat(star);
        dest.writeString(downPath);
        dest.writeStringList(downPathList);
        dest.writeInt(canSpeed);
        dest.writeInt(visibility);
        dest.writeParcelable(areas, flags);
        dest.writeParcelable(showAreas, flags);
        dest.writeStringList(black);
        dest.writeList(bigWords);
        dest.writeFloat(startCount);
        dest.writeInt(subscribeState);
        dest.writeInt(subscribe);
    }

    /**
     * Looks up the package on the device and delegates; remote true marks the game as not
     * installed whatever the device holds.
     */
    public void setInstalled(Context context, boolean remote) {
        setInstalled(context, AppInfoUtils.getPackageInfo2(context, packageName), remote);
    }

    public void setInstalled(Context context, PackageInfo packageInfo, boolean remote) {
        // Installed means the package is present and its OBB files exist, unless remote is set.
        // Example: package found at versionCode 110 with both OBB files present gives installed
        // true and versionCode 110; a missing OBB gives false and 0.
        installed = !remote && canPlay(context, packageInfo);
        if (installed) {
            versionCode = AppInfoUtils.getVersionCode(context, packageInfo);
        } else {
            versionCode = 0;
        }
    }

    public boolean canPlay(Context context) {
        return canPlay(context, AppInfoUtils.getPackageInfo2(context, packageName));
    }

    public boolean canPlay(Context context, PackageInfo packageInfo) {
        // Playable needs both the package on the device and every OBB version the record names
        // already on disk.
        return packageInfo != null && obbFileExist(context);
    }

    /**
     * 基础apk和obb是否都下载好了
     */
    public boolean canInstalled(Context context) {
       // Every extra download path must exist; a null or empty list passes this loop.
       if(downPathList != null){
           for(String path : downPathList){
               File file = new File(path);
               if(!file.exists()){
                   return false;
               }
           }
       }

        // downState 6 is the only state accepted here, together with the base APK and the current
        // OBB files.
        return downState == 6
                && new File(GameInfoUtil.getBaseApkPath(context, packageName)).exists()
                && obbFileExist(context);
    }

    public boolean needAndCanUpdate(Context context) {
        // buttonStatus 1 gates the update offer on top of the version check.
        return buttonStatus == 1 && needUpdate(context);
    }


    public boolean needUpdate(Context context) {
        return needUpdate(context, AppInfoUtils.getPackageInfo2(context, packageName));
    }

    public boolean needUpdate(Context context, PackageInfo packageInfo) {
        // A game that isn't installed never needs an update.
        if (packageInfo == null) {
            return false;
        }

        // Strictly greater: updateVersionCode 120 against installed 110 gives true, and equal
        // values give false.
        return updateVersionCode > AppInfoUtils.getVersionCode(context, packageInfo);
    }

    public boolean canUpdate(Context context) {
        // Unlike canInstalled, this ignores downState and checks the update OBB versions, not the
        // current ones.
        return new File(GameInfoUtil.getBaseApkPath(context, packageName)).exists()
                && obbUpdateFileExist(context);
    }


    /**
     * 旧版本的obb是否都下载好了
     */
    public boolean obbFileExist(Context context) {
        // Starts true so a record with no OBB versions (both 0 or below) counts as complete.
        // Example: mainObbVer 5 and patchObbVer 0 checks only the main file for version 5.
        boolean result = true;
        if (mainObbVer > 0) {
            File file = new File(ObbInfoUtil.getObbFilePath(context, packageName, ObbInfo.TYPE_MAIN, mainObbVer));
            result = file.exists();
        }
        if (patchObbVer > 0) {
            File file = new File(ObbInfoUtil.getObbFilePath(context, packageName, ObbInfo.TYPE_PATCH, patchObbVer));
            // Combined with the main result so a missing main file keeps the answer false.
            result = result && file.exists();
        }
        return result;
    }

    /**
     * 新版本的obb是否都下载好了
     */
    public boolean obbUpdateFileExist(Context context) {
        // Same rules as obbFileExist, applied to the update versions.
        boolean result = true;
        if (updateMainObbVer > 0) {
            File file = new File(ObbInfoUtil.getObbFilePath(context, packageName, ObbInfo.TYPE_MAIN, updateMainObbVer));
            result = file.exists();
        }
        if (updatePatchObbVer > 0) {
            File file = new File(ObbInfoUtil.getObbFilePath(context, packageName, ObbInfo.TYPE_PATCH, updatePatchObbVer));
            result = result && file.exists();
        }
        return result;
    }

    public boolean isUpdateCanInstalled(Context context) {
        if(downPathList != null){
            for(String path : downPathList){
                File file = new File(path);
                if(!file.exists()){
                    return false;
                }
            }
        }

        // Unlike canInstalled, the downloaded APK is parsed and its versionCode must equal
        // updateVersionCode exactly, so an APK of another version at this path is rejected.
        String path = GameInfoUtil.getBaseApkPath(context, packageName);
        boolean fileExist = new File(path).exists();
        // Parsing is skipped when the file is absent, leaving info null.
        ApkVersionInfo info = fileExist ?
                AppInfoUtils.getAppInfoFromApk(context, path) : null;
        return downState == 6 && fileExist && info != null
                && info.versionCode == updateVersionCode && obbUpdateFileExist(context);
    }

    public boolean isDownloadObb() {
        // downState 1 or 2 together with a downPath that passes isValidObbName means the current
        // transfer is an OBB file.
        return (downState == 1 || downState == 2) && ObbInfoUtil.isValidObbName(downPath);
    }

    public boolean duringDownload() {
        // Five downState values count as in progress: 1, 2, 3, 5 and 8.
        return downState == 1 || downState == 2 || downState == 3 || downState == 8 || downState == 5;
    }

    public int getProgress() {
        // Truncated percentage of currentPosition over size, and size 0 yields 0. Example: size
        // 2000 and position 500 give 500 / 20 = 25. The result is not clamped, so a position past
        // size gives more than 100.
        return size == 0 ? 0 : (int) (getCurrentPosition() / (size / 100.0f));
    }

    public String getInfo() {
        final Gson gson = GameInfoUtil.gson();
        // The same JSON form that update stores and toString returns.
        return gson.toJson(this);
    }

    /**
     * @return true if package name is valid.
     * <p>
     * 判断对象是否合法
     */
    public boolean isValid() {
        // Only the package name is checked; other fields may still be missing.
        return !TextUtils.isEmpty(packageName);
    }

    @Override
    public String toString() {
        return getInfo();
    }

    public String toSimpleString(Context context) {
        // Without a Context the file and package checks below can't run, so the full JSON is
        // returned instead.
        if(context == null) {
            return toString();
        }
        StringBuilder builder = new StringBuilder();
        builder.append("GameInfo{");
        builder.append("name='").append(name).append('\'');
        builder.append(", packageName='").append(packageName).append('\'');
        builder.append(", versionCode=").append(versionCode);
        builder.append(", versionName='").append(versionName).append('\'');
        builder.append(", canSpeed=").append(canSpeed);
        builder.append(", gms=").append(gms);
        builder.append(", updateVersionCode=").append(updateVersionCode);
        builder.append(", baseApkMd5='").append(baseApkMd5).append('\'');
        builder.append(", size=").append(size);
        builder.append(", mainObbVer=").append(mainObbVer);
        builder.append(", patchObbVer=").append(patchObbVer);
        builder.append(", updateMainObbVer=").append(updateMainObbVer);
        builder.append(", updatePatchObbVer=").append(updatePatchObbVer);
        builder.append(", downState=").append(downState);
        builder.append(", buttonStatus=").append(buttonStatus);
        builder.append(", downPath='").append(downPath).append('\'');
        builder.append(", downPathList=").append(downPathList);
        builder.append(", speed=").append(speed);
        builder.append(", visibility=").append(visibility);
        builder.append(", installed=").append(installed);
        builder.append(", currentPosition=").append(currentPosition);
        // From here on each call does package or file lookups, and isUpdateCanInstalled also
        // parses the APK.
        builder.append(", needUpdate=").append(needUpdate(context));
        builder.append(", canUpdate=").append(canUpdate(context));
        builder.append(", canInstalled=").append(canInstalled(context));
        builder.append(", isUpdateCanInstalled=").append(isUpdateCanInstalled(context));
        builder.append(", isDownloadObb=").append(isDownloadObb());
        builder.append(", duringDownload=").append(duringDownload());
        builder.append(", progress=").append(getProgress());
        builder.append('}');
        return builder.toString();

    }


    /**
     * 将数据更新至对应的数据库
     */
    public void update(Context context) {
        final Gson gson = GameInfoUtil.gson();
        // Writes the JSON into this package's single game row.
        GameDbInfo info = new DbInfo(packageName);
        info.setInfo(gson.toJson(this));
        info.update(context);
    }

    public int getDownState() {
        return downState;
    }

    public void setDownState(int downState) {
        this.downState = downState;
    }

    /**
     * @see #buttonStatus -- 按钮状态
     */
    public int getButtonStatus() {
        return buttonStatus;
    }

    /**
     * @see #buttonStatus -- 按钮状态
     */
    public void setButtonStatus(int buttonStatus) {
        this.buttonStatus = buttonStatus;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public float getStar() {
        return star;
    }

    public void setStar(float star) {
        this.star = star;
    }

    /**
     * @see #currentPosition -- 当前下载到的进度
     */
    public long getCurrentPosition() {
        return currentPosition;
    }

    /**
     * @see #currentPosition -- 设置当前下载到的进度
     */
    public void setCurrentPosition(long currentPosition) {
        this.currentPosition = currentPosition;
    }

    public boolean isInstalled() {
        return installed;
    }

    /**
     * Overwrites this object's fields with newInfo's, sharing lists and nested objects by
     * reference rather than copying them. Fields not listed, such as showAreas, installed,
     * currentPosition, existIndb and detectUrl, keep their current values. A null newInfo changes
     * nothing.
     */
    public void updateAttr(GameInfo newInfo) {
        if(newInfo == null) {
            return;
        }
        name = newInfo.name;
        desc = newInfo.desc;
        packageName = newInfo.packageName;
        versionCode = newInfo.versionCode;
        versionName = newInfo.versionName;
        gms = newInfo.gms;
        updateVersionCode = newInfo.updateVersionCode;
        baseApkMd5 = newInfo.baseApkMd5;
        icon = newInfo.icon;
        icon_native = newInfo.icon_native;
        size = newInfo.size;
        mainObbVer = newInfo.mainObbVer;
        patchObbVer = newInfo.patchObbVer;
        updateMainObbVer = newInfo.updateMainObbVer;
        updatePatchObbVer = newInfo.updatePatchObbVer;
        sign = newInfo.sign;
        downState = newInfo.downState;
        buttonStatus = newInfo.buttonStatus;
        buttonText = newInfo.buttonText;
        star = newInfo.star;
        downPath = newInfo.downPath;
        downPathList = newInfo.downPathList;
        speed = newInfo.speed;
        canSpeed = newInfo.canSpeed;
        visibility = newInfo.visibility;
        areas = newInfo.areas;
        black = newInfo.black;
        bigWords = newInfo.bigWords;
        startCount = newInfo.startCount;
        subscribeState = newInfo.subscribeState;
        subscribe = newInfo.subscribe;
    }

    public void delete(Context context) {
        // Removes the same row that parseInfoFromDb and update use for this package.
        GameDbInfo info = new DbInfo(packageName);
        GameDatabase database = GameDatabase.getInstance(context);
        database.delete(info);
    }

    public static class DbInfo extends GameDbInfo {
        public DbInfo(String packageName) {
            // Fixes the second key part to "0" and the type to TYPE_GAME, so each package maps to
            // one game row, kept apart from its TYPE_OBB rows.
            super(packageName, "0", GameDbInfo.TYPE_GAME);
        }
    }
}
