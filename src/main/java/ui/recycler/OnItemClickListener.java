/*
 * Callback for a row click or long click, given the row view, item and position.
 */
package ui.recycler;

import android.view.View;

public interface OnItemClickListener<T> {
    void onItemClick(View view, T item, int position);
}
