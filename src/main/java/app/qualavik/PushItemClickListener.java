/*
 * Callback that receives the PushItem that was clicked.
 */
package app.qualavik;

import com.android.spush.PushItem;

public interface PushItemClickListener
{
    void onPushItemClicked(PushItem item);
}
