/*
 * Handler link whose notification step passes the context and its third-app callback to
 * ThirdAppUtil to fetch and deliver third-app content.
 */
package com.android.airpush.hanlde;

import android.content.Context;

import com.android.airpush.hanlde.callBack.ThirdAppCallBack;
import com.android.airpush.util.ThirdAppUtil;

/**
 * 跳转其他APP
 */
public class ThirdAppNotificationHandle extends BaseNotificationHandle<ThirdAppCallBack> {

    @Override
    void handleForNotification(Context context) {
        ThirdAppUtil.getThirdAppBean(context, getCallBack());
    }
}
