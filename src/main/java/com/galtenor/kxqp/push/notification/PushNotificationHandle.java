/*
 * Builds the chain of notification handlers for incoming pushes. Each handler gets a callback from
 * this package, and the two message handlers are each fixed to one message type. The handlers are
 * then linked by chained setNext calls starting at the VIP handler, which getHandle returns. Every
 * call replaces all callbacks with new ones bound to the given context and handler, but it reuses
 * the same handler objects.
 */
package com.galtenor.kxqp.push.notification;

import android.content.Context;
import android.os.Handler;

import com.android.airpush.PushItem;
import com.android.airpush.hanlde.MessageNotificationHandle;
import com.android.airpush.hanlde.NewsNotificationHandle;
import com.android.airpush.hanlde.OfficalActivityNotificationHandle;
import com.android.airpush.hanlde.SkipTicketNotificationHandle;
import com.android.airpush.hanlde.ThirdAppNotificationHandle;
import com.android.airpush.hanlde.UpdateNotificationHandle;
import com.android.airpush.hanlde.VipNotificationHandle;

public class PushNotificationHandle {

    /**
     * Each field is an empty anonymous subclass, created once per PushNotificationHandle and
     * reused by every getHandle call.
     */
    VipNotificationHandle vipHandle = new VipNotificationHandle() {
    };
    NewsNotificationHandle newsHandle = new NewsNotificationHandle() {
    };
    OfficalActivityNotificationHandle officalActivityHandle = new OfficalActivityNotificationHandle() {
    };
    UpdateNotificationHandle updateHandle = new UpdateNotificationHandle() {
    };
    /**
     * Two separate message handlers exist because setType below binds each to a single type, one
     * for TYPE_MESSAGE_TARGET and one for TYPE_MESSAGE_BATCH.
     */
    MessageNotificationHandle messageHandle1 = new MessageNotificationHandle() {
    };
    MessageNotificationHandle messageHandle2 = new MessageNotificationHandle() {
    };
    SkipTicketNotificationHandle skipTicketHandle = new SkipTicketNotificationHandle() {
    };
    ThirdAppNotificationHandle thirdAppHandle = new ThirdAppNotificationHandle() {
    };

    public VipNotificationHandle getHandle(Context context, Handler handler) {
        vipHandle.setCallBack(new VipCallBack(context));
        newsHandle.setCallBack(new NewsCallBack(context));
        officalActivityHandle.setCallBack(new OfficalActivityCallBack(context));
        // Only the update callback receives the Handler.
        updateHandle.setCallBack(new UpdateCallBack(context, handler));
        messageHandle1.setCallBack(new MessageCallBack(context, PushItem.TYPE_MESSAGE_TARGET));
        // The callback and the handler are given the same type, so the notification carries the
        // type that the handler is bound to.
        messageHandle1.setType(PushItem.TYPE_MESSAGE_TARGET);
        messageHandle2.setCallBack(new MessageCallBack(context, PushItem.TYPE_MESSAGE_BATCH));
        messageHandle2.setType(PushItem.TYPE_MESSAGE_BATCH);
        skipTicketHandle.setCallBack(new SkipTicketCallBack(context));
        thirdAppHandle.setCallBack(new ThirdAppCallBack(context));
        // The order of these calls sets the link order, starting at vipHandle; the offical
        // activity handler is linked before the news handler.
        vipHandle
                .setNext(officalActivityHandle)
                .setNext(newsHandle)
                .setNext(updateHandle)
                .setNext(messageHandle1)
                .setNext(messageHandle2)
                .setNext(skipTicketHandle)
                .setNext(thirdAppHandle);
        return vipHandle;
    }
}
