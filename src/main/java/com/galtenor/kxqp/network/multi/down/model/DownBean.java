/*
 * Holds the runtime state of one file download: a private copy of the request, its split into
 * per-thread inclusive byte ranges, the accumulated errors and the running tasks. The constructor
 * copies the DownInfo and derives the thread count and ranges from its size. getInfo writes size,
 * check data, state and ranges to JSON, and resetInfo reads such JSON back, filling unset fields
 * and restoring the ranges only when size and thread count agree. The range arrays feed
 * checkPositionState and getCurrentPos, while the error lists decide through canReapir whether a
 * retry is allowed.
 */
package com.galtenor.kxqp.network.multi.down.model;

import android.text.TextUtils;

import com.galtenor.kxqp.network.multi.down.DownManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 需要下载文件的实体
 */
public class DownBean implements Serializable {

    /**
     * 错误信息
     */
    public interface ErrorType{
        /**
         * 网络错误
         */
        int NETWORK = 1;
        /**
         * 文件操作异常
         */
        int IOEXEPTION = 2;

        /**
         * canReapir treats codes below FATAL as repairable; FATAL, CHECK and LENGTH, all 30 or
         * more, block repair.
         */
        int SYSEXEPTION = 3;
        /**
         * 严重异常
         */
        int FATAL = 30;
        /**
         * MD5异常,校验
         */
        int CHECK = 31;
        /**
         * 文件长度异常
         */
        int LENGTH= 32;
    }

    /**
     * JSON keys shared by getInfo and resetInfo; changing one stops previously saved info from
     * being read back.
     */
    public static final String KEY_CHECK_DATA ="checkData" ;
    public static final String KEY_CHECK_METHOD ="checkMethod" ;
    public static final String KEY_SIZE = "size";
    public static final String KEY_STARTPOS = "startPos";
    public static final String KEY_ENDPOS = "endPos";
    public static final String KEY_THREADNUM = "threadNum";
    public static final String KEY_DOWNLOAD_STATE = "download_state";
    public static final String KEY_TYPE = "type";
    public static final String KEY_EXTRA = "extra";
    /**
     * Filled field by field in the constructor, so later edits to the caller's DownInfo do not
     * reach this bean.
     */
    public final DownInfo mDownInfo;
    /**
     * 文件唯一id
     */
    private final int indentification;
    /**
     * 需要创建几个文件线程
     */
    public int threadNum;
    /**
     * 起始位置
     */
    public long[] startPos;
    /**
     * 结束位置
     */
    public long[] endPos;
    /**
     * 错误类型
     */
    public final ArrayList<Integer> errorTypes = new ArrayList<>();
    /**
     * 错误信息
     */
    public final ArrayList<String> errorInfos = new ArrayList<>();

    public final Hashtable<Integer, DownManager.DownLoadTask> tasks;
    /**
     * 修复次数
     */
    public int repairTime = 0;
    /**
     * 取消下载
     */
    public boolean cancel = false;

    /**
     * Starts true and is cleared as the first step of resetInfo, even when the JSON then fails to
     * parse.
     */
    boolean needReset = true;
    /**
     * 服务器未返回文件大小,忽略文件大小校验
     */
    public boolean ignoreSize = false;

    /**
     * An invalid DownInfo (empty URL or path) leaves the copy blank, the identity 0, threadNum 0
     * and the range arrays null, and isValid then returns false.
     */
    public DownBean(DownInfo downInfo) {
        this.mDownInfo = new DownInfo();
        tasks = new Hashtable<>();
        if (downInfo.isValid()) {
            downInfo.copyTo(mDownInfo);
            indentification = downInfo.filePath.hashCode();
            setThreadNum(downInfo);
            setPriority(downInfo);
        }else {
            indentification = 0;
        }
    }

    public String getIndentification() {
        return String.valueOf(indentification);
    }

    public String getTempPath() {
        return mDownInfo.filePath + ".tem";
    }

    public boolean isNeedReset() {
        return needReset;
    }

    public boolean isValid(){
        return mDownInfo.isValid() && indentification != 0;
    }

