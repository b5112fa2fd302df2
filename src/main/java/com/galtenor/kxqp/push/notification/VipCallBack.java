/*
 * Turns VIP membership pushes into notifications and activity launches that open MainActivity with
 * a VIP shortcut. The notification's tap intent and both simulateClick launches all come from
 * getIntent, so every path carries the same extras.
 */
package com.galtenor.kxqp.push.notification;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.airpush.PushItem;
import com.android.airpush.bean.VipBean;
import com.galtenor.kxqp.push.NotificationManagerUtil;
import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.util.resource.ResourceUtil;

public class VipCallBack extends com.android.airpush.hanlde.callBack.VipCallBack {

    public VipCallBack(Context mContext) {
        super(mContext);
    }

    @Override
    public void handle(VipBean bean, VipBean.DataBean dataBean) {
        String memberShipDue = dataBean.getMemberShipDue();
        Intent clickIntent = getIntent(bean.getIndex_());
        // The message content has the "remain_time" resource text appended, formatted with the
        // membership due value, and the item id is passed on with it.
        NotificationManagerUtil.createNotification(mContext,
                com.android.airpush.PushItem.TYPE_VIP,
                dataBean.getMsg().getTitle(),
                dataBean.getMsg().getContent() + String.format(ResourceUtil.getString(mContext, "remain_time"), memberShipDue),
                clickIntent,
                dataBean.getId(),
                false);
    }

    @Override
    public boolean simulateClick(VipBean bean, VipBean.DataBean dataBean) {
        // Returns true even if startActivity throws; the exception is only printed.
        Intent intent = getIntent(bean.getIndex_());
        try {
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    private Intent getIntent(int index_) {
        // The extras "shortcut"="openVip" and "index" tell MainActivity what to open, and NEW_TASK
        // is needed because mContext may not be an Activity.
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.putExtra("shortcut", "openVip");
        Log.d("VipCallBack", "index_ = " + index_);
        intent.putExtra("index", index_);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * 模拟点击办法
     */
    public void simulateClick(int index) {
        Intent intent = getIntent(index);
        try {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (Exception e) {
            Log.e("VipCallBack", "simulateClick: " + e);
        }

        // The intent is handed to the statistics code even when the launch above threw.
        NotificationStatistics.handle(mContext, intent);
    }

}
