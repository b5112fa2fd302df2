/*
 * Base class for handlers of VIP push items: subclasses supply handle and the two-argument
 * simulateClick, and this class decides when handle runs. onSuccessVipBean proceeds only for a
 * non-null bean with at least one data entry, show == 0 and a period that AirPushTiming.isAdjust
 * accepts. After handle it marks the stored row as shown through AirPushDBHelper, unless
 * updateShowOrRead is false. simulateClick rebuilds a bean from a PushItem through VipUtil and
 * forwards its first entry.
 */
package com.android.airpush.hanlde.callBack;

import android.content.Context;
import android.util.Log;

import com.android.airpush.AirPushDBHelper;
import com.android.airpush.AirPushTiming;
import com.android.airpush.PushItem;
import com.android.airpush.bean.VipBean;
import com.android.airpush.util.VipUtil;

import java.util.List;

public abstract class VipCallBack implements PushCallBack {

    protected Context mContext;
    protected static final String TAG = "VipCallBack";
    /**
     * When true, a handled bean's row gets its show column set to 1 under TYPE_VIP and the bean's
     * index_; set it to false to leave the stored row untouched.
     */
    public boolean updateShowOrRead = true;

    public VipCallBack(Context context) {
        this.mContext = context;
    }

    @Override
    public String getType() {
        return PushItem.TYPE_VIP;
    }

    public void onSuccessStr(String str) {
    }

    public void onSuccessVipBean(VipBean vipBean) {
        Log.d(TAG, "...vipBean = " + vipBean);
        if (vipBean != null) {
            Log.d(TAG, "....vipBean = " + vipBean.toString());
            List<VipBean.DataBean> dataBean = vipBean.getDataList();
            if (dataBean == null || dataBean.size() <= 0) {
                return;
            }
            try {
                // Only show == 0 goes on. Exceptions from period parsing, from handle or from the
                // database update are caught and logged, so nothing is thrown from here.
                if (vipBean.getShow() == 0) {
                    boolean result = AirPushTiming.isAdjust(
                            AirPushTiming.getPeriodArray(dataBean.get(0).getPeriod()),
                            true, 0L);
                    Log.d(TAG, "vip result = " + result + ", show = " + vipBean.getShow());
                    if (result) {
                        handle(vipBean, dataBean.get(0));
                        if (updateShowOrRead) {
                            // Runs after handle, so if handle throws, the row is not marked shown.
                            AirPushDBHelper.getInstance(mContext).updateShowOrRead(PushItem.TYPE_VIP, vipBean.getIndex_(),
                                    "show", 1);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "exception = " + e.getMessage());
            }
        }
    }

    /**
     * 模拟点击
     */
    @Override
    public boolean simulateClick(PushItem pushItem, int source, int statsActivity) {
        // A null bean or an empty data list returns false; otherwise the first entry decides the
        // result.
        VipBean vipBean  = VipUtil.getVipBean(this, pushItem.getData().toString(),
                pushItem.getIndex(), source, statsActivity, pushItem.getType());
        if (vipBean == null) {
            return false;
        }
        List<VipBean.DataBean> dataList = vipBean.getDataList();
        if (dataList == null || dataList.isEmpty()) {
            return false;
        }
        return simulateClick(vipBean, dataList.get(0));
    }

    public void onFailed(String failedInfo) {
        Log.d(TAG, "failedInfo = " + failedInfo);
    }


    /**
     * Receives the bean and its first data entry once the checks in onSuccessVipBean pass.
     */
    public abstract void handle(VipBean vipBean, VipBean.DataBean dataBean);

    /**
     * 模拟推送点击
     */
    public abstract boolean simulateClick(VipBean vipBean, VipBean.DataBean dataBean);
}