    /**
     * 设置线程数
     */
    public void setThreadNum(DownInfo downInfo) {
        // A non-positive size means the server gave none: one thread over a placeholder range
        // [0,0], with size checks skipped.
        ignoreSize = downInfo.size <= 0;
        if (ignoreSize) {
            this.threadNum = 1;
            startPos = new long[]{0};
            endPos = new long[]{0};
        } else {
            // Splitting happens only above 10 MiB unless singleThread is set, and the last range
            // absorbs the division remainder. Example: 15728640 bytes gives 3 threads and subSize
            // 5242880, so the starts are 0, 5242880, 10485760 and the ends 5242879, 10485759,
            // 15728639.
            if (!downInfo.singleThread && downInfo.size > 10 * 1024 * 1024) {
                if (downInfo.size <= 20 * 1024 * 1024) {
                    this.threadNum = 3;
                    final long subSize = downInfo.size / threadNum;
                    startPos = new long[]{0, subSize, 2 * subSize};
                    endPos = new long[]{subSize - 1, 2 * subSize - 1, downInfo.size - 1};
                } else {
                    // Above 20 MiB, for example 25000003 bytes, subSize is 5000000 and the fifth
                    // range runs from 20000000 to 25000002, which is 5000003 bytes.
                    this.threadNum = 5;
                    final long subSize = downInfo.size / threadNum;
                    startPos = new long[]{0, subSize, 2 * subSize, 3 * subSize, 4 * subSize};
                    endPos = new long[]{subSize - 1, 2 * subSize - 1, 3 * subSize - 1, 4 * subSize - 1, downInfo.size - 1};
                }
            } else {
                this.threadNum = 1;
                startPos = new long[]{0};
                endPos = new long[]{downInfo.size - 1};
            }
        }
    }

    /**
     * 设置优先级
     */
    public void setPriority(DownInfo downInfo){
        // Only priorities outside 1 to HIGHT_MAX are replaced, and the result is written into the
        // passed DownInfo, not into mDownInfo.
        if (downInfo.priority <= 0 || downInfo.priority > DownInfo.Priority.HIGHT_MAX) {
            if (downInfo.size > 20 * 1024 * 1024){
                downInfo.priority = DownInfo.Priority.LOW;
            }else{
                downInfo.priority = DownInfo.Priority.HIGHT;
            }
        }
    }

