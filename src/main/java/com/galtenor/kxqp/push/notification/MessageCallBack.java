/*
 * Turns a message push into either a notification or a direct launch of InfoDetailActivity. handle
 * and simulateClick build the same intent through getIntent, which carries the message title,
 * content, tail, index and notification id and is tagged with the type given at construction.
 * handle posts that intent through NotificationManagerUtil. simulateClick starts the activity at
 * once and records the click through NotificationStatistics.
 */
package com.galtenor.kxqp.push.notification;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.airpush.bean.MessageBean;
import com.galtenor.kxqp.push.NotificationManagerUtil;
import com.galtenor.kxqp.push.ui.InfoDetailActivity;

public class MessageCallBack extends com.android.airpush.hanlde.callBack.MessageCallBack{

    private static final String TAG = "MessageCallBack";

    public MessageCallBack(Context context, String type) {
        super(context, type);
    }


    @Override
    public void handle(MessageBean bean, MessageBean.DataBean child) {
        Intent intent = getIntent(bean,child);
        NotificationManagerUtil.createNotification(mContext, type, child.getMsg().getTitle(),
                child.getMsg().getContent(), intent, child.getId(), false);
    }

    @Override
    public boolean simulateClick(MessageBean bean, MessageBean.DataBean child) {
        Intent intent = getIntent(bean,child);
        try {
            // setFlags replaces any flags already set; NEW_TASK is needed to start an activity
            // from a context that may not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "simulateClick: " + e);
        }
        // Runs even when the launch threw, and the method returns true in every case.
        NotificationStatistics.handle(mContext, intent);
        return true;
    }

    private Intent getIntent(MessageBean bean, MessageBean.DataBean child) {
        Intent intent = new Intent();
        // The type from the constructor tells the opened screen which message kind it shows.
        intent.putExtra("notification", type);
        intent.putExtra("index",bean.getIndex_());
        intent.setComponent(new ComponentName(mContext.getPackageName(),
                InfoDetailActivity.class.getName()));
        intent.putExtra("message_title", child.getMsg().getTitle());
        intent.putExtra("message_content", child.getMsg().getContent());
        intent.putExtra("message_tail",child.getMsg().getTail());
        intent.putExtra(NotificationStatistics.NOTIFICATION_ID, child.getId());
        return intent;
    }
}
