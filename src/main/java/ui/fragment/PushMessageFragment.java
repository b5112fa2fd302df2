/*
 * Lists push messages of a single category in a RecyclerView and shows an empty-state view when
 * none remain. filterAndShow keeps only the items that isVisibleMessage accepts. Items that arrive
 * before initViews are parked in pendingItems and shown once the views exist. A tap marks an item
 * read in SPushDBHelper and may broadcast that everything is read. A long press offers a delete
 * action that flags the item deleted in the database and drops it from the adapter. Outside
 * callers set the listeners and the account provider.
 */
package ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.qualavik.ContextVersionProvider;
import app.qualavik.ItemViewFactory;
import app.qualavik.PushItemClickListener;
import app.qualavik.PushItemListener;

import com.android.spush.PushItem;
import com.android.spush.SPushDBHelper;
import com.tool.show_custom.R;

import java.util.ArrayList;
import java.util.List;

import ui.widget.ActionSheet;
import ui.recycler.BaseRecyclerAdapter;
import ui.recycler.OnItemClickListener;

public abstract class PushMessageFragment extends BaseFragment {
    public ActionSheet actionSheet;
    public RecyclerView recyclerView;
    public BaseRecyclerAdapter<PushItem> adapter;

    public View emptyView;
    public ItemViewFactory<PushItem> selectionListener;
    /**
     * Holds the filtered list from filterAndShow until initViews can show it. It is null
     * otherwise.
     */
    public List<PushItem> pendingItems;

    @LayoutRes
    @Override
    public int getLayoutId() {
        return R.layout.message_jar_fragment_message;
    }

    @Override
    public void initViews() {
        recyclerView = rootView.findViewById(R.id.rv_message);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = createAdapter(context);
        recyclerView.setAdapter(adapter);
        // Taps go to itemClickCallback and long presses to deleteCallback, both defined below.
        adapter.setOnItemClickListener(itemClickCallback);
        adapter.setOnItemLongClickListener(deleteCallback);
        // The delegate is read here only once, so setSelectionListener must be called before
        // initViews for it to reach the adapter.
        adapter.setDelegate(selectionListener);

        emptyView = rootView.findViewById(R.id.iv_empty);
        // The parked list is cleared after showing, so it is displayed at most once.
        if(pendingItems != null ) {
            showItems(pendingItems);
            pendingItems = null;
        }
    }

    public final ActionSheet.ActionItem createDeleteOption(PushItem pushItem, int position) {
        Runnable delete = new Runnable() {
            @Override
            public void run() {
                // The database row is only flagged deleted. The captured position then removes the
                // matching entry from the adapter's list.
                SPushDBHelper.getInstance(context).setItemDeleted(pushItem.category, pushItem.id);
                adapter.getItems().remove(position);
                adapter.notifyDataSetChanged();
                // deleteListener is told about the deleted item through its onPushItemClicked
                // method.
                if(deleteListener != null) {
                    deleteListener.onPushItemClicked(pushItem);
                }

                // The visibility swap repeats showItems' rule, so deleting the last item shows the
                // empty view.
                if(adapter.getItems().size() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        };

        return new ActionSheet.ActionItem("删除", Color.RED, 16, delete, true);
    }

    public abstract BaseRecyclerAdapter<PushItem> createAdapter(Context context);

    @Override
    public void initData() {
    }

    public final OnItemClickListener<PushItem> itemClickCallback = new OnItemClickListener<PushItem>() {
        @Override
        public void onItemClick(View view, PushItem pushItem, int position) {
            // The database is marked read on every tap, and readListener hears about every tap,
            // even on items already read.
            SPushDBHelper.getInstance(context).setItemRead(pushItem.category, pushItem.id);
            if(readListener != null) {
                readListener.onPushItem(pushItem);
            }

            // Only the first tap on an unread item flips its in-memory flag and runs the all-read
            // check, so repeated taps do not broadcast again.
            if (pushItem.read == 0) {
                pushItem.read = 1;
                checkAllItemsRead();
            }
        }
    };

    // broadcasts once neither the adapter nor the database holds an unread item
    public final void checkAllItemsRead() {
        List<PushItem> adapterItems = adapter.getItems();
        boolean adapterAllRead = true;
        // A null adapter list counts as all read.
        if(adapterItems != null) {
            for(PushItem item : adapterItems) {
                if (item.read == 0) {
                    adapterAllRead = false;
                    break;
                }
            }
        }
        boolean allRead = adapterAllRead;

        // The database is only queried when the adapter has no unread item. All non-deleted rows
        // are scanned, in every category.
        if(adapterAllRead) {
            List<PushItem> dbItems = SPushDBHelper.getInstance(context).queryNotDeletedItems();
            for(PushItem item : dbItems) {
                if(item.read == 0) {
                    allRead = false;
                    break;
                }
            }
        }
        if (allRead) {
            // The broadcast action is the package name followed by ".allDataRead".
            context.sendBroadcast(new Intent(context.getPackageName() + ".allDataRead"));
        }
    }

    public final OnItemClickListener<PushItem> deleteCallback = new OnItemClickListener<PushItem>() {
        @Override
        public void onItemClick(View view, PushItem pushItem, int position) {
            // The ActionSheet is created lazily from the host activity and then reused on later
            // long presses.
            if (actionSheet == null) {
                actionSheet = new ActionSheet(activity);
            }
            // Each long press replaces the sheet's actions with a single delete option bound to
            // this item and position.
            actionSheet.setActions(new ArrayList<ActionSheet.ActionItem>() {
                {
                    add(createDeleteOption(pushItem, position));
                }
            });
        }
    };
    public abstract String getCategory();
    public PushItemListener readListener;

    public PushItemClickListener deleteListener;
    public ContextVersionProvider accountProvider;

    public void setSelectionListener(ItemViewFactory<PushItem> selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setReadListener(PushItemListener readListener) {
        this.readListener = readListener;
    }

    public void setDeleteListener(PushItemClickListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setAccountProvider(ContextVersionProvider accountProvider) {
        this.accountProvider = accountProvider;
    }

    public boolean isVisibleMessage(PushItem item) {
        if(!TextUtils.equals(item.category, getCategory())) {
            return false;
        }

        // remark.hideMsgCenter equal to 1 hides the item even when its category matches.
        if(item.remark != null && item.remark.hideMsgCenter == 1) {
            return false;
        }

        if(item.targetUser == null) {
            return true;
        }

        // rid 0 targets every user. Otherwise the rid must equal the provider's
        // getAppVersion(context): rid 7 against 7 is shown, against 8 it is hidden. With no
        // provider set, any rid is shown.
        int rid = item.targetUser.rid;
        if(rid == 0) {
            return true;
        }

        if(accountProvider != null && rid != accountProvider.getAppVersion(context)) {
            return false;
        }

        return true;
    }

    public void filterAndShow(List<PushItem> list) {
        List<PushItem> target = new ArrayList<>();
        for(PushItem pushItem : list){
            if (isVisibleMessage(pushItem)) {
                target.add(pushItem);
            }
        }

        // recyclerView is null until initViews runs. A second call before then replaces the parked
        // list.
        if(recyclerView == null) {
            pendingItems = target;
        } else {
            showItems(target);
        }
    }

    public final void showItems(List<PushItem> target) {
        // An empty list does not call setItems, so the adapter keeps its earlier items. Only the
        // visibility of the two views changes.
        if(target.size() > 0) {
            adapter.setItems(target);
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }
}
