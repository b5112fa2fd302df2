/*
 * Handler that matches every item but supports none: isSupported always returns false without
 * touching the item or context.
 */
package push.handler;

import android.content.Context;

import androidx.annotation.NonNull;

import com.android.spush.PushItem;

import push.filter.UrlFilter;

public class NoopPushHandler extends UrlFilter {
    public NoopPushHandler(Context context) {
        super(context);
    }

    @Override
    public boolean matches(PushItem pushItem) {
        return true;
    }

    @Override
    public boolean isSupported(@NonNull PushItem pushItem) {
        return false;
    }
}
