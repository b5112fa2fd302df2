/*
 * Gates statistics beans before storage. A single shared instance, built from a Context, holds the
 * database, the app key and the config helper. setBean hands each unmodified bean to the database
 * as a SetBeanTask. That task calls back through the static access methods. It checks that the
 * bean has a meaningful checked field and that its function id and opcode pair is in the
 * database's control map, then uses the config helper to store it.
 */
package com.android.staticslio;

import android.content.Context;

import annotation.CheckField;
import annotation.SkipField;
import app.stats.AdvCtrlBean;
import app.stats.BaseBean;
import common.ConfigHelper;
import util.AppInfo;
import util.AppUtil;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * 数据统计的主类
 */
public class AdvStatisticsManager {

    public static AdvStatisticsManager instance;
    public Context context;
    public AdvDatabase database;
    public String appKey;

    public ConfigHelper configHelper;

    public AdvStatisticsManager(Context context){
        this.context = context;
        this.database = AdvDatabase.getInstance(context);
        this.appKey = AppInfo.getAppKey(this.context);
        this.configHelper = new ConfigHelper(this.context);
    }

    /**
     * Static accessors let SetBeanTask reach the two checks and the config helper through a
     * manager reference.
     */
    public static boolean accessCheckBeanValue(AdvStatisticsManager manager, BaseBean bean) {
        return manager.checkBeanValue(bean);
    }

    public static boolean accessCheckConformControl(AdvStatisticsManager manager, BaseBean bean) {
        return manager.checkConformControl(bean);
    }

    public static ConfigHelper accessConfigHelper(AdvStatisticsManager manager) {
        return manager.configHelper;
    }

    /**
     * The first call with a non-null context creates the instance. A null context before that
     * returns null, and later calls ignore their context.
     */
    public static synchronized AdvStatisticsManager getInstance(Context context) {
        if (instance == null) {
            if (context != null) {
                instance = new AdvStatisticsManager(context);
            }
        }
        return instance;
    }

    /**
     * 检查bean值的的合法
     */
    public final boolean checkBeanValue(BaseBean bean){
        // Returns true as soon as one field marked CheckField and not SkipField has a string value
        // other than "null", "0" or "false". For example, an int field of 3 passes, while all such
        // fields at 0 or null give false.
        Field[] fields = bean.getClass().getDeclaredFields();
        for(Field field : fields){
            field.setAccessible(true);
            CheckField mFirstFiled = field.getAnnotation(CheckField.class);
            SkipField mSkipFiled = field.getAnnotation(SkipField.class);
            if (mFirstFiled != null && mSkipFiled == null){
                try {
                    String val = String.valueOf(field.get(bean));
                    if (!val.equals("null") && !val.equals("0") && !val.equals("false")){
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * 检查opcode是否符合控制（如果没有拉到在线参数，默认不允许保存数据）
     */
    public final boolean checkConformControl(BaseBean bean){
        // Keys are the function id and opcode joined by a comma, so funId 5 with opcode 2 looks up
        // "5,2". A null map rejects every bean.
        Map controls = database.controls;
        AppUtil.logInfo("AdvStatisticsManager","checkConformControl:"+bean.getFunId() + "," + bean.getOpcode());
        return controls != null && controls.containsKey(bean.getFunId() + "," + bean.getOpcode());
    }

    public boolean hasCachedControls(){
        if (database != null) {
            Map<String, AdvCtrlBean> controls = database.controls;
            // An empty map counts the same as no cached controls.
            return controls != null && controls.size() != 0;
        }
        return false;
    }

    public void setBean(BaseBean bean){
        if (bean != null && database != null) {
            // Beans reporting isModified are logged and dropped before any task is queued.
            if (bean.isModified()){
                AppUtil.logWarn("forbid " + bean);
                return;
            }
            database.execute(new SetBeanTask(this, database, bean));
        }
    }

}
