/*
 * Forwards each service callback to an anonymous PushInfoUser. onCreate sets it up with
 * AirPushMustDataImp and a handle from PushNotificationHandle, onStartCommand returns whatever the
 * push user reports for the intent, and onDestroy tears it down. Pushing starts from
 * onStartCommandInit only when AirPushService.ENABLE is true.
 */
package com.galtenor.kxqp.service.action;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.android.airpush.AirPushService;
import com.android.airpush.control.PushUser;
import com.galtenor.compontent.action.ServiceAction;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.push.AirPushMustDataImp;
import com.galtenor.kxqp.push.NotificationManagerUtil;
import com.galtenor.kxqp.push.bean.PushBean;
import com.galtenor.kxqp.push.notification.PushNotificationHandle;
import com.galtenor.kxqp.push.use.control.PushInfoUser;

/**
 * <p>功能描述：</p>
 * 推送服务
 */
public class PushHandleAction  extends ServiceAction {

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this action.
     */
    public Handler handler = new Handler();

    /**
     * Notification clicks go to NotificationManagerUtil and push reports go to VersionManager; no
     * manufacturer default activity is supplied.
     */
    PushUser pushUser = new PushInfoUser() {

        @Override
        protected void handleClick(Context context, String id, Intent intent) {
            NotificationManagerUtil.handleClick(context, id, intent);
        }

        @Override
        public void reportPushInfo(PushBean pushBean) {
            VersionManager.getInstance(mContext).reportPushInfo(pushBean);
        }

        @Override
        public Class getManufacturerDefaultActivity() {
            return null;
        }
    };

    @Override
    public void onCreate(Context context) {
        pushUser.onCreate(context, new AirPushMustDataImp(context));
        pushUser.setHandle(new PushNotificationHandle().getHandle(context, handler));
    }

    @Override
    public boolean onStartCommand(Intent intent, String action, int flags) {
        return pushUser.handle(intent, action);
    }

    @Override
    public void onStartCommandInit() {
        if (AirPushService.ENABLE) {
            // Started with a null argument and 0 each time onStartCommandInit runs while pushing
            // is enabled.
            pushUser.start(null, 0);
        }
    }

    @Override
    public void onDestroy() {
        pushUser.onDestroy();
    }
}
