/*
 * Handler link that fetches skip-target content through SkipTargetUtil for the given context and
 * routes it to its attached skip-ticket callback.
 */
package com.android.airpush.hanlde;

import android.content.Context;

import com.android.airpush.hanlde.callBack.SkipTicketCallBack;
import com.android.airpush.util.SkipTargetUtil;

/**
 * 跳转消息
 */
public class SkipTicketNotificationHandle extends BaseNotificationHandle<SkipTicketCallBack> {


    @Override
    void handleForNotification(Context context) {
        SkipTargetUtil.getSkipTargetBean(context, getCallBack());
    }
}
