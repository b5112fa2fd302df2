/*
 * Base delegate for one item view type: it creates the holder and receives bind and lifecycle
 * calls for its views, and every hook does nothing by default.
 */
package ui.adapter;

import android.view.ViewGroup;

import java.util.List;

public class ItemDelegate {

  public BaseItemAdapter adapter;

  public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return null;
  }

  public void onBind(ItemViewHolder holder, int position, List<Object> payloads) {

  }

  public void onViewAttached(ItemViewHolder holder) {

  }

  public void onViewDetached(ItemViewHolder holder) {

  }

  public void onViewRecycled(ItemViewHolder holder) {

  }
}
