package app.actions;

import android.content.Context;
import android.content.Intent;

import com.android.spush.PushItem;
import com.android.spush.SPushService;
import com.android.spush.control.PushUser;
import com.galtenor.kxqp.push.PushMustDataImpl;
import com.galtenor.kxqp.push.bean.PushBean;

import app.base.ActionBase;
import app.qualavik.VersionManager;
import app.log.Logger;
import app.push.BasePushUser;
import app.pushclick.PushClickHandler;
import push.NotificationHandlerFactory;

public class PushAction extends ActionBase {
    public PushUser pushUser = new BasePushUser() {
        @Override
        public void reportPushBean(PushBean bean) {
            //上传push事件到服务器
            Logger.d("PushHandleAction", "reportPushInfo: " + bean);
            VersionManager.getInstance(mContext).reportPushInfo(bean);
        }

        @Override
        public void onPushClick(Context context, PushItem item) {
            PushClickHandler.onNotificationClicked(context, item);
        }
    };

    @Override
    public void onCreate(Context context) {
        // The push user is created before its notification handler is attached.
        pushUser.onCreate(context, new PushMustDataImpl(context));
        pushUser.setHandle(new NotificationHandlerFactory().createHandler(context));
    }

    @Override
    public void onDestroy() {
        pushUser.onDestroy();
    }

    @Override
    public boolean handle(Intent intent, String action, int resultCode) {
        // Whether the intent is consumed is decided entirely by the push user.
        return pushUser.handle(intent, action);
    }

    @Override
    public void onStart() {
        // With SPushService.ENABLE off, the push user stays created but is never started.
        if (SPushService.ENABLE) {
            pushUser.start(null, 0);
        }
    }
}
