/*
 * Callback that is handed a single PushItem through onPushItem.
 */
package app.qualavik;

import com.android.spush.PushItem;

public interface PushItemListener
{
    void onPushItem(PushItem item);
}
