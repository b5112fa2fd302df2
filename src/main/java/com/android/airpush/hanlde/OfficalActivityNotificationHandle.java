/*
 * Handler link that requests official-activity content through OfficalActivityUtil and delivers it
 * to its callback, which is null unless setCallBack was called.
 */
package com.android.airpush.hanlde;

import android.content.Context;

import com.android.airpush.hanlde.callBack.OfficalActivityCallBack;
import com.android.airpush.util.OfficalActivityUtil;

/**
 *  官方活动
 */
public class OfficalActivityNotificationHandle extends BaseNotificationHandle<OfficalActivityCallBack> {

    @Override
    void handleForNotification(Context context) {
        OfficalActivityUtil.getActivityBean(context, getCallBack());

    }
}
