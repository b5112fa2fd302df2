/*
 * Receives parsed third-app content under a fixed type. onSuccessNewsBean takes the first entry of
 * a bean whose show flag is 0, checks its period, and builds an ACTION_VIEW intent from the
 * entry's deep link. It calls handle only if the subclass confirms the device can handle that
 * intent, then stores show=1. No flag is offered to skip this write. simulateClick parses a stored
 * PushItem with ThirdAppUtil and forwards its first entry to the subclass.
 */
package com.android.airpush.hanlde.callBack;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.airpush.AirPushDBHelper;
import com.android.airpush.AirPushTiming;
import com.android.airpush.PushItem;
import com.android.airpush.bean.ThirdAppBean;
import com.android.airpush.util.ThirdAppUtil;

import java.util.List;

public abstract class ThirdAppCallBack implements PushCallBack {

    protected static final String TAG = "ThirdAppCallBack";

    /**
     * No updateShowOrRead flag exists here, so every successful handle is followed by the database
     * write.
     */
    protected Context mContext;

    public ThirdAppCallBack(Context model) {
        this.mContext = model;
    }

    @Override
    public String getType() {
        return PushItem.TYPE_MESSAGE_FOR_THIRD_APP;
    }


    public void onSuccessStr(String responseStr) {

    }

    public void onSuccessNewsBean(ThirdAppBean newsBean) {
        Log.d(TAG, "messageBean = " + newsBean);
        // A null bean or an empty list returns quietly before the try block.
        if (newsBean == null) {
            return;
        }
        List<ThirdAppBean.DataBean> dataList = newsBean.getDataList();
        if (dataList == null || dataList.size() <= 0) {
            return;
        }

        try {
            //只出一条
            if (newsBean.getShow() == 0) {
                // Only index 0 is used; later entries are never considered.
                ThirdAppBean.DataBean dataBean = dataList.get(0);
                //判断该时间段是否需要显示
                boolean messageResult = AirPushTiming.isAdjust(AirPushTiming.getPeriodArray(dataBean.getPeriod()), true, 0L);
                Log.d(TAG, "message result = " + messageResult);
                if (messageResult) {
                    String deepLink = dataBean.getDeepLink();
                    Log.d(TAG, "deepLink = " + deepLink);
                    // An empty deep link drops the entry with no intent built, no handle call and
                    // no show write.
                    if (TextUtils.isEmpty(deepLink)) {
                        return;
                    }
                    // Uri.parse accepts any string, so the intent is built even from a malformed
                    // link; whether it is usable is left to deviceCanHandleIntent.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));

                    // If the subclass reports no handler for the intent, the entry is dropped and
                    // show stays 0.
                    if (!deviceCanHandleIntent(newsBean, intent)) {
                        return;
                    }
                    handle(newsBean, dataBean, intent);
                    // Written only after handle returns normally; an exception in handle or in the
                    // check above is caught and logged, leaving the show value unchanged.
                    AirPushDBHelper.getInstance(mContext).updateShowOrRead(PushItem.TYPE_MESSAGE_FOR_THIRD_APP, newsBean.getIndex_(), "show", 1);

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

    public abstract void handle(ThirdAppBean thirdAppBean, ThirdAppBean.DataBean dataBean, Intent intent);

    public abstract boolean deviceCanHandleIntent(ThirdAppBean thirdAppBean, Intent i);

    @Override
    public boolean simulateClick(PushItem item, int width, int height) {
        // The item's data is passed through toString, so it must be non-null; a null bean or empty
        // list then reports false.
        ThirdAppBean thirdAppBean = ThirdAppUtil.getThirdAppBean(this, item.getData().toString(), item.getIndex(), width, height, item.getType());

        if (thirdAppBean == null) {
            return false;
        }
        // The deep-link and device checks from onSuccessNewsBean are not applied here; the first
        // entry goes straight to the subclass.
        List<ThirdAppBean.DataBean> datas = thirdAppBean.getDataList();
        if (datas != null && !datas.isEmpty()) {
            ThirdAppBean.DataBean dataBean = datas.get(0);
            return simulateClick(thirdAppBean, dataBean);
        } else {
            return false;
        }
    }

    public abstract boolean simulateClick(ThirdAppBean thirdAppBean, ThirdAppBean.DataBean dataBean);
}
