/*
 * Builds StatisticBean records the way StatisticsBuilder does, but sends them through
 * StatisticsManager.getInstance, so no manager name is needed. build queues the record with
 * uploadBean, and buildImmediate uses uploadBeanImmediate. uploadNewUser sends the first
 * basic-info report once on a background thread and marks it as sent in the "UPLOADTIME"
 * preferences that ActiveStatics also reads. The bean lifecycle matches StatisticsBuilder: get a
 * fresh builder from getInstance, call builder() before any setter, then one of the build methods.
 */
package com.galtenor.staticslio.use;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.galtenor.kxqp.util.log.LogUtil;
import com.galtenor.staticslio.StatisticsManager;
import com.galtenor.staticslio.beans.StatisticBean;

public class StatisticsBuilderRaw {
    private static final String TAG = "StatisticsBuilderRaw";
    public String logEnable;
    private StatisticBean mBean;

    protected StatisticsBuilderRaw() {
    }

    //外调初始化事件
    public void init(String name) {
        // Stored per instance, unlike the static name in StatisticsBuilder; neither build method
        // checks it.
        logEnable = name;
    }

    public static StatisticsBuilderRaw getInstance() {
        return new StatisticsBuilderRaw();
    }

    /**
     * Must precede the setters; a second call replaces the bean.
     */
    public StatisticsBuilderRaw builder() {
        mBean = new StatisticBean();
        return this;
    }

    public StatisticsBuilderRaw setId(int id) {
        if (mBean != null) {
            mBean.setId(id);
        }
        return this;
    }

    /**
     * @param id                     打点id
     * @param needUploadMmmediately true:立即上传
     */
    public StatisticsBuilderRaw setId(int id, boolean needUploadMmmediately) {
        // With the flag true, bit 30 is added, so 7 becomes 1,073,741,831. With false, the id
        // is set as given.
        if (mBean != null) {
            mBean.setId(needUploadMmmediately ? id + MODE_UPLOAD_IMMEDIATE : id);
        }
        return this;
    }

    public StatisticsBuilderRaw setPriKey1(int priKey1) {
        if (mBean != null) {
            mBean.setPriKey1(priKey1);
        }
        return this;
    }

    public StatisticsBuilderRaw setPriKey2(int priKey2) {
        if (mBean != null) {
            mBean.setPriKey2(priKey2);
        }
        return this;
    }

    public StatisticsBuilderRaw setPriKey3(int priKey3) {
        if (mBean != null) {
            mBean.setPriKey3(priKey3);
        }
        return this;
    }

    public StatisticsBuilderRaw setPriKey4(int priKey4) {
        if (mBean != null) {
            mBean.setPriKey4(priKey4);
        }
        return this;
    }

    /**
     * Each int key is set to the fixed value 1.
     */
    public StatisticsBuilderRaw setIntKey0() {
        if (mBean != null) {
            mBean.setIntKey0(1);
        }
        return this;
    }

    public StatisticsBuilderRaw setIntKey1() {
        if (mBean != null) {
            mBean.setIntKey1(1);
        }
        return this;
    }

    public StatisticsBuilderRaw setIntKey2() {
        if (mBean != null) {
            mBean.setIntKey2(1);
        }
        return this;
    }

    public StatisticsBuilderRaw setIntKey3() {
        if (mBean != null) {
            mBean.setIntKey3(1);
        }
        return this;
    }

    public StatisticsBuilderRaw setIntKey4() {
        if (mBean != null) {
            mBean.setIntKey4(1);
        }
        return this;
    }

    public StatisticsBuilderRaw setLongKey1(long longKey1) {
        if (mBean != null) {
            mBean.setLongKey1(longKey1);
        }
        return this;
    }

    public StatisticsBuilderRaw setLongKey2(long longKey2) {
        if (mBean != null) {
            mBean.setLongKey2(longKey2);
        }
        return this;
    }

    public StatisticsBuilderRaw setStringKey1(String stringKey1) {
        if (mBean != null) {
            mBean.setStringKey1(stringKey1);
        }
        return this;
    }

    public StatisticsBuilderRaw setStringKey2(String stringKey2) {
        if (mBean != null) {
            mBean.setStringKey2(stringKey2);
        }
        return this;
    }

    public StatisticsBuilderRaw setDescription(String description) {
        if (mBean != null) {
            mBean.description = description;
        }
        return this;
    }

