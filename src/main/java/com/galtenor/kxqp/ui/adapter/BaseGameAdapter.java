package com.galtenor.kxqp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 基类, 该类设置数据的开关放到{@link #bindItem(ViewCacheHolder, int)}
 * @param <T> the type parameter
 */
public abstract class BaseGameAdapter<T> extends RecyclerView.Adapter<ViewCacheHolder> {
    /**
     * getData returns this same list. Changes made through it send no change notifications.
     */
    public List<T> items = new ArrayList<T>();
    public LayoutInflater inflater;
    public Context context;

    /**
     * Instantiates a new Base game adapter.
     *
     * @param context the context
     */
    public BaseGameAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * 刷新数据
     *
     * @param data the data
     */
    public void setData(Collection<T> data) {
        // Null or empty data leaves the list empty. An exception from notifyDataSetChanged is
        // printed and not rethrown.
        items.clear();
        if (data != null && !data.isEmpty()) {
            items.addAll(data);
        }
        try {
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取数据的数量
     *
     * @return the item count
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * 追加数据
     *
     * @param data the data
     */
    public void addData(Collection<T> data) {
        // The start index is taken before appending. With 10 rows plus 5 new ones, rows 10 to 14
        // are notified. Empty data adds nothing and sends no notification. Null data throws.
        int positionStart = items.size();
        if (items.addAll(data)) {
            notifyItemRangeInserted(positionStart, data.size());
        }
    }

    /**
     * 清空数据
     */
    public void clearData() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * 将数据返回
     *
     * @return the data
     */
    public List<T> getData() {
        return items;
    }

    /**
     * 获取子item的layout
     *
     * @return the item layout id
     */
    public abstract int getItemLayoutId();

    /**
     * Bind item.
     * 初始化数据
     *
     * @param holder   the holder
     * @param position the position
     */
    public abstract void bindItem(ViewCacheHolder holder, int position);

    /**
     * Bind payload.
     * 绑定payload
     *
     * @param holder   the holder
     * @param position the position
     */
    public void bindPayload(ViewCacheHolder holder, int position, List<Object> payloads) {
    }

    /**
     * 不要实现该方法，实现{@link #bindItem(ViewCacheHolder, int)}
     *
     * @param holder
     * @param position
     */
    @Override
    public final void onBindViewHolder(ViewCacheHolder holder, int position) {
        bindItem(holder, position);
    }

    /**
     * 不要实现该方法, 实现{@link #bindPayload(ViewCacheHolder, int, List)}
     *
     * @param holder   the holder
     * @param position the position
     * @param payloads the payloads
     */
    @Override
    public final void onBindViewHolder(ViewCacheHolder holder, int position, List<Object> payloads) {
        // Empty payloads mean a full bind. Any payload goes to bindPayload.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            bindPayload(holder, position, payloads);
        }
    }

    /**
     * 创建viewHolder
     *
     * @param parent
     * @param viewType
     * @return the view holder
     */
    @Override
    public ViewCacheHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(getItemLayoutId(), parent, false);
        return new ViewCacheHolder(itemView);
    }

    /**
     * 将item移除
     *
     * @param position the position
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
        // Rows after the removed one are rebound so their positions stay correct. With 5 rows,
        // removing index 1 notifies range (1, 3). Removing the last row notifies no range.
        if (position != getData().size()) {
            notifyItemRangeChanged(position, items.size() - position);
        }
    }
}
