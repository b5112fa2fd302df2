/*
 * Runs the storage step for one statistics bean. If the bean passes both manager checks, it looks
 * up the stored record through the config helper. It then either merges the bean into that record
 * and updates it, or stamps the bean's last time and inserts it.
 */
package com.android.staticslio;

import app.stats.BaseBean;
import util.AppUtil;

public class SetBeanTask extends AdvDatabase.DbTask {

    public final AdvStatisticsManager manager;
    public final BaseBean bean;

    public SetBeanTask(AdvStatisticsManager manager, AdvDatabase db, BaseBean bean) {
        // This qualified superclass call binds the task to the given database, which the inner
        // DbTask class needs.
        db.super();
        this.manager = manager;
        this.bean = bean;
    }

    @Override
    public void run() {
        AppUtil.logInfo("AdvStatisticsManager","setBean: " + bean.getFunId()  + "  " + bean.getOpcode());

        // Both checks run once here for logging and again in the condition below.
        AppUtil.logInfo("AdvStatisticsManager","checkBeanValue(bean)>>>"+ AdvStatisticsManager.accessCheckBeanValue(manager, bean)+"checkConformControl(bean)>>>"+ AdvStatisticsManager.accessCheckConformControl(manager, bean));
        if (AdvStatisticsManager.accessCheckBeanValue(manager, this.bean) && AdvStatisticsManager.accessCheckConformControl(manager, this.bean)){
            BaseBean queryBean = AdvStatisticsManager.accessConfigHelper(manager).query(this.bean);
            // A stored record with no meaningful checked field counts as absent, so the new bean
            // is inserted instead.
            if (AdvStatisticsManager.accessCheckBeanValue(manager, queryBean)){
                AppUtil.logInfo("AdvStatisticsManager","AdvStatisticsManager setBean  checkBeanValue: true");
                BaseBean mergeBean = AdvStatisticsManager.accessConfigHelper(manager).merge(queryBean, this.bean); //对数据进行合并
                AdvStatisticsManager.accessConfigHelper(manager).update(mergeBean); //更新合并好的数据到DB中
            }else{
                AppUtil.logInfo("AdvStatisticsManager","AdvStatisticsManager setBean checkBeanValue: false");
                bean.setLastTime(System.currentTimeMillis());
                AdvStatisticsManager.accessConfigHelper(manager).insert(this.bean); //插入新的数据到DB中
            }
        }
    }
}
