/*
 * Base of a chain of filters over push items. Each link checks the action URL's scheme and whether
 * it supports the item. canHandle tries this link first and then asks the next links in turn.
 */
package push.filter;

import android.content.Context;

import com.android.spush.PushItem;

public abstract class UrlFilter implements PushFilter {

    public Context context;
    public UrlFilter next;

    public UrlFilter(Context context) {
        this.context = context;
    }

    public final String parseScheme(PushItem item) {
        String uri = item.actionUrl;
        try {
            return uri.substring(0, uri.indexOf("://"));
        } catch (Exception e) {
            return null;
        }
    }

    public abstract boolean isSupported(PushItem item);

    public final boolean canHandle(PushItem item) {
        if (matches(item) && isSupported(item)) {
            return true;
        }
        if (next != null && next.canHandle(item)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the argument so links can be chained, as in a.setNext(b).setNext(c). A link is never
     * set as its own next, which keeps canHandle from recursing forever.
     */
    public UrlFilter setNext(UrlFilter next) {
        if (next != this) {
            this.next = next;
        }
        return next;
    }
}
