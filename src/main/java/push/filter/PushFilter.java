/*
 * Tests whether a push item is one this filter recognises.
 */
package push.filter;

import com.android.spush.PushItem;

public interface PushFilter {

    boolean matches(PushItem item);
}
