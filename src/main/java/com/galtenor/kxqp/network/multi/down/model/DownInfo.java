/*
 * Describes one requested download (source URL, target path, expected size, check data and method,
 * state, type, priority and extra text) and is copied into each DownBean; isValid requires both
 * URL and path to be non-empty.
 */
package com.galtenor.kxqp.network.multi.down.model;

import android.text.TextUtils;

import java.io.Serializable;

public class DownInfo implements Serializable {
    public static String TYPE_DEFAULT = "";

    public interface Priority{
        int NONE = 0;
        int LOW = 1;
        int HIGHT = 2;
        int HIGHT_MAX = 3;
    }
    /**
     * 下载地址
     */
    public String downloadUrl;
    /**
     * 下载文件的存储路径(key值)
     */
    public String filePath;
    /**
     * 文件大小
     */
    public long size;
    /**
     * 文件校验
     */
    public String checkData;

    public int maxErrorCount = 2;

    /**
     * DownBean.addError sets this to 3 and resetDown sets it to 2.
     */
    public int downloadState = 0;

    public String type = TYPE_DEFAULT;
    /**
     * 是否使用单线程下载
     */
    public boolean singleThread;

    /**
     * DownBean.setPriority replaces values outside 1 to HIGHT_MAX according to file size.
     */
    public int priority = Priority.LOW;
    /**
     * 拓展字段
     */
    public String extra;
    /**
     * 校验方法
     */
    public String checkMethod;

    /**
     * Copies every field except priority, so the target keeps its own priority; an empty type is
     * first replaced by TYPE_DEFAULT on this object as well.
     */
    public void copyTo(DownInfo downInfo){
        downInfo.downloadUrl = downloadUrl;
        downInfo.filePath = filePath;
        downInfo.size = size;
        downInfo.checkData = checkData;
        downInfo.checkMethod = checkMethod;
        downInfo.maxErrorCount = maxErrorCount;
        downInfo.downloadState = downloadState;
        downInfo.singleThread = singleThread;
        if (TextUtils.isEmpty(type)) {
            type = TYPE_DEFAULT;
        }
        downInfo.type = type;
        downInfo.extra = extra;
    }

    public boolean isValid(){
        return  !TextUtils.isEmpty(downloadUrl) && !TextUtils.isEmpty(filePath);
    }

    @Override
    public String toString() {
        return "DownInfo{" +
                "downloadUrl='" + downloadUrl + '\'' +
                ", filePath='" + filePath + '\'' +
                ", size=" + size +
                ", checkData='" + checkData + '\'' +
                ", maxErrorCount=" + maxErrorCount +
                ", downloadState=" + downloadState + "," +
                " type="+type +
                ", singleThread=" + singleThread + "," +
                " priority=" + priority + "," +
                " extra='" + extra + '\'' +
                ", checkMethod='" + checkMethod + '\'' +
                '}';
    }
}
