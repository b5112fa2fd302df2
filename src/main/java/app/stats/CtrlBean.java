/*
 * Holds one control record for a function id: start time, validity period, interval, network, bn,
 * update time and priority. toContentValues writes it under fixed column names. It is not a
 * BaseBean and has no table annotation.
 */
package app.stats;

import android.content.ContentValues;

public class CtrlBean {
    public int mFunID;// 功能ID
    public long mStartTime;
    public long mValidTime; //有效期
    public long mIntervalTime;// 间隔时长
    public int mNetWork; //网络状态
    public String mBn;
    public String mUpdateTime;//修改时间
    public int mPriority;

    /**
     * The argument order differs from the field order: validity and interval come first, and
     * function id and start time come later.
     */
    public CtrlBean(long validTime, long interval, String bn, String
            updateTime, int func, long stime, int network, int priority) {
        this.mValidTime = validTime;
        this.mStartTime = stime;
        this.mIntervalTime = interval;
        this.mBn = bn;
        this.mUpdateTime = updateTime;
        this.mFunID = func;
        this.mNetWork = network;
        this.mPriority = priority;
    }


    public String getBn() {
        return mBn;
    }


    /**
     * Column names differ from field names: validity goes to "duration", start time to "startime"
     * and function id to "funid". Network and priority keep their own names.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("bn", mBn);
        values.put("duration", mValidTime);
        values.put("funid", mFunID);
        values.put("intervaltime", mIntervalTime);
        values.put("startime", mStartTime);
        values.put("updatetime", mUpdateTime);
        values.put("updatetime", mUpdateTime);
        values.put("network", mNetWork);
        values.put("priority", mPriority);
        return values;
    }

    public int getFunId() {
        return mFunID;
    }

    public long getIntervalTime() {
        return mIntervalTime;
    }

    public int getNetwork() {
        return mNetWork;
    }

    public int getPriority() {
        return mPriority;
    }

    public String getUpdateTime() {
        return mUpdateTime;
    }

    public long getValidTime() {
        return mValidTime;
    }


    @Override
    public String toString() {
        return "CtrlBean [mFunID=" + mFunID + ", mStartTime=" + mStartTime + ", mValidTime="
                + mValidTime + ", mIntervalTime=" + mIntervalTime + ", mNetWork=" + mNetWork +
                ", mBn=" + mBn + ", mUpdateTime=" + mUpdateTime
                + ", mPriority=" + mPriority + "]";
    }


}
