/*
 * Push handler created with the type string "notify": it displays incoming pushes through
 * PushNotifier and runs simulated clicks through the default push handler chain.
 */
package push;

import android.content.Context;

import com.android.spush.PushItem;
import com.android.spush.handler.BaseNotificationHandler;

import push.handler.PushChainFactory;
import app.push4.PushNotifier;

public class NotificationHandler extends BaseNotificationHandler {
    public NotificationHandler(Context context) {
        super(context, "notify");
    }

    @Override
    public void pushNotification(PushItem pushItem) {
        PushNotifier.showNotification(context, pushItem, false);
    }

    @Override
    public boolean simulateClick(PushItem pushItem) {
        // The chain's canHandle result is not used; this returns true for every item.
        PushChainFactory.buildDefaultChain(context).canHandle(pushItem);
        return true;
    }
}
