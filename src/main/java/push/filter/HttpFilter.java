/*
 * Recognises action URLs with an http or https scheme, in any case, and supports every item it
 * matches, so canHandle accepts them at this link.
 */
package push.filter;

import android.content.Context;

import com.android.spush.PushItem;

public class HttpFilter extends UrlFilter {

    public HttpFilter(Context context) {
        super(context);
    }

    @Override
    public boolean matches(PushItem item) {
        String scheme = parseScheme(item);
            return "http".equalsIgnoreCase(scheme)
                    || "https".equalsIgnoreCase(scheme);
    }

    @Override
    public boolean isSupported(PushItem item) {
        return true;
    }
}
