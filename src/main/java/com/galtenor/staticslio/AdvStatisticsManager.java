/*
 * Records ad behaviour events in a local store, gated by a control map. setBean drops null or
 * forbidden beans and queues a Job on OperateStaticsManager. Inside that job the bean must hold at
 * least one non-empty column value, and its "funId,appId" key must be present in
 * operateStaticsManager.mAdvCtrlMap. A passing bean is either merged into its stored row and
 * updated, or stamped with the current time and inserted, through AdvDataImpl. A single instance
 * is built from the first non-null Context, and checkStatisticSdkInitOver reports whether the
 * control map has been filled.
 */
package com.galtenor.staticslio;

import android.content.Context;

import com.galtenor.staticslio.annotation.Column;
import com.galtenor.staticslio.annotation.ID;
import com.galtenor.staticslio.beans.BaseBean;
import com.galtenor.staticslio.daoimpl.AdvDataImpl;
import com.galtenor.staticslio.utiltool.Machine;
import com.galtenor.staticslio.utiltool.UtilTool;

import java.lang.reflect.Field;
import java.util.Map;

public class AdvStatisticsManager {

    private static final String TAG = AdvStatisticsManager.class.getSimpleName();
    private static AdvStatisticsManager mSelf;
    private Context mContext;

    private String mCurProcessName;
    private OperateStaticsManager operateStaticsManager;
    private AdvDataImpl advDataImpl;

    /**
     * Each behaviour code occupies its own bit, from 2 up to 1024.
     */
    public static final int BEHAVE_SHOW = 2;
    public static final int BEHAVE_CLICK = 4;
    public static final int BEHAVE_ASK = 8;
    public static final int BEHAVE_ASK_SUCC = 16;
    public static final int BEHAVE_DOWN = 32;
    public static final int BEHAVE_DOWN_SUCC = 64;
    public static final int BEHAVE_INSTALL = 128;
    public static final int BEHAVE_INSTALL_SUCC = 256;
    public static final int BEHAVE_LAUNCH = 512;
    public static final int BEHAVE_DELETE = 1024;
    /**
     * Placement types use 1001 to 1003, with 2000 for any other placement.
     */
    public static final int SPLASH_TYPE = 1001;
    public static final int BANNER_TYPE = 1002;
    public static final int ICON_TYPE = 1003;
    public static final int OTHER_TYPE = 2000;

    public static final String DIVISION = "||";


    private AdvStatisticsManager(Context context) {
        this.mContext = context;
        operateStaticsManager = OperateStaticsManager.getInstance(mContext);
        mCurProcessName = Machine.getCurProcessName(mContext);
        advDataImpl = new AdvDataImpl(mContext);
    }

    public static synchronized AdvStatisticsManager getInstance(Context context) {
        // A null context never creates the instance, so this returns null until a non-null context
        // arrives; contexts passed after that are ignored.
        if (mSelf == null && context != null) {
            mSelf = new AdvStatisticsManager(context);
        }
        return mSelf;
    }


    public void setBean(final BaseBean bean) {
        if(bean == null || operateStaticsManager == null) {
            return;
        }
        if(bean.isForbid()){
            UtilTool.logStatic("forbid "+bean);
            return;
        }
        // The checks and the database work run in the Job's invoke through handleData, not
        // directly in the caller.
        operateStaticsManager.handleData(operateStaticsManager.new Job(){
            @Override
            protected void invoke(){
                UtilTool.logStatic(TAG,"setBean: " + bean.getmFunId()+"  "+bean.getAppId());
                UtilTool.logStatic(TAG,"checkBeanValue(bean)>>>" + checkBeanValue(bean)+"checkConformControl(bean)>>>" + checkConformControl(bean));

                if(checkBeanValue(bean) && checkConformControl(bean)) {
                    // The stored bean found by query is judged with the same checkBeanValue test,
                    // so a returned bean whose columns are all empty counts as no stored row.
                    BaseBean tBean = (BaseBean)advDataImpl.query(bean);
                    if(checkBeanValue(tBean)){
                        UtilTool.logStatic(TAG,"AdvStatisticsManager setBean  checkBeanValue: true");
                        // The stored bean is combined with the incoming one through inflateBean,
                        // and the result is written back with update.
                        tBean = (BaseBean)advDataImpl.inflateBean(tBean, bean);
                        //更新到数据库
                        advDataImpl.update(tBean);
                    } else {
                        UtilTool.logStatic(TAG,"AdvStatisticsManager setBean checkBeanValue: false");
                        // Only a bean inserted as a new row gets its last time set here.
                        bean.setLastTime(System.currentTimeMillis());
                        advDataImpl.insert(bean);
                    }
                }
            }
        });
    }

    /**
     * 是否需要统计此模块的广告的点击曝光次数
     * @param bean
     * @return
     */
    private boolean checkConformControl(BaseBean bean) {
        Map mAdvCtrlMap = operateStaticsManager.mAdvCtrlMap;
        UtilTool.logStatic(TAG, "checkConformControl:" + String.valueOf(bean.getmFunId() +","+bean.getAppId()));
        // The key is funId and appId joined by a comma, e.g. funId 5 and appId 1002 give "5,1002";
        // a null map rejects every bean.
        if(mAdvCtrlMap != null && mAdvCtrlMap.containsKey(String.valueOf(bean.getmFunId() +","+bean.getAppId()))){
            return true;
        }
        return false;
    }

    public boolean checkStatisticSdkInitOver() {
        // An empty map counts as not yet initialised, the same as a null one.
        if(operateStaticsManager != null && operateStaticsManager.mAdvCtrlMap != null && operateStaticsManager.mAdvCtrlMap.size() != 0){
           return true;
        }
        return false;
    }


    /**
     * 校验对象的实体值,只要有一个属性不为空或者不为0或者不为false就返回true
     * @param bean 数据实体
     * @return false:表示无效，true表示有效
     */
    private boolean checkBeanValue(BaseBean bean){
        // getDeclaredFields scans only fields declared on the bean's own class, not inherited
        // ones.
        Class beanClass = bean.getClass();
        Field[] declaredFields = beanClass.getDeclaredFields();
        for (int i = 0; i < declaredFields.length; i++) {
            Field field = declaredFields[i];
            field.setAccessible(true);
            Column column = field.getAnnotation(Column.class);
            ID id = field.getAnnotation(ID.class);
            // Only @Column fields without @ID are checked, so an id value alone never makes a bean
            // count as valid.
            if(column != null && id == null){
                try {
                    String value = String.valueOf(field.get(bean));
                    // Values are compared as text: a long 0 becomes "0" and counts as empty, while
                    // a double 0.0 becomes "0.0" and counts as a value.
                    if(value != null && !value.equals("null") && !value.equals("0") && !value.equals("false")){
                        return true;
                    }
                } catch (Exception e) {
                    // A field that cannot be read is skipped, and the scan moves on to the next
                    // one.
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

}
