/*
 * Activity-based handler that opens an item's actionUrl through LinkUtils.openUrl. It returns
 * false when the item is null or its URL is null or empty, and true once it has opened the URL.
 */
package push.handler;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.spush.PushItem;

import app.link.LinkUtils;
import push.filter.ActivityFilter;

public class UrlOpenPushHandler extends ActivityFilter {
    public UrlOpenPushHandler(Context context) {
        super(context);
    }

    @Override
    public boolean isSupported(@NonNull PushItem pushItem) {
        if (pushItem == null || TextUtils.isEmpty(pushItem.actionUrl)) return false;
        LinkUtils.openUrl(context, pushItem.actionUrl);
        return true;
    }
}
