/*
 * Handler link that passes the context and its VIP callback to VipUtil. Its own TAG hides the base
 * TAG only inside this class.
 */
package com.android.airpush.hanlde;

import android.content.Context;

import com.android.airpush.hanlde.callBack.VipCallBack;
import com.android.airpush.util.VipUtil;

/**
 * VIP会员
 */
public class VipNotificationHandle extends BaseNotificationHandle<VipCallBack> {
    protected static final String TAG = "VipHandle";

    @Override
    void handleForNotification(Context context) {
        VipUtil.getVipBean(context, getCallBack());
    }

}
