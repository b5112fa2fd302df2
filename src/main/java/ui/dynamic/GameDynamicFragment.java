package ui.dynamic;

import android.content.Context;

import com.android.spush.PushItem;

import push.notify.NotifyMessageAdapter;
import ui.fragment.PushMessageFragment;
import ui.recycler.BaseRecyclerAdapter;

/**
 * The message centre's game-news page ("page_dynamic"): "notify" items of subType 5.
 */
public class GameDynamicFragment extends PushMessageFragment {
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
        return super.isVisibleMessage(item) && item.subType == 5;
    }
}
