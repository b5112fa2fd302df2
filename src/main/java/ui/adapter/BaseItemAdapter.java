package ui.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A RecyclerView adapter whose items are shown by the delegate that the type pool holds for their
 * class.
 */
public abstract class BaseItemAdapter extends RecyclerView.Adapter<ItemViewHolder> {

    private final ItemTypePool typePool;

    public BaseItemAdapter(ItemTypePool typePool) {
        this.typePool = typePool;
    }

    public ItemTypePool getTypePool() {
        return typePool;
    }

    public abstract ItemEventListener getItem(int position);

    @Override
    public int getItemViewType(int position) {
        return typePool.getTypeIndex(position, getItem(position));
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemDelegate delegate = typePool.getDelegate(viewType);
        delegate.adapter = this;
        return delegate.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        onBindViewHolder(holder, position, java.util.Collections.emptyList());
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position, @NonNull List<Object> payloads) {
        holder.setData(getItem(position));
        typePool.getDelegate(holder.getItemViewType()).onBind(holder, position, payloads);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull ItemViewHolder holder) {
        typePool.getDelegate(holder.getItemViewType()).onViewAttached(holder);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ItemViewHolder holder) {
        typePool.getDelegate(holder.getItemViewType()).onViewDetached(holder);
    }

    @Override
    public void onViewRecycled(@NonNull ItemViewHolder holder) {
        typePool.getDelegate(holder.getItemViewType()).onViewRecycled(holder);
    }
}