    /**
     * Prints only when isNewBehave is true: nine tab-separated fields led by the description.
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

    public StatisticsBuilderRaw setForbid(boolean forbid) {
        if (mBean != null) {
            mBean.setForbid(forbid);
        }
        return this;
    }

    public void build(Context ct) {
        // Only the context and the bean are checked. The third format value is the class, so a
        // missing bean logs "invalid false true class
        // com.galtenor.staticslio.use.StatisticsBuilderRaw".
        if (ct == null || mBean == null) {
            LogUtil.fatal(ct == null ? "statics" : ct.getPackageName(),
                    String.format("invalid %s %s %s", ct == null, mBean == null,
                            StatisticsBuilderRaw.class));
            return;
        }
        StatisticsManager statisticsManager = StatisticsManager.getInstance(ct);
        if (statisticsManager != null) {
            log(mBean);
            // Forbidden beans are logged and not uploaded.
            if (mBean.isForbid()) {
                LogUtil.d("StatisticBean", "StatisticBean isForbid " + mBean.description);
            } else
                statisticsManager.uploadBean(mBean);
        } else {
            LogUtil.fatal(ct.getPackageName(), "statisticsManager != null");
        }
    }

    /**
     * Bit 30, added to the id by setId(id, true).
     */
    private static final int MODE_UPLOAD_IMMEDIATE = 1 << 30;
    private static final int MODE_SHIFT = 30;

    public void buildImmediate(Context ct) {
        LogUtil.e("testUploadBeanImmediate", "buildImmediate ");
        if (ct == null || mBean == null) {
            LogUtil.fatal(ct == null ? "statics" : ct.getPackageName(),
                    String.format("invalid %s %s %s", ct == null, mBean == null,
                            StatisticsBuilderRaw.class));
            return;
        }
        StatisticsManager statisticsManager = StatisticsManager.getInstance(ct);
        if (statisticsManager != null) {
            log(mBean);
            boolean forbid = mBean.isForbid();
            if (forbid) {
                LogUtil.d("StatisticBean", "StatisticBean isForbid " + mBean.description);
            } else {
                LogUtil.e("testUploadBeanImmediate", "buildImmediate: statttt");
                // Differs from build only in calling uploadBeanImmediate instead of uploadBean.
                statisticsManager.uploadBeanImmediate(mBean);
            }
        } else
            LogUtil.fatal(ct.getPackageName(), "statisticsManager != null");
    }


    /**
     * Sends the first-user basic-info report with isFirst always true. The FIRST_SENT flag is read
     * on the caller's thread before the worker starts.
     */
    public void uploadNewUser(final Context ct, final String productID, final String channel, final int funcid, final boolean isPay, final String abtest) {
        StatisticsManager statisticsManager = StatisticsManager.getInstance(ct);
        // Mode 4 on API 11 and above and MODE_PRIVATE below, the same choice ActiveStatics makes
        // for srvtime; ActiveStatics opens this same UPLOADTIME file with mode 0.
        int mode = Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : 4;
        final SharedPreferences sp = ct.getSharedPreferences("UPLOADTIME", mode);
        final boolean sent = sp.getBoolean("FIRST_SENT", false);
        final StatisticsManager finalStatisticsManager = statisticsManager;
        // Returns before starting any thread when no manager is available.
        if (finalStatisticsManager == null) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                if (!sent) {
                    // Runs synchronously on the new thread; only a true result marks the report as
                    // sent.
                    boolean checkSent = finalStatisticsManager.upLoadBasicInfoStaticDataSyncImmediate(productID, channel, funcid, isPay, abtest, true);
                    Log.d(TAG, "checkSent = " + checkSent);
                    if (checkSent) {
                        // Keeps an existing UPDATA_TIME and fills it with the current time only
                        // when it is absent: a stored 5,000 stays 5,000, while a missing key
                        // becomes now. ActiveStatics' EmptyTask then counts its active interval
                        // from that value.
                        long time = sp.getLong("UPDATA_TIME", System.currentTimeMillis());
                        sp.edit().putLong("UPDATA_TIME", time).commit();
                        // Written in a separate commit after the time, so FIRST_SENT is set only
                        // after UPDATA_TIME is stored. From then on this method sends nothing, and
                        // EmptyTask passes isFirst as false.
                        sp.edit().putBoolean("FIRST_SENT", true).commit();
                    }
                }
            }
        }.start();
    }
}
