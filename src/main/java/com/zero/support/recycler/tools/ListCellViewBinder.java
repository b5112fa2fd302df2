/*
 * Binds a group cell's item list into a nested RecyclerView that the subclass supplies. On each
 * bind it reads the holder's item as the group cell and asks onBindRecyclerView for the target
 * list. It then either installs a new CellAdapter over the cell's items or swaps those items into
 * the adapter already there.
 */
package com.zero.support.recycler.tools;

import androidx.recyclerview.widget.RecyclerView;

import com.zero.support.recycler.CellAdapter;
import com.zero.support.recycler.ItemViewBound;
import com.zero.support.recycler.ItemViewHolder;

public abstract class ListCellViewBinder<T extends GroupCell> extends ItemViewBound{
    public ListCellViewBinder(int layoutId) {
        super(layoutId);
    }

    @Override
    public void bindItem(ItemViewHolder holder) {
        super.bindItem(holder);
        T groupCell=(T)holder.getItem();
        RecyclerView recyclerView=onBindRecyclerView(holder);
        // The RecyclerView's adapter must be a CellAdapter or null; any other adapter type fails
        // this cast with a ClassCastException.
        CellAdapter adapter=(CellAdapter) recyclerView.getAdapter();
        if(adapter==null){
            adapter=new CellAdapter(groupCell.getItems());
            recyclerView.setAdapter(adapter);
        }else  if(adapter.getItems()!=groupCell.getItems()){
            // Lists are compared by reference, so a different list with equal contents still
            // triggers setItems, while the same list instance is left alone.
            adapter.setItems(groupCell.getItems());
        }
    }

    public abstract RecyclerView onBindRecyclerView(ItemViewHolder holder);
}
