/*
 * Sets up the push message list for the "notify" category. Rows are drawn with
 * NotifyMessageAdapter, and only items the base class would show that also have subType 6 are
 * kept.
 */
package push.notify;

import android.content.Context;

import com.android.spush.PushItem;

import ui.fragment.PushMessageFragment;
import ui.recycler.BaseRecyclerAdapter;

public class NotifyPushType extends PushMessageFragment {
    @Override
    public BaseRecyclerAdapter<PushItem> createAdapter(Context context) {
        return new NotifyMessageAdapter(context);
    }

    @Override
    public String getCategory() {
        return "notify";
    }

    @Override
    public boolean isVisibleMessage(PushItem item) {
        return super.isVisibleMessage(item) && item.subType == 6;
    }
}
