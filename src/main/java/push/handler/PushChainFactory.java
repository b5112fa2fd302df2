/*
 * Builds the three fixed chains of push handlers, each rooted at a NoopPushHandler, with handlers
 * linked in the listed order through setNext. The default chain ends with ExternalLinkPushHandler.
 * The notify chain ends with InfoCenterPushHandler instead. Each call creates new handler
 * instances, so chains never share handlers.
 */
package push.handler;

import android.content.Context;

import push.filter.UrlFilter;

public class PushChainFactory {

    public static UrlFilter buildDefaultChain(Context context) {
        UrlFilter root = new NoopPushHandler(context);
        root.setNext(new PushNotificationHandler(context))
                .setNext(new UrlOpenPushHandler(context))
                .setNext(new WebPagePushHandler(context))
                .setNext(new ExternalLinkPushHandler(context));
        return root;
    }

    public static UrlFilter buildNotifyChain(Context context) {
        UrlFilter root = new NoopPushHandler(context);
        root.setNext(new PushNotificationHandler(context))
                .setNext(new UrlOpenPushHandler(context))
                .setNext(new WebPagePushHandler(context))
                .setNext(new InfoCenterPushHandler(context));
        return root;
    }

    /**
     * Same as the notify chain without PushNotificationHandler, so UrlOpenPushHandler is linked
     * directly behind the root.
     */
    public static UrlFilter buildMinimalChain(Context context) {
        UrlFilter root = new NoopPushHandler(context);
        root.setNext(new UrlOpenPushHandler(context))
                .setNext(new WebPagePushHandler(context))
                .setNext(new InfoCenterPushHandler(context));
        return root;
    }
}
