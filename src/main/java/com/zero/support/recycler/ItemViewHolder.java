/*
 * Holds one RecyclerView row: its view or data binding, the bound item, and an extra object. It
 * adds helpers for the context, the adapter lookup and dp conversion. As an AttrProvider it
 * exposes the item's fields by name, and the key _position maps to the adapter position.
 */
package com.zero.support.recycler;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.zero.support.reporter.AttrProvider;
import com.zero.support.reporter.Reporter;
import com.zero.support.reporter.toolbox.ViewAttrProvider;

import java.util.ArrayList;
import java.util.List;

public class ItemViewHolder extends RecyclerView.ViewHolder implements AttrProvider {
    private Object item;
    private Object object;
    private ViewDataBinding binding;
    private ViewAttrProvider provider;
    private String name;
    public ItemViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Builds a ViewAttrProvider over this holder only for a non-null attr. A null attr leaves any
     * earlier provider in place.
     */
    void atttach(String attr){
        if(attr!=null){
            this.provider = new ViewAttrProvider(this);
            this.provider.attachView(this.itemView, attr);
        }
    }

    public ItemViewHolder(ViewDataBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }


    @SuppressWarnings("unchecked")
    public <T extends ViewDataBinding> T getBinding() {
        return (T) binding;
    }

    @SuppressWarnings("unchecked")
    public  <T extends BaseAdapter> T getAdapter() {
        // A row not yet attached has no parent, which yields null. A parent that is not a
        // RecyclerView throws ClassCastException.
        RecyclerView parent = (RecyclerView) itemView.getParent();
        return parent == null ? null : (T) parent.getAdapter();
    }

    @SuppressWarnings("unchecked")
    public <T> T getItem() {
        return (T) item;
    }

    public void setItem(Object item) {
        this.item = item;
    }

    @SuppressWarnings("unchecked")
    public <T> T getItem(Class<?> itemType) {
        // Returns null instead of throwing when the item is absent or of another type.
        return itemType.isInstance(this.item) ? (T) this.item : null;
    }

    @SuppressWarnings("unchecked")
    public <T> T getObject() {
        return (T) object;
    }

    public void setObject(Object object) {
        this.object = object;
    }


    public Context getContext() {
        return this.itemView.getContext();
    }

    public int dp2px(int dpVal) {
        // Adding 0.5 before truncation rounds to nearest: 10dp at density 2.75 gives 27.5 + 0.5 =
        // 28.
        return (int) (dpVal * getContext().getResources().getDisplayMetrics().density + 0.5);
    }

    @Override
    public Object getAttrValue(String name) {
        // _position is a reserved key that wins over any item field of the same name.
        if (TextUtils.equals(name, "_position")) {
            return getAdapterPosition();
        }
        return Reporter.getReflectFieldValue(name, item);
    }

    @Override
    public List<String> getSupportKeys() {
        // Copies the field names into a new list on each call.
        return new ArrayList<>(Reporter.getFieldHolder(item).keySet());
    }

}
