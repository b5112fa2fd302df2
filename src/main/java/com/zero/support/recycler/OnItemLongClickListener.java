/*
 * Long-press callback taking the view and its row holder and returning a boolean.
 */
package com.zero.support.recycler;

import android.view.View;

public interface OnItemLongClickListener {
    boolean onItemLongClick(View view, ItemViewHolder holder);
}
