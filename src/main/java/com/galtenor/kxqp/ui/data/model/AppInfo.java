/*
 * Holds one app or game entry, filled by Gson from JSON or built from a few values in code, and
 * carried between components through Java serialization. SerializedName maps the JSON keys "new",
 * "pkg", "ver", "version" and "title" to differently named fields. Integer constants give the
 * values expected in online and stream, and isEmpty tells whether the basic identity fields are
 * all unset.
 */
package com.galtenor.kxqp.ui.data.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization of this class requires field types such as Areas and BigWord to be
 * Serializable too.
 */
public class AppInfo implements Serializable {
    /**
     * 游戏类型 --- 架构
     */
    public int cpu;
    /**
     * 最低要求安卓版本
     */
    public String minsdkName;
    public String minsdk;
    /**
     * gms版本
     */
    public int gms;
    /**
     * 更新信息
     */
    @SerializedName("new")
    public String newX;
    /**
     * 游戏（apk）架构
     */
    @SerializedName("apkCpu")
    public int apkCpu;
    /**
     * 是否上线(ONLINE_TRUE上线，ONLINE_FALSE下线)
     */
    public int online;
    public String lowgms;
    public String name;
    public String desc;
    public String star;
    public String icon;
    /**
     * 外置广告
     */
    public String addr;
    public float price;
    public String screenshots;  // 截图
    public String video_url;
    @SerializedName("pkg")
    public String packageName;
    /**
     * 是否推流(CAN_SPEED可推流，CAN_NOT_SPEED不可推流)
     */
    public int stream;
    @SerializedName("ver")
    public String versionCode;
    public String size;
    public List<String> area;
    public Areas areas;
    public List<String> black;
    @SerializedName("version")
    public String versionName;
    /**
     * 是否有单机大厅
     */
    public int hasPubgLnode;
    /**
     * 推荐使用的游戏网络
     */
    public int speed;
    /**
     * 是否在线
     */
    public static final int ONLINE_TRUE = 1;
    public static final int ONLINE_FALSE = 2;
    public static final int OPEN_GOOGLE = 3;

    /**
     * 是否可加速
     */
    public static final int CAN_SPEED = 1;
    public static final int CAN_NOT_SPEED = 0;
    /**
     * The fixed ID keeps earlier serialized forms readable after the class changes.
     */
    private static final long serialVersionUID = -3742344707897785490L;


    /* 大字报 */
    @SerializedName("title")
    public List<BigWord> bigWords;

    /* 下载进度 */
    public int downloadProgress = 0;

    /**
     * Left at 0 by both constructors.
     */
    public int startCount;

    /**
     * 检测流量链接
     * */
    public String detectUrl;

    /**
     * Every field other than these three keeps its default, so online is 0 here, which equals
     * neither ONLINE_TRUE nor ONLINE_FALSE.
     */
    public AppInfo(String name, String packageName, String icon){
        this.name = name;
        this.packageName = packageName;
        this.icon = icon;
    }

    public AppInfo(String name, String packageName, String icon, int online, List<String> area, String lowgms, float price){
        this.name = name;
        this.packageName = packageName;
        this.icon = icon;
        this.online = online;
        this.lowgms = lowgms;
        this.area = area;
        this.price = price;
    }

    public boolean isEmpty() {
        // True only when name, packageName and icon are all null or empty; any one of them being
        // set makes the entry non-empty.
        return TextUtils.isEmpty(name) && TextUtils.isEmpty(packageName) && TextUtils.isEmpty(icon);
    }

    @Override
    public String toString() {
        return "AppInfo{" +
                "cpu=" + cpu +
                ", minsdkName='" + minsdkName + '\'' +
                ", minsdk='" + minsdk + '\'' +
                ", gms='" + gms + '\'' +
                ", newX='" + newX + '\'' +
                ", apkCpu=" + apkCpu +
                ", online='" + online + '\'' +
                ", lowgms='" + lowgms + '\'' +
                ", name='" + name + '\'' +
                ", desc='" + desc + '\'' +
                ", star='" + star + '\'' +
                ", icon='" + icon + '\'' +
                ", addr='" + addr + '\'' +
                ", price='" + price + '\'' +
                ", screenshots='" + screenshots + '\'' +
                ", video_url='" + video_url + '\'' +
                ", packageName='" + packageName + '\'' +
                ", stream=" + stream +
                ", versionCode='" + versionCode + '\'' +
                ", size='" + size + '\'' +
                ", area=" + area +
                '}';
    }
}
