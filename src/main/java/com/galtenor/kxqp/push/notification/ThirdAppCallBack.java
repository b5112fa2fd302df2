/*
 * Fills in an intent that the base class supplies for third-party app pushes and posts it as a
 * notification of the third-app type. deviceCanHandleIntent and simulateClick both return false.
 */
package com.galtenor.kxqp.push.notification;

import android.content.Context;
import android.content.Intent;

import com.android.airpush.PushItem;
import com.android.airpush.bean.ThirdAppBean;
import com.galtenor.kxqp.push.NotificationManagerUtil;

public class ThirdAppCallBack extends com.android.airpush.hanlde.callBack.ThirdAppCallBack {


    public ThirdAppCallBack(Context context) {
        super(context);
    }

    @Override
    public void handle(ThirdAppBean bean, ThirdAppBean.DataBean child, Intent intent) {
        // NEW_TASK is added rather than set, so any flags already on the supplied intent are kept.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Unlike the other callbacks, the notification extra takes the bean's own type instead of
        // a constant.
        intent.putExtra("notification", bean.getType());
        intent.putExtra("index",bean.getIndex_());
        intent.putExtra("message_title", child.getMsg().getTitle());
        intent.putExtra("message_content", child.getMsg().getContent());
        NotificationManagerUtil.createNotification(mContext, PushItem.TYPE_MESSAGE_FOR_THIRD_APP,
                child.getMsg().getTitle(),
                child.getMsg().getContent()
                , intent, child.getId(), false);
    }

    @Override
    public boolean deviceCanHandleIntent(ThirdAppBean bean, Intent intent) {
        return false;
    }

    @Override
    public boolean simulateClick(ThirdAppBean bean, ThirdAppBean.DataBean child) {
        return false;
    }

}
