/*
 * Returns a new NotificationHandler for the given context on every call.
 */
package push;

import android.content.Context;

import com.android.spush.handler.BaseNotificationHandler;

public class NotificationHandlerFactory {
    public BaseNotificationHandler createHandler(Context context) {
        return new NotificationHandler(context);
    }
}
