/*
 * Handles official activity pushes by always pointing the intent at AliWebViewActivity with the
 * item's url. handle posts a notification with that intent. simulateClick launches it directly,
 * logs a failed launch, records the click id and returns true regardless of the outcome.
 */
package com.galtenor.kxqp.push.notification;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.airpush.PushItem;
import com.android.airpush.bean.ActivityBean;
import com.galtenor.kxqp.push.NotificationManagerUtil;
import com.galtenor.kxqp.push.ui.AliWebViewActivity;

public class OfficalActivityCallBack extends com.android.airpush.hanlde.callBack.OfficalActivityCallBack{

    private static final String TAG = "OfficalActivityCallBack";

    public OfficalActivityCallBack(Context context) {
        super(context);
    }

    @Override
    public void handle(ActivityBean bean, ActivityBean.DataBean child) {
        Intent intent = getIntent(bean,child);
        NotificationManagerUtil.createNotification(mContext, PushItem.TYPE_OFFICALACTIVITY, child.getMsg().getTitle(),
                child.getMsg().getContent(), intent, child.getId(), false);
    }

    @Override
    public boolean simulateClick(ActivityBean bean, ActivityBean.DataBean child) {
        Intent intent = getIntent(bean,child);
        try {
            // setFlags clears any other flags and leaves only NEW_TASK, which lets a non-Activity
            // context start the page.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "simulateClick: " + e);
        }
        NotificationStatistics.handle(mContext, intent);
        return true;
    }

    private Intent getIntent(ActivityBean bean, ActivityBean.DataBean child) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(mContext.getPackageName(), AliWebViewActivity.class.getName()));
        // The url is passed as it is; unlike NewsCallBack, there is no fallback target when it is
        // empty.
        intent.putExtra("click_url", child.getUrl());
        intent.putExtra("notification", PushItem.TYPE_OFFICALACTIVITY);
        int index = bean.getIndex_();
        Log.d(TAG,"index_ = " + index);
        intent.putExtra("index", index);
        // NotificationStatistics reads this id back when the item is clicked.
        intent.putExtra(NotificationStatistics.NOTIFICATION_ID, child.getId());
        return intent;
    }


}
