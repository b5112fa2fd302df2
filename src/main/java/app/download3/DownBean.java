/*
 * Models one resumable download that may be split into several byte ranges. The constructor copies
 * a DownInfo, derives an id from the file path and splits the file into one, three or five ranges
 * held in the parallel startPos/endPos arrays. The code treats startPos[i] as the next byte to
 * fetch in range i and endPos[i] as that range's last byte, so compareBlock and getCompletedSize
 * read progress from those arrays alone. toJson and parseJsonState save and reload sizes, ranges
 * and metadata, and addError, reset and isRetryable manage the error lists that retry logic
 * inspects.
 */
package app.download3;

import android.text.TextUtils;

import download.DownloadManager2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownBean implements Serializable {

    /**
     * Owned copy of the caller's DownInfo; it keeps its defaults when the constructor gets invalid
     * info.
     */
    public final DownInfo downInfo = new DownInfo();

    /**
     * Hash of the file path, or 0 for invalid info; isValid treats 0 as invalid.
     */
    public final int identification;


    /**
     * Number of ranges; toJson and getCompletedSize loop up to this, so it must not exceed the
     * array lengths.
     */
    public int threadNum;
    public long[] startPos;
    public long[] endPos;

    /**
     * Error codes and messages are added in pairs by addError and cleared together.
     */
    public final ArrayList<Integer> errorTypes = new ArrayList<Integer>();

    public final ArrayList<String> errorInfos = new ArrayList<String>();

    public final Hashtable<Integer, DownloadManager2.DownloadTask> tasks = new Hashtable<Integer, DownloadManager2.DownloadTask>();

    /**
     * Retries already made; RetryDecorator compares it with maxErrorCount.
     */
    public int repairTime = 0;

    public boolean pending = false;


    /**
     * Starts true and is cleared by every parseJsonState call, whether or not the parse succeeds.
     */
    public boolean needReset = true;

    /**
     * True when the size was unknown (<= 0) at split time; parseJsonState clears it once a
     * positive stored size is adopted.
     */
    public boolean ignoreSize;


    /**
     * Invalid info yields identification 0 and null range arrays, so isValid is false and the
     * range methods must not be used. For valid info the ranges are split from info.size, and the
     * priority is normalized on the passed-in info.
     */
    public DownBean(DownInfo info) {
        if (!(info.isValid())) {
            identification = 0;
            return;
        }
        info.copyTo(downInfo);
        identification = info.filePath.hashCode();


        splitRanges(info);
        normalizePriority(info);
    }

    /**
     * Errors accumulate only while the bean is already in state 3; the first error after any other
     * state wipes older entries. The whole update runs under the errorInfos lock, and it returns
     * this for chaining.
     */
    public DownBean addError(int errorType, String errorInfo) {
        synchronized ((Object) this.errorInfos) {
            boolean clear = this.downInfo.downloadState != 3;
            if (clear) {
                this.clearErrors();
            }
            this.errorTypes.add(errorType);

            this.errorInfos.add(errorInfo + "\n----------------------\n");
            this.downInfo.downloadState = 3;
            return this;
        }

    }

    /**
     * Retry is refused if any recorded code is 30 or more; an empty list counts as retryable.
     * Example: codes [2, 31] give false.
     */
    public boolean isRetryable() {
        int max = 30;
        boolean retryable = true;
        for (int code : this.errorTypes) {
            if (code >= max) {
                retryable = false;
            }
        }
        return retryable;
    }

    /**
     * Compares the next start position of a block with its end position.
     *
     * @return -1,0,1
     */
    public int compareBlock(int index) {
        // An index outside the arrays reports 1.
        if (this.startPos.length <= index || index < 0) {
            return 1;
        }

        // 0 means the range is finished because its next start is one past its end, e.g. start 100
        // and end 99. -1 means bytes remain, and 1 means the start ran past end + 1.
        if ((startPos[index] - 1) == endPos[index]) {
            return 0;
        } else if ((startPos[index] - 1) < endPos[index]) {
            return -1;
        } else if (startPos[index] - 1 < endPos[index]) {
            return -1;
        } else if (startPos[index] - 1 == endPos[index]) {
            return 0;
        }
        return 1;
    }

    /**
     * Empties both error lists but leaves downloadState alone.
     */
    public DownBean clearErrors() {
        this.errorTypes.clear();
        this.errorInfos.clear();
        return this;
    }

    /**
     * Range 0 contributes startPos[0]. Each later range contributes its distance from the end of
     * the previous range, which equals the bytes done because splitRanges starts range i at
     * endPos[i-1] + 1. Example: starts {0,150,200} and ends {99,199,299} give 0 + 50 + 0 = 50.
     */
    public long getCompletedSize() {
        long completeSize = startPos[0];

        for (int i = 1; i < threadNum; i++) {
            completeSize += (this.startPos[i] - this.endPos[i - 1] - 1);
        }
        return completeSize;
    }

    /**
     * Two beans are equal when both URL and file path match; TextUtils.equals treats two nulls as
     * equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof DownBean) {
            DownBean o = (DownBean) obj;
            if (TextUtils.equals(o.downInfo.downloadUrl, downInfo.downloadUrl) && TextUtils.equals(o.downInfo.filePath, downInfo.filePath)) {
                return true;
            }
        }
        return false;
    }

    public String getIdentification() {
        return String.valueOf(identification);
    }

    /**
     * Holds no URL, path or priority, so parseJsonState relies on the receiving bean already
     * carrying them. A JSONException stops adding keys, and the partly filled object is still
     * returned.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("checkData", downInfo.checkData);
            json.put("checkMethod", downInfo.checkMethod);
            json.put("size", downInfo.size);
            json.put("threadNum", this.threadNum);
            json.put("download_state", downInfo.downloadState);
            json.put("type", downInfo.type);
            json.put("extra", downInfo.extra);
            JSONArray startPosArrays = new JSONArray();
            JSONArray endPosArrays = new JSONArray();
            for (int i = 0; i < this.threadNum; i++) {
                startPosArrays.put(i, startPos[i]);
                endPosArrays.put(i, endPos[i]);
            }
            json.put("startPos", startPosArrays);
            json.put("endPos", endPosArrays);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    public String getTempPath() {
        return downInfo.filePath + ".tem";
    }


    public boolean isNeedReset() {
        return this.needReset;

    }

    /**
     * Requires a URL, a path and a nonzero id.
     */
    public boolean isValid() {
        return downInfo.isValid() && identification != 0;
    }


    /**
     * RetryDecorator calls this before a restart; repairTime is left for the caller.
     */
    public void reset() {
        this.clearErrors();
        downInfo.downloadState = 2;
    }

    /**
     * Does not zero threadNum, so stored ranges load only when the count chosen by splitRanges
     * matches the stored one.
     */
    public boolean restoreFromJson(String jsonStr) {
        return this.parseJsonState(jsonStr, false);
    }

    /**
     * Bean fields that are empty or zero take the stored values, and values already set are kept.
     * Malformed JSON is printed and gives false.
     */
    public boolean parseJsonState(String jsonStr, boolean restore) {

        boolean success = false;
        // Zeroing lets the stored count be adopted. Example: a bean built with unknown size has
        // threadNum 1; stored size 15 MiB with 3 ranges is adopted, and with restore the count
        // becomes 3 and matches, while without it 1 != 3 gives false.
        if (restore) {
            this.threadNum = 0;
        }

        // Cleared before parsing, so it is false even when parsing fails.
        this.needReset = false;
        try {
            JSONObject json = new JSONObject(jsonStr);
            long fileSize = json.optLong("size");
            int threadNum = json.optInt("threadNum");
            String type = json.optString("type", DownInfo.DEFAULT_TYPE);
            int downloadState = json.optInt("download_state");
            String checkData = json.optString("checkData");
            String checkMethod = json.optString("checkMethod");
            String extra = json.optString("extra");
            JSONArray startPosJsom = json.optJSONArray("startPos");
            JSONArray endPosJson = json.optJSONArray("endPos");

            if (downInfo.size <= 0) {
                downInfo.size = fileSize;
                if (fileSize > 0 && this.ignoreSize) {
                    this.ignoreSize = false;
                }
            }
            if (this.threadNum <= 0) {
                this.threadNum = threadNum;
            }
            if (TextUtils.isEmpty(downInfo.checkData)) {
                downInfo.checkData = checkData;
            }
            if (TextUtils.isEmpty(downInfo.checkMethod)) {
                downInfo.checkMethod = checkMethod;
            }
            if (TextUtils.isEmpty(downInfo.extra)) {
                downInfo.extra = extra;
            }
            // The stored state is used only if it is nonzero and the bean's own state is still 0.
            if (!(downloadState == 0) && downInfo.downloadState == 0) {
                downInfo.downloadState = downloadState;
            }
            if (TextUtils.isEmpty(downInfo.type)) {
                downInfo.type = type;
            }

            // Compared after filling, so a bean whose own size or count differs keeps its freshly
            // split ranges and returns false.
            success = this.downInfo.size == fileSize && this.threadNum == threadNum;
            if (success) {
                this.startPos = new long[threadNum];
                this.endPos = new long[threadNum];
                for (int i = 0; i < threadNum; i++) {
                    this.startPos[i] = startPosJsom.optLong(i);
                    this.endPos[i] = endPosJson.optLong(i);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;

    }

    /**
     * A priority outside 1..3 is replaced by 1 above 20 MiB, else by 2. Example: priority 0 with
     * size 25 MiB gives 1.
     */
    public void normalizePriority(DownInfo info) {
        if (info.priority <= 0 || info.priority > 3) {
            if (info.size > 20 * 1024 * 1024) {
                info.priority = 1;
            } else {
                info.priority = 2;
            }
        }

    }

    /**
     * Size <= 0 gives one range {0,0}. Above 10 MiB, unless singleThread is set, the file is cut
     * into 3 ranges up to 20 MiB and 5 beyond, and the remainder of the integer division goes to
     * the last range. Example: 10,485,761 bytes gives op 3,495,253, starts {0, 3495253, 6990506}
     * and ends {3495252, 6990505, 10485760}. Any other size is one range [0, size-1].
     */
    public void splitRanges(DownInfo info) {
        this.ignoreSize = info.size <= 0;
        if (this.ignoreSize) {
            this.threadNum = 1;
            this.startPos = new long[]{0};
            this.endPos = new long[]{0};
        } else if (!info.singleThread && info.size > 10 * 1024 * 1024) {

            if (info.size <= 20 * 1024 * 1024) {
                this.threadNum = 3;
                long op = info.size / 3;
                this.startPos = new long[]{0, op, 2 * op};
                this.endPos = new long[]{op - 1, 2 * op - 1, info.size - 1};

            } else {
                this.threadNum = 5;
                long op = info.size / 5;
                this.startPos = new long[]{0, op, 2 * op, 3 * op, 4 * op};
                this.endPos = new long[]{op - 1, 2 * op - 1, 3 * op - 1, 4 * op - 1, info.size - 1};
            }

        } else {
            this.threadNum = 1;
            this.startPos = new long[]{0};
            this.endPos = new long[]{info.size - 1};
        }
    }

    @Override
    public String toString() {
        return "DownBean{" +
                "mDownInfo=" + downInfo +
                ", indentification=" + identification +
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
}
