/*
 * Contract for a list item that handles its own tap and long press.
 */
package com.zero.support.recycler;

import android.view.View;

public interface Cell {
    void onItemClick(View view, ItemViewHolder holder);

    boolean onLongItemClick(View view, ItemViewHolder holder);
}
