/*
 * Callback for a long click on a list item, returning a boolean.
 */
package ui.adapter;

import android.view.View;

public interface ItemLongClickListener {
  boolean onLongClick(View view, ItemViewHolder holder);
}
