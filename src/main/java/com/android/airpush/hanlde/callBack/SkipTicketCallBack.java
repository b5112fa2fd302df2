/*
 * Receives parsed skip-target content under a fixed type. onSuccessNewsBean takes the first entry
 * of a bean whose show flag is 0 and checks its period. It also requires a non-empty target
 * activity before calling handle, and then stores show=1 unless updateShowOrRead was cleared.
 * simulateClick parses a stored PushItem with SkipTargetUtil and forwards its first entry to the
 * subclass.
 */
package com.android.airpush.hanlde.callBack;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.airpush.AirPushDBHelper;
import com.android.airpush.AirPushTiming;
import com.android.airpush.PushItem;
import com.android.airpush.bean.SkipTargetBean;
import com.android.airpush.util.SkipTargetUtil;

import java.util.List;

public abstract class SkipTicketCallBack implements PushCallBack {

    protected static final String TAG = "SkipTicketCallBack";

    protected Context mContext;
    public boolean updateShowOrRead = true;

    public SkipTicketCallBack(Context model) {
        this.mContext = model;
    }

    @Override
    public String getType() {
        // Fixed key, so a later skip-ticket callback in the same chain replaces an earlier one in
        // PushUser's map.
        return PushItem.TYPE_MESSAGE_SKIP_TARGET;
    }


    public void onSuccessStr(String responseStr) {

    }

    public void onSuccessNewsBean(SkipTargetBean messageBean) {
        Log.d(TAG, "messageBean = " + messageBean);
        // A null bean or an empty list stops here, before the try block.
        if (messageBean == null) {
            return;
        }
        List<SkipTargetBean.DataBean> dataList = messageBean.getDataList();
        if (dataList == null || dataList.size() <= 0) {
            return;
        }

        try {
            //只出一条
            if (messageBean.getShow() == 0) {
                // Only the first entry is considered; the size check guarantees it exists.
                SkipTargetBean.DataBean dataBean = dataList.get(0);
                //判断该时间段是否需要显示
                boolean messageResult = AirPushTiming.isAdjust(AirPushTiming.getPeriodArray(dataBean.getPeriod()), true, 0L);
                Log.d(TAG, "message result = " + messageResult);
                if (messageResult) {
                    String targetActivity = dataBean.getTargetActivity();
                    Log.d(TAG, "targetActivity = " + targetActivity);
                    // An entry with an empty target activity is dropped after the timing check,
                    // without calling handle and without writing the show flag, so its stored show
                    // value stays 0.
                    if (TextUtils.isEmpty(targetActivity)) {
                        return;
                    }
                    // The show write below runs only if handle returns normally; an exception goes
                    // to the catch, which logs it and skips the write.
                    handle(messageBean, dataBean);

                    if (updateShowOrRead) {
                        // Marks show=1 for the fixed skip-target type and this bean's server
                        // index.
                        AirPushDBHelper.getInstance(mContext).updateShowOrRead(PushItem.TYPE_MESSAGE_SKIP_TARGET, messageBean.getIndex_(), "show", 1);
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

    public abstract void handle(SkipTargetBean newsBean, SkipTargetBean.DataBean dataBean);

    @Override
    public boolean simulateClick(PushItem item, int width, int height) {
        // The item's data is passed through toString, so a null data value throws here before the
        // null-bean check.
        SkipTargetBean skipTargetBean = SkipTargetUtil.getSkipTargetBean(this, item.getData().toString(), item.getIndex(), width, height, item.getType());

        if (skipTargetBean == null) {
            return false;
        }
        // A null or empty list reports false; otherwise the subclass decides the result from the
        // first entry.
        List<SkipTargetBean.DataBean> datas = skipTargetBean.getDataList();
        if (datas != null && !datas.isEmpty()) {
            SkipTargetBean.DataBean dataBean = datas.get(0);
            return simulateClick(skipTargetBean, dataBean);
        } else {
            return false;
        }
    }

    public abstract boolean simulateClick(SkipTargetBean messageBean, SkipTargetBean.DataBean dataBean);
}
