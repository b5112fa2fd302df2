package app.pushclick;

import android.content.Context;

import com.android.spush.PushItem;

import push.handler.PushChainFactory;

/**
 * A click on one of the app's own push notifications: its link opens through the notify chain,
 * and an item without a link opens its page of the message centre.
 */
public class PushClickHandler {

    public static boolean onNotificationClicked(Context context, PushItem item) {
        return PushChainFactory.buildNotifyChain(context).canHandle(item);
    }
}
