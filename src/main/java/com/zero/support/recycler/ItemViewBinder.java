/*
 * Base binder whose lifecycle hooks mirror RecyclerView adapter callbacks and do nothing by
 * default. onCreateViewHolder returns null unless a subclass overrides it. The adapter field is
 * exposed to subclasses directly and to others through getAdapter.
 */
package com.zero.support.recycler;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.zero.support.reporter.SerializedAttr;

import java.util.List;

public class ItemViewBinder {
    protected BaseAdapter adapter;

    public BaseAdapter getAdapter() {
        return adapter;
    }

    /**
     * Reads SerializedAttr from the runtime subclass, not from this base type. It returns null
     * when that subclass is not annotated.
     */
    protected String getName() {
        SerializedAttr annotation = getClass().getAnnotation(SerializedAttr.class);
        if (annotation != null) {
            return annotation.value();
        }
        return null;
    }

    public void onBindViewHolder(ItemViewHolder holder, int position, List<Object> payloads) {

    }

    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return null;
    }

    public void onViewAttachedToWindow(ItemViewHolder holder) {

    }

    public void onViewDetachedFromWindow(ItemViewHolder holder) {

    }

    public void onViewRecycled(ItemViewHolder holder) {

    }
}
