/*
 * Holds one lazily created instance that applies fixed settings to StatisticsManager.
 * initBasicInfo sets the static basic info first, then fetches the manager with the stored context
 * and configures it.
 */
package com.galtenor.staticslio.use;

import android.content.Context;

import com.galtenor.staticslio.StatisticsManager;

public class StaticSdk {

    private StatisticsManager statisticsManager;
    private Context mContext;

    protected StaticSdk(Context context) {
        this.mContext = context;
    }

    public static StaticSdk instance;

    public static StaticSdk getInstance(Context context) {
        // Only the first context passed is kept; later calls return the same instance whatever
        // context they give.
        if (instance == null) {
            instance = new StaticSdk(context);
        }
        return instance;
    }

    //productId 产品ID
    //productName 产品标识
    //channel 渠道号
    //type 类型
    //version 版本号
    //enableLog 是否使能log　；
    //saveToFile 是否将数据存到本地文件中
    public StatisticsManager initBasicInfo(int productId, String productName, String channel, String type, int version, boolean enableLog, boolean saveToFile) {
        StatisticsManager.initBasicInfo(productName, channel, type, version);
        statisticsManager = StatisticsManager.getInstance(mContext);
        statisticsManager.setProductId(productId);
        // 48 hours is 172,800,000 ms; the check period below is fixed at 5,000 ms with 1 as its
        // second argument.
        statisticsManager.setNewUserValidTime(48 * 60 * 60 * 1000L);
        statisticsManager.setCheckPeriod(5000L, 1);
        statisticsManager.enableLog(enableLog);
        //是否输出到文件中
        statisticsManager.saveToFile(saveToFile);
        return statisticsManager;
    }
}
