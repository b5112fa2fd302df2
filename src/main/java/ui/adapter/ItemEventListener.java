/*
 * Item contract for click and long-click handling on its view holder.
 */
package ui.adapter;

import android.view.View;

public interface ItemEventListener {
  void onItemClick(View view, ItemViewHolder itemViewHolder);

  boolean onLongItemClick(View view, ItemViewHolder itemViewHolder);
}
