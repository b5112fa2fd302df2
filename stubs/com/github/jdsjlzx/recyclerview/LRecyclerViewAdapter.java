/*
 * Stand-in for the LRecyclerView library (com.github.jdsjlzx, not served by the registries here):
 * wraps a list's adapter. Its items are, in order: LRecyclerView's refresh header (position 0),
 * the header views, the wrapped adapter's items, the footer views and LRecyclerView's load-more
 * footer. The item click listener gets the position in the wrapped adapter.
 */
package com.github.jdsjlzx.recyclerview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.jdsjlzx.interfaces.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class LRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // view types of the views this adapter adds: far below those a wrapped adapter uses
    private static final int TYPE_REFRESH_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_LOAD_MORE_FOOTER = Integer.MIN_VALUE + 1;
    private static final int TYPE_HEADER = Integer.MIN_VALUE + 2;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 100002;

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> inner;
    private final List<View> headers = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();
    private View refreshHeader;
    private View loadMoreFooter;
    private OnItemClickListener itemClickListener;

    @SuppressWarnings("unchecked")
    public LRecyclerViewAdapter(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> inner) {
        this.inner = (RecyclerView.Adapter<RecyclerView.ViewHolder>) inner;
        this.inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                notifyItemRangeChanged(start + firstItem(), count);
            }

            @Override
            public void onItemRangeChanged(int start, int count, Object payload) {
                notifyItemRangeChanged(start + firstItem(), count, payload);
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                notifyItemRangeInserted(start + firstItem(), count);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                notifyItemRangeRemoved(start + firstItem(), count);
            }

            @Override
            public void onItemRangeMoved(int from, int to, int count) {
                notifyDataSetChanged();
            }
        });
    }

    public RecyclerView.Adapter<RecyclerView.ViewHolder> getInnerAdapter() {
        return inner;
    }

    /** The adapter position of the wrapped adapter's first item. */
    private int firstItem() {
        return 1 + headers.size();
    }

    void setRefreshHeader(View view) {
        refreshHeader = view;
        notifyDataSetChanged();
    }

    void setLoadMoreFooter(View view) {
        if (view != loadMoreFooter) {
            loadMoreFooter = view;
            notifyDataSetChanged();
        }
    }

    public void addHeaderView(View view) {
        headers.add(view);
        notifyDataSetChanged();
    }

    public void addFooterView(View view) {
        footers.add(view);
        notifyDataSetChanged();
    }

    public int getHeaderCount() {
        return headers.size();
    }

    public int getFooterCount() {
        return footers.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /** Whether the item at an adapter position is one of the wrapped adapter's. */
    public boolean isItem(int position) {
        int index = position - firstItem();
        return index >= 0 && index < inner.getItemCount();
    }

    @Override
    public int getItemCount() {
        return firstItem() + inner.getItemCount() + footers.size() + (loadMoreFooter != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_REFRESH_HEADER;
        }
        if (position < firstItem()) {
            return TYPE_HEADER + position - 1;
        }
        int index = position - firstItem();
        if (index < inner.getItemCount()) {
            return inner.getItemViewType(index);
        }
        index -= inner.getItemCount();
        return index < footers.size() ? TYPE_FOOTER + index : TYPE_LOAD_MORE_FOOTER;
    }

    private View addedView(int viewType, ViewGroup parent) {
        if (viewType == TYPE_REFRESH_HEADER) {
            return refreshHeader != null ? refreshHeader : new FrameLayout(parent.getContext());
        }
        if (viewType == TYPE_LOAD_MORE_FOOTER) {
            return loadMoreFooter;
        }
        if (viewType >= TYPE_FOOTER && viewType < TYPE_FOOTER + footers.size()) {
            return footers.get(viewType - TYPE_FOOTER);
        }
        if (viewType >= TYPE_HEADER && viewType < TYPE_HEADER + headers.size()) {
            return headers.get(viewType - TYPE_HEADER);
        }
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View added = addedView(viewType, parent);
        if (added == null) {
            return inner.onCreateViewHolder(parent, viewType);
        }
        if (added.getParent() instanceof ViewGroup) {
            ((ViewGroup) added.getParent()).removeView(added);
        }
        ViewGroup.LayoutParams params = added.getLayoutParams();
        RecyclerView.LayoutParams listParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
            listParams.width = margins.width;
            listParams.setMargins(margins.leftMargin, margins.topMargin, margins.rightMargin, margins.bottomMargin);
        }
        added.setLayoutParams(listParams);
        return new RecyclerView.ViewHolder(added) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isItem(position)) {
            inner.onBindViewHolder(holder, position - firstItem());
            listenForClicks(holder);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (isItem(position)) {
            inner.onBindViewHolder(holder, position - firstItem(), payloads);
            listenForClicks(holder);
        }
    }

    private void listenForClicks(final RecyclerView.ViewHolder holder) {
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(v -> {
                int position = holder.getBindingAdapterPosition();
                if (isItem(position)) {
                    itemClickListener.onItemClick(v, position - firstItem());
                }
            });
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder.getItemViewType() >= TYPE_FOOTER + 100000) {
            inner.onViewRecycled(holder);
        }
    }

    /** In a grid, the added views take a whole row. */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
            final GridLayoutManager.SpanSizeLookup items = grid.getSpanSizeLookup();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return isItem(position) ? items.getSpanSize(position - firstItem()) : grid.getSpanCount();
                }
            });
        }
    }
}
