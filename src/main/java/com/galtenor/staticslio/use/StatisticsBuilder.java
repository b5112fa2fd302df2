/*
 * Builds one StatisticBean per call chain and hands it to StatUploader under a manager name that
 * init sets once. getInstance returns a fresh builder each time, builder() creates the bean, and
 * the setters fill it. build or buildImmediate then logs the bean and uploads it unless it is
 * marked forbidden. Until builder() is called, every setter does nothing and the build methods log
 * a fatal line and return. The manager name is static, so init affects every builder in the
 * process.
 */
package com.galtenor.staticslio.use;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.util.log.LogUtil;
import com.galtenor.staticslio.beans.StatisticBean;
import app.stats2.StatUploader;

public class StatisticsBuilder {
    private static final String TAG = "StatisticsBuilder";
    private StatisticBean mBean;
    /**
     * Shared by all builders; if it is null or empty, every build call fails its precondition.
     */
    private static String statistics_manager_name;

    protected StatisticsBuilder() {
    }

    //外调初始化事件
    public static void init(String name) {
        statistics_manager_name = name;
    }

    public static StatisticsBuilder getInstance() {
        return new StatisticsBuilder();
    }

    /**
     * Must come first; calling it again discards the previous bean and its fields.
     */
    public StatisticsBuilder builder() {
        mBean = new StatisticBean();
        return this;
    }

    public StatisticsBuilder setId(int id) {
        if (mBean != null) {
            mBean.setId(id);
        }
        return this;
    }

    /**
     * @param id                     打点id
     * @param needUploadMmmediately true:立即上传
     */
    public StatisticsBuilder setId(int id, boolean needUploadMmmediately) {
        // With the flag true, bit 30 is added to the id, so 5 becomes 1,073,741,829. With false,
        // the id is set as given.
        if (mBean != null) {
            mBean.setId(needUploadMmmediately ? id + MODE_UPLOAD_IMMEDIATE : id);
        }
        return this;
    }

    public StatisticsBuilder setPriKey1(int priKey1) {
        if (mBean != null) {
            mBean.setPriKey1(priKey1);
        }
        return this;
    }

    public StatisticsBuilder setPriKey2(int priKey2) {
        if (mBean != null) {
            mBean.setPriKey2(priKey2);
        }
        return this;
    }

    public StatisticsBuilder setPriKey3(int priKey3) {
        if (mBean != null) {
            mBean.setPriKey3(priKey3);
        }
        return this;
    }

    public StatisticsBuilder setPriKey4(int priKey4) {
        if (mBean != null) {
            mBean.setPriKey4(priKey4);
        }
        return this;
    }

    /**
     * The int keys take no argument and are always set to 1, so they act as flags.
     */
    public StatisticsBuilder setIntKey0() {
        if (mBean != null) {
            mBean.setIntKey0(1);
        }
        return this;
    }

    public StatisticsBuilder setIntKey1() {
        if (mBean != null) {
            mBean.setIntKey1(1);
        }
        return this;
    }

    public StatisticsBuilder setIntKey2() {
        if (mBean != null) {
            mBean.setIntKey2(1);
        }
        return this;
    }

    public StatisticsBuilder setIntKey3() {
        if (mBean != null) {
            mBean.setIntKey3(1);
        }
        return this;
    }

    public StatisticsBuilder setIntKey4() {
        if (mBean != null) {
            mBean.setIntKey4(1);
        }
        return this;
    }

    public StatisticsBuilder setLongKey1(long longKey1) {
        if (mBean != null) {
            mBean.setLongKey1(longKey1);
        }
        return this;
    }

    public StatisticsBuilder setLongKey2(long longKey2) {
        if (mBean != null) {
            mBean.setLongKey2(longKey2);
        }
        return this;
    }

    public StatisticsBuilder setStringKey1(String stringKey1) {
        if (mBean != null) {
            mBean.setStringKey1(stringKey1);
        }
        return this;
    }

    public StatisticsBuilder setStringKey2(String stringKey2) {
        if (mBean != null) {
            mBean.setStringKey2(stringKey2);
        }
        return this;
    }

    public StatisticsBuilder setDescription(String description) {
        if (mBean != null) {
            mBean.description = description;
        }
        return this;
    }

    /**
     * Logs only beans whose isNewBehave is true, as nine tab-separated values starting with the
     * description. It works on any bean passed to it, not only mBean.
     */
    public void log(StatisticBean bean) {
        if (bean.isNewBehave()) {
            String line = String.format("%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s",
                    bean.description,
                    bean.getPriKey1(), bean.getPriKey2(),
                    bean.getIntKey0(), bean.getIntKey1(),
                    bean.getStringKey1(), bean.getStringKey2(),
                    bean.getLongKey1(), bean.getLongKey2());
            LogUtil.d("StatisticBean", line);
        }
    }

    public StatisticsBuilder setForbid(boolean forbid) {
        if (mBean != null) {
            mBean.setForbid(forbid);
        }
        return this;
    }

    public void build(Context ct) {
        // Each failed check is reported as a boolean, in the order context, bean, name. A valid
        // context with no bean and an empty name logs "invalid false true true"; a null context is
        // logged under the tag "statics".
        if (ct == null || mBean == null || TextUtils.isEmpty(statistics_manager_name)) {
            LogUtil.fatal(ct == null ? "statics" : ct.getPackageName(),
                    String.format("invalid %s %s %s",
                            ct == null, mBean == null,
                            TextUtils.isEmpty(statistics_manager_name)));
            return;
        }
        // The application context is passed rather than ct itself.
        StatUploader statisticsManager = StatUploader.getInstance(ct.getApplicationContext(), statistics_manager_name);
        if (statisticsManager != null) {
            log(mBean);
            // A forbidden bean has already been logged by log() above; it is then dropped with a
            // debug line instead of being uploaded.
            if (mBean.isForbid()) {
                LogUtil.d("StatisticBean", "StatisticBean isForbid " + mBean.description);
            } else
                statisticsManager.uploadRecord(mBean);
        } else {
            LogUtil.fatal(ct.getPackageName(), "statisticsManager != null");
        }
    }

    /**
     * Added to the id by setId(id, true); MODE_SHIFT holds its bit position.
     */
    private static final int MODE_UPLOAD_IMMEDIATE = 1 << 30;
    private static final int MODE_SHIFT = 30;

    /**
     * Same checks and flow as build, ending in the same uploadRecord call; the two error-level log
     * lines are the only difference.
     */
    public void buildImmediate(Context ct) {
        LogUtil.e("testUploadBeanImmediate", "buildImmediate ");
        if (ct == null || mBean == null || TextUtils.isEmpty(statistics_manager_name)) {
            LogUtil.fatal(ct == null ? "statics" : ct.getPackageName(),
                    String.format("invalid %s %s %s", ct == null, mBean == null,
                            TextUtils.isEmpty(statistics_manager_name)));
            return;
        }
        StatUploader statisticsManager = StatUploader.getInstance(ct.getApplicationContext(),
                statistics_manager_name);
        if (statisticsManager != null) {
            log(mBean);
            boolean forbid = mBean.isForbid();
            if (forbid) {
                LogUtil.d("StatisticBean", "StatisticBean isForbid " + mBean.description);
            } else {
                LogUtil.e("testUploadBeanImmediate", "buildImmediate: statttt");
                statisticsManager.uploadRecord(mBean);
            }
        } else
            LogUtil.fatal(ct.getPackageName(), "statisticsManager != null");
    }
}
