/*
 * Callback for a click on a list item, given its view holder.
 */
package ui.adapter;

import android.view.View;

public interface ItemClickListener {
  void onItemClick(View view, ItemViewHolder holder);
}
