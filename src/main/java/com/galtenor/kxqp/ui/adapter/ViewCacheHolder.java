/*
 * Gives RecyclerView rows a view holder that remembers each child view it has looked up by id.
 * After the first lookup, later calls for the same id are answered from the cache without
 * searching the layout again.
 */
package com.galtenor.kxqp.ui.adapter;

import android.util.SparseArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 供RecyclerView使用的, 给View增加一个缓存的ViewHolder
 */
public class ViewCacheHolder extends RecyclerView.ViewHolder {

    public SparseArray<View> views = new SparseArray<>();

    public ViewCacheHolder(@NonNull View itemView) {
        super(itemView);
    }

    public <T extends View> T findView(int id) {
        View view = views.get(id);
        // A lookup that finds nothing stores null, so a missing id is searched for again on every
        // call.
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // where the result is used.
        return (T) view;
    }
}
