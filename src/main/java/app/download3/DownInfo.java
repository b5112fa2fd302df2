/*
 * Serializable description of one download: source URL, target path, expected size, check data and
 * method, retry limit, state, type, priority and extra text. copyTo moves it into a bean's own
 * instance, and isValid decides whether a download can be built from it.
 */
package app.download3;

import android.text.TextUtils;

import java.io.Serializable;

public class DownInfo implements Serializable {
    public String downloadUrl;
    public String filePath;
    public long size;
    public String checkData;
    /**
     * Retry limit that RetryDecorator checks.
     */
    public int maxErrorCount = 2;
    /**
     * States used in this code: 0 initial, 2 after reset, 3 after an error.
     */
    public int downloadState = 0;
    public String type = DownInfo.DEFAULT_TYPE;
    public boolean singleThread;
    public int priority = 1;
    public String extra;
    public String checkMethod;
    /**
     * Mutable static shared by all instances; RetryDecorator reports it as its type.
     */
    public static String DEFAULT_TYPE = "";

    public DownInfo() {
    }

    /**
     * Copies every field except priority. An empty type on this object is first replaced by
     * DEFAULT_TYPE, so the source object changes too.
     */
    public void copyTo(DownInfo o) {
        o.downloadUrl = this.downloadUrl;
        o.filePath = this.filePath;
        o.size = this.size;
        o.checkData = this.checkData;
        o.checkMethod = this.checkMethod;
        o.maxErrorCount = this.maxErrorCount;
        o.downloadState = this.downloadState;
        o.singleThread = this.singleThread;
        if (TextUtils.isEmpty(this.type)) {
            this.type = DownInfo.DEFAULT_TYPE;
        }
        o.type = this.type;
        o.extra = this.extra;

    }

    /**
     * Needs a non-empty URL and path; the size may still be unknown.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(this.downloadUrl) && !TextUtils.isEmpty(this.filePath);
    }

    @Override
    public String toString() {
        return "DownInfo{" +
                "downloadUrl='" + downloadUrl + '\'' +
                ", filePath='" + filePath + '\'' +
                ", size=" + size +
                ", checkData='" + checkData + '\'' +
                ", maxErrorCount=" + maxErrorCount +
                ", downloadState=" + downloadState +
                ", type=" + type +
                ", singleThread=" + singleThread +
                ", priority=" + priority +
                ", extra='" + extra + '\'' +
                ", checkMethod='" + checkMethod + '\'' +
                '}';
    }
}
