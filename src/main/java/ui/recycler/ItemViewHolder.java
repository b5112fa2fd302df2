/*
 * Row holder that wraps an item view and caches child views looked up by id.
 */
package ui.recycler;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class ItemViewHolder extends RecyclerView.ViewHolder {
    public Context context;
    public SparseArray<View> views;
    public View view;

    public ItemViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        this.view = itemView;
        views = new SparseArray<View>();
    }

    public static ItemViewHolder create(Context context, View itemView) {
        return new ItemViewHolder(context, itemView);
    }

    public static ItemViewHolder inflate2(Context context, ViewGroup viewGroup, int layoutId) {
        // Inflates without attaching, so RecyclerView adds the row to the parent itself.
        View itemView = LayoutInflater.from(context).inflate(layoutId, viewGroup, false);
        return new ItemViewHolder(context, itemView);
    }

    /**
     * Looks each id up once and reuses the view afterwards; a missing id stores null and is
     * searched again next time. The cast is unchecked, so a wrong target type fails with
     * ClassCastException at the caller.
     */
    public <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = this.view.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }
}
