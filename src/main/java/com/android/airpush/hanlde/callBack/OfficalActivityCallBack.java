/*
 * Receives parsed official-activity content under a fixed type. onSuccessOfficalActivityBean shows
 * only the first entry of a bean whose show flag is 0, and only if that entry's period passes the
 * timing check. It then stores show=1 unless updateShowOrRead was cleared. simulateClick parses a
 * stored PushItem and forwards its first entry to the subclass's click handler.
 */
package com.android.airpush.hanlde.callBack;

import android.content.Context;
import android.util.Log;

import com.android.airpush.AirPushDBHelper;
import com.android.airpush.AirPushTiming;
import com.android.airpush.PushItem;
import com.android.airpush.bean.ActivityBean;
import com.android.airpush.util.OfficalActivityUtil;

import java.util.List;

public abstract class OfficalActivityCallBack implements PushCallBack {

    protected static final String TAG = "OfficalActivityCallBack";

    protected Context mContext;
    public boolean updateShowOrRead = true;

    public OfficalActivityCallBack(Context model) {
        this.mContext = model;
    }

    @Override
    public String getType() {
        // Fixed key, so one official-activity callback per handler chain survives in PushUser's
        // map; a later one replaces an earlier one.
        return PushItem.TYPE_OFFICALACTIVITY;
    }

    public void onSuccessStr(String responseStr) {

    }

    public void onSuccessOfficalActivityBean(ActivityBean officalActivityBean) {
        Log.d(TAG, "officalBean = " + officalActivityBean);
        // A null bean or an empty list returns before the try block, with no display and no
        // database write.
        if (officalActivityBean == null) {
            return;
        }
        List<ActivityBean.DataBean> dataList = officalActivityBean.getDataList();
        if (dataList == null || dataList.size() <= 0) {
            return;
        }

        try {
            //只出一条
            if (officalActivityBean.getShow() == 0) {
                // The earlier size check makes index 0 safe. Later entries are never displayed by
                // this method.
                ActivityBean.DataBean dataBean = dataList.get(0);
                //判断该时间段是否需要显示
                boolean officalResult = AirPushTiming.isAdjust(AirPushTiming.getPeriodArray(dataBean.getPeriod()), true, 0L);
                Log.d(TAG, "offical result = " + officalResult);
                // Display and marking both depend on the timing result for the current moment; a
                // false result leaves show at 0.
                if (officalResult) {
                    handle(officalActivityBean, dataBean);
                    if (updateShowOrRead) {
                        // Runs only after handle returns, so an exception in handle is caught
                        // below and the show column is left unchanged.
                        AirPushDBHelper.getInstance(mContext).updateShowOrRead(PushItem.TYPE_OFFICALACTIVITY, officalActivityBean.getIndex_(), "show", 1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "exception = " + e.getMessage());
        }
    }


    public void onFailed(String failedInfo) {
        Log.d(TAG, "failedInfo = " + failedInfo);
    }

    @Override
    public boolean simulateClick(PushItem item, int width, int height) {
        // toString is called on the item's data, so a null data value throws here rather than
        // returning false.
        ActivityBean activityBean = OfficalActivityUtil.getActivityBean(this, item.getData().toString(), item.getIndex(), width, height, item.getType());
        if (activityBean == null) {
            return false;
        }
        // A null or empty list reports false; otherwise the result of the subclass's click handler
        // is returned.
        List<ActivityBean.DataBean> datas = activityBean.getDataList();
        if (datas != null && !datas.isEmpty()) {
            ActivityBean.DataBean dataBean = datas.get(0);
            return simulateClick(activityBean, dataBean);
        } else {
            return false;
        }
    }

    public abstract void handle(ActivityBean officalActivityBean, ActivityBean.DataBean dataBean);

    public abstract boolean simulateClick(ActivityBean activityBean, ActivityBean.DataBean dataBean);
}
