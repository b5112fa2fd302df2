package recycler;

import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

/**
 * The list adapter with header and footer views that the game lists give to their LRecyclerView:
 * LRecyclerViewAdapter's. The wrapped adapter's item i stands at getHeaderCount() + 1 + i (the
 * list's refresh header comes first).
 */
public class HeaderAdapterWrapper extends LRecyclerViewAdapter {
    public HeaderAdapterWrapper(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> adapter) {
        super(adapter);
    }
}
