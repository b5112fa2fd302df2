/*
 * Callback taking the clicked view and the holder of its row.
 */
package com.zero.support.recycler;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, ItemViewHolder holder);
}
