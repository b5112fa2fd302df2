/*
 * RecyclerView adapter over a replaceable list that builds and binds rows in one of two ways. When
 * an ItemViewFactory is set, it is used; otherwise the subclass's layout id and bindItem are. Each
 * bind also installs click and long-click handlers that pass the view, item and position to the
 * registered listeners.
 */
package ui.recycler;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.qualavik.ItemViewFactory;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<ItemViewHolder> {
    public Context context;
    public List<T> items;
    public OnItemClickListener<T> itemClickListener;
    public OnItemClickListener<T> itemLongClickListener;
    public ItemViewFactory<T> delegate;

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
    }

    public abstract void bindItem(ItemViewHolder holder, final int position);

    public abstract int getLayoutId(int viewType, ViewGroup parent);

    public abstract String getViewTag();

    /**
     * Returns null when no list is set; an out-of-range position still throws from the list.
     */
    public T getItem(int position) {
        if (items == null) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    public List<T> getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        // Handlers are replaced on every bind and keep the position given at bind time, which
        // getItem receives on click.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(view, getItem(position), position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (itemLongClickListener != null) {
                    itemLongClickListener.onItemClick(view, getItem(position), position);
                }
                // Always consumes the long press, even with no listener, so no click follows it.
                return true;
            }
        });
        // When a factory is set, bindItem is not called.
        if (delegate != null) {
            delegate.bind(holder, getItems().get(position));
        } else {
            bindItem(holder, position);
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (delegate != null) {
            // The factory path ignores viewType and passes the tag from getViewTag instead.
            View view = delegate.createView(context, parent, getViewTag());
            return ItemViewHolder.create(context, view);
        }
        int layoutId = getLayoutId(viewType, parent);
        return ItemViewHolder.inflate2(context, parent, layoutId);
    }

    /**
     * Keeps the given list itself and redraws all rows; later changes to that list need another
     * notify call.
     */
    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.itemClickListener = listener;
    }

    /**
     * Does not notify, so set it before rows are created.
     */
    public void setDelegate(ItemViewFactory<T> delegate) {
        this.delegate = delegate;
    }

    public void setOnItemLongClickListener(OnItemClickListener<T> listener) {
        this.itemLongClickListener = listener;
    }
}
