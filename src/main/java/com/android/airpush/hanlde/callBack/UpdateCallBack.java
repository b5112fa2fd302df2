/*
 * Base class for handlers of update-type push items: subclasses supply handle and the two-argument
 * simulateClick, while this class filters the incoming bean and picks its first data entry.
 * onSuccessUpdateBean acts only when the bean's show flag is 0 and AirPushTiming.isAdjust accepts
 * the first entry's period, then passes that entry to handle. simulateClick rebuilds a bean from a
 * PushItem through UpdateUtil and forwards its first entry. The context and handler given to the
 * constructor are kept for subclasses.
 */
package com.android.airpush.hanlde.callBack;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.android.airpush.AirPushTiming;
import com.android.airpush.PushItem;
import com.android.airpush.bean.UpdateBean;
import com.android.airpush.util.UpdateUtil;

import java.util.List;

public abstract  class UpdateCallBack implements PushCallBack {

    protected static final String TAG = "UpdateCallBack";
    protected Context mContext;
    protected Handler mHandler;

    public UpdateCallBack(Context context, Handler handler){
        this.mContext = context;
        this.mHandler = handler;
    }

    @Override
    public String getType() {
        return PushItem.TYPE_UPDATE;
    }

    /**
     * No-op default for the raw string result; subclasses may override it.
     */
    public void onSuccessStr(String str) {
    }

    /**
     * Called from onSuccessUpdateBean with the whole bean and its first data entry, once the show
     * and timing checks pass.
     */
    public abstract void handle(UpdateBean updateBean, UpdateBean.DataBean dataBean);


    public void onSuccessUpdateBean(UpdateBean updateBean) {
        Log.d(TAG, "updateBean = " + updateBean);
        if (updateBean == null) {
            return;
        }
        List<UpdateBean.DataBean> dataList = updateBean.getDataList();
        // A null or empty list ends the call quietly; only the first entry is ever used below.
        if (dataList == null || dataList.size() <= 0) {
            return;
        }
        try {
            // Only show == 0 goes on. Exceptions from period parsing or from handle are caught and
            // logged, so callers never see them.
            if (updateBean.getShow() == 0) {
                // The entry's period string becomes an array through getPeriodArray and is checked
                // by isAdjust with true and 0L; a false result skips handle.
                boolean result = AirPushTiming.isAdjust(
                        AirPushTiming.getPeriodArray(dataList.get(0).getPeriod()),
                        true, 0L);
                Log.d(TAG, "update result = " + result);
                if (result) {
                    handle(updateBean, dataList.get(0));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "exception = " + e.getMessage());
        }
    }

    /**
     * 模拟点击
     */
    @Override
    public boolean simulateClick(PushItem pushItem, int source, int statsActivity) {
        // The item's data is stringified and parsed with its index and type plus the given source
        // and statsActivity; a null bean or an empty data list returns false without calling the
        // abstract overload.
        UpdateBean updateBean = UpdateUtil.getUpdateBean(this, pushItem.getData().toString(),
                pushItem.getIndex(), source, statsActivity, pushItem.getType());
        if (updateBean == null) {
            return false;
        }
        List<UpdateBean.DataBean> dataList = updateBean.getDataList();
        if (dataList == null || dataList.isEmpty()) {
            return false;
        }
        return simulateClick(updateBean, dataList.get(0));
    }

    /**
     * Returns whether the simulated click was handled for the first data entry.
     */
    public abstract boolean simulateClick(UpdateBean updateBean, UpdateBean.DataBean dataBean);

    public void onFailed(String failedInfo) {
        Log.d(TAG, "failedInfo = " + failedInfo);
    }
}
