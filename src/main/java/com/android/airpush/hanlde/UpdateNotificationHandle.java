/*
 * Handler link that hands the context and its update callback to UpdateUtil when a notification
 * pass reaches it.
 */
package com.android.airpush.hanlde;

import android.content.Context;

import com.android.airpush.hanlde.callBack.UpdateCallBack;
import com.android.airpush.util.UpdateUtil;

/**
 * 升级 服务
 *
 */
public class UpdateNotificationHandle extends BaseNotificationHandle<UpdateCallBack> {


    @Override
    void handleForNotification(Context context) {
        UpdateUtil.getUpdateBean(context, getCallBack());
    }
}
