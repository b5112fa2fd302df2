/*
 * Handler link that looks up message content for its configured type and passes it to its message
 * callback; type stays null until setType is called.
 */
package com.android.airpush.hanlde;

import android.content.Context;

import com.android.airpush.hanlde.callBack.MessageCallBack;
import com.android.airpush.util.MessageUtil;

/**
 * 跳转APP
 */
public class MessageNotificationHandle extends BaseNotificationHandle<MessageCallBack> {
    private String type;

    @Override
    void handleForNotification(Context context) {
        MessageUtil.getMessageBean(context, type, getCallBack());
    }

    public void setType(String type) {
        this.type = type;
    }


}
