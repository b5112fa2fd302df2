/*
 * Push handler that claims every item. matches always answers true, and isSupported opens the
 * item's actionUrl through LinkOpener whenever the item is non-null. It reports true even when
 * there is no item, and it never checks the URL.
 */
package push.handler;

import android.content.Context;

import androidx.annotation.NonNull;

import app.boot.LinkOpener;
import com.android.spush.PushItem;

import push.filter.UrlFilter;

public class ExternalLinkPushHandler extends UrlFilter {
    public ExternalLinkPushHandler(Context context) {
        super(context);
    }

    @Override
    public boolean matches(PushItem pushItem) {
        return true;
    }

    @Override
    public boolean isSupported(@NonNull PushItem pushItem) {
        if (pushItem != null) {
            LinkOpener.open(context, pushItem.actionUrl);
        }
        return true;
    }
}