    public JSONObject getInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_CHECK_DATA,mDownInfo.checkData);
            jsonObject.put(KEY_CHECK_METHOD,mDownInfo.checkMethod);
            jsonObject.put(KEY_SIZE,mDownInfo.size);
            jsonObject.put(KEY_THREADNUM,threadNum);
            jsonObject.put(KEY_DOWNLOAD_STATE,mDownInfo.downloadState);
            jsonObject.put(KEY_TYPE,mDownInfo.type);
            jsonObject.put(KEY_EXTRA,mDownInfo.extra);
            JSONArray positions = new JSONArray();
            JSONArray startPos = new JSONArray();
            // Reads threadNum entries, so both arrays must hold at least that many; a
            // JSONException is only printed and the partly filled object is still returned.
            for(int i=0; i<threadNum; i++) {
                startPos.put(i, this.startPos[i]);
                positions.put(i, this.endPos[i]);
            }
            jsonObject.put(KEY_STARTPOS,startPos);
            jsonObject.put(KEY_ENDPOS,positions);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 更新文件位置以及线程数的信息
     */
    public boolean resetInfo(String info) {
        return resetInfo(info,false);
    }

    /**
     * Returns true only when the saved size and thread count match the current ones and the ranges
     * were reloaded; on false the existing range arrays stay as they were.
     */
    public boolean resetInfo(String info, boolean shouldResetThreadNum) {
        boolean change = false;
        // Zeroing threadNum lets the saved thread count win in the check below.
        if (shouldResetThreadNum) {
            threadNum = 0;
        }
        needReset = false;
        try {
            JSONObject jsonObject = new JSONObject(info);

            final long size = jsonObject.optLong(KEY_SIZE);
            final int threadNum = jsonObject.optInt(KEY_THREADNUM);
            final String type = jsonObject.optString(KEY_TYPE, DownInfo.TYPE_DEFAULT);
            final int downState = jsonObject.optInt(KEY_DOWNLOAD_STATE);
            final String checkData = jsonObject.optString(KEY_CHECK_DATA);
            final String checkmethod = jsonObject.optString(KEY_CHECK_METHOD);
            final String extra = jsonObject.optString(KEY_EXTRA);
            JSONArray startPos = jsonObject.optJSONArray(KEY_STARTPOS);
            JSONArray endPos = jsonObject.optJSONArray(KEY_ENDPOS);
            //文件大小
            if (mDownInfo.size <= 0) {
                mDownInfo.size = size;
                if (size > 0 && ignoreSize) {
                    ignoreSize = false;
                }
            }
            if (this.threadNum <= 0) {
                this.threadNum = threadNum;
            }

            if (TextUtils.isEmpty(mDownInfo.checkData)) {
                mDownInfo.checkData = checkData;
            }
            if (TextUtils.isEmpty(mDownInfo.checkMethod)) {
                mDownInfo.checkMethod = checkmethod;
            }
            if (TextUtils.isEmpty(mDownInfo.extra)) {
                mDownInfo.extra = extra;
            }
            // optInt yields 0 for a missing state and 0 never overwrites; a saved nonzero state is
            // adopted only while the local state is still 0.
            if (0 != downState && mDownInfo.downloadState == 0) {
                mDownInfo.downloadState = downState;
            }
            if (TextUtils.isEmpty(mDownInfo.type)) {
                mDownInfo.type = type;
            }
            // Example: a local size of 0 and a saved size of 5000 adopt 5000, so with equal thread
            // counts the saved ranges are reloaded; a local size of 6000 keeps 6000 and rejects
            // them.
            final boolean sameInfo = mDownInfo.size == size && this.threadNum == threadNum;
            if (sameInfo) {
                this.startPos = new long[threadNum];
                this.endPos = new long[threadNum];
                for (int i = 0; i < threadNum; i++) {
                    this.startPos[i] = startPos.optLong(i);
                    this.endPos[i] = endPos.optLong(i);
                }
            }
            change = sameInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return change;
    }

    /**
     * Sets state 2, so the next addError starts a fresh error list.
     */
    public void resetDown(){
        clearError();
        mDownInfo.downloadState = 2;
    }

    /**
     * 检查每个线程的位置是否已完成
     * @return -1 未完成, 0 已完成, 1 越界或位置异常
     */
    public int checkPositionState(int threadPosition) {
        // Ranges are inclusive, so startPos is compared with endPos + 1. Example with endPos 99:
        // startPos 100 gives 0, 40 gives -1 and 101 gives 1; an index outside the array also gives
        // 1.
        int ret = 1;
        if (startPos.length > threadPosition && threadPosition >= 0) {
            if (startPos[threadPosition] - 1 == endPos[threadPosition]) {
                ret = 0;
            }else if(startPos[threadPosition] - 1 < endPos[threadPosition]){
                ret = -1;
            }
        }
        return ret;
    }
    /**
     * 获取下载文件的当前位置
     *
     * @return position
     */
    public long getCurrentPos() {
        // Adds, for each later range, how far its start lies past the previous range's end plus
        // one, assuming contiguous ranges. Example: the first range ends at 99 and the starts are
        // now 40 and 130, so the result is 40 + (130 - 99 - 1) = 70.
        long pos = startPos[0];
        for (int i = 1; i < threadNum; i++) {
            pos += (startPos[i] - endPos[i - 1] - 1);
        }
        return pos;
    }

    @Override
    public boolean equals(Object o) {
        // Two beans are equal when both URL and file path match; TextUtils.equals treats two nulls
        // as equal.
        if (o instanceof DownBean) {
            final DownBean bean = (DownBean) o;
            if (TextUtils.equals(bean.mDownInfo.downloadUrl, mDownInfo.downloadUrl)
                    && TextUtils.equals(bean.mDownInfo.filePath,mDownInfo.filePath)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "DownBean{" +
                "mDownInfo=" + mDownInfo +
                ", indentification=" + indentification +
                ", threadNum=" + threadNum +
                ", startPos=" + Arrays.toString(startPos) +
                ", endPos=" + Arrays.toString(endPos) +
                ", errorTypes=" + errorTypes +
                ", errorInfos=" + errorInfos +
                ", tasks=" + tasks.size() +
                ", repairTime=" + repairTime +
                ", needReset=" + needReset +
                ", ignoreSize=" + ignoreSize +
                '}';
    }

    public DownBean clearError(){
        errorTypes.clear();
        errorInfos.clear();
        return this;
    }


    public DownBean addError(int type, String errorInfo) {

        // Errors are kept only for the current failure: entering state 3 from any other state
        // first clears older entries, while further errors during state 3 accumulate.
        synchronized (errorInfos) {
            if (mDownInfo.downloadState != 3) {
                clearError();
            }
            errorTypes.add(type);
            errorInfos.add(errorInfo + "\n----------------------\n");
            mDownInfo.downloadState = 3;
            return this;
        }
    }

    /**
     * Any code of FATAL (30) or higher blocks repair; an empty error list allows it.
     */
    public boolean canReapir() {
        boolean canRepair = true;
        for (int errorType : errorTypes) {
            if (errorType >= ErrorType.FATAL) {
                canRepair = false;
            }
        }

        return canRepair;
    }


}
