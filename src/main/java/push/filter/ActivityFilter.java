/*
 * Recognises push items whose action URL scheme is "activity", in any case, but reports them
 * unsupported, so canHandle always defers them to the next filter.
 */
package push.filter;

import android.content.Context;

import com.android.spush.PushItem;

public class ActivityFilter extends UrlFilter {

    public ActivityFilter(Context context) {
        super(context);
    }

    @Override
    public boolean matches(PushItem item) {
        return "activity".equalsIgnoreCase(parseScheme(item));
    }

    @Override
    public boolean isSupported(PushItem item) {
        return false;
    }
}
