package ui.notification;

import android.content.Context;

import com.android.spush.PushItem;

import push.notify.NotifyMessageAdapter;
import ui.fragment.PushMessageFragment;
import ui.recycler.BaseRecyclerAdapter;

/**
 * The message centre's notices page ("notify"): "notify" items other than the game-news (5) and
 * activity (6) ones.
 */
public class NotificationMessageFragment extends PushMessageFragment {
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
        return super.isVisibleMessage(item) && item.subType != 5 && item.subType != 6;
    }
}
