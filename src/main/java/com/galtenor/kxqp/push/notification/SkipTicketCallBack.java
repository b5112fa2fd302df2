/*
 * Handles skip-target pushes, whose payload names the activity to open inside this app. getIntent
 * points the intent at that class name in the app's own package and adds the title, content, index
 * and notification id. handle shows the intent as a notification. simulateClick launches it
 * directly, logs a failed launch, records the click and returns true.
 */
package com.galtenor.kxqp.push.notification;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.airpush.PushItem;
import com.android.airpush.bean.SkipTargetBean;
import com.galtenor.kxqp.push.NotificationManagerUtil;

import org.json.JSONObject;

public class SkipTicketCallBack extends com.android.airpush.hanlde.callBack.SkipTicketCallBack{

    private static final String TAG = "SkipTicketCallBack";

    public SkipTicketCallBack(Context context) {
        super(context);
    }

    @Override
    public void handle(SkipTargetBean bean, SkipTargetBean.DataBean child) {
        Intent intent = getIntent(bean,child);
        NotificationManagerUtil.createNotification(mContext, PushItem.TYPE_MESSAGE_SKIP_TARGET, child.getMsg().getTitle(),
                child.getMsg().getContent(), intent, child.getId(), false);
    }

    @Override
    public boolean simulateClick(SkipTargetBean bean, SkipTargetBean.DataBean child) {
        Intent intent = getIntent(bean,child);
        try {
            // addFlags keeps existing flags while adding NEW_TASK for a non-Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "simulateClick: " + e);
        }
        NotificationStatistics.handle(mContext, intent);
        return true;
    }

    private Intent getIntent(SkipTargetBean bean, SkipTargetBean.DataBean child) {
        // The class name comes from the push itself; if no such activity is declared,
        // startActivity throws, and simulateClick catches and logs it.
        String activity = child.getTargetActivity();
        Intent intent = new Intent();
        intent.putExtra("index",bean.getIndex_());
        intent.setComponent(new ComponentName(mContext.getPackageName(),
                activity));
        intent.putExtra("message_title", child.getMsg().getTitle());
        intent.putExtra("message_content", child.getMsg().getContent());

        JSONObject ext = child.getRaw();
        if (ext != null){
            ext.optJSONObject("recom_game_list");
        }
        // Carries the id that NotificationStatistics.handle logs after a simulated click.
        intent.putExtra(NotificationStatistics.NOTIFICATION_ID, child.getId());
        return intent;
    }


}
