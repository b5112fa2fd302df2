/*
 * Holds one item view with its optional data binding and the item it currently shows, and gives
 * typed access to both and to the owning adapter.
 */
package ui.adapter;

import android.content.Context;
import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public class ItemViewHolder extends RecyclerView.ViewHolder {

  public ViewDataBinding binding;
  public Object data;

  public ItemViewHolder(ViewDataBinding binding) {
    super(binding.getRoot());
    this.binding = binding;
  }

  /**
   * Built this way the binding stays null, so getBinding returns null.
   */
  public ItemViewHolder(View itemView) {
    super(itemView);
  }

  public Context getContext() {
    return itemView.getContext();
  }

  @SuppressWarnings("unchecked")
  public <T extends BaseItemAdapter> T getAdapter() {
    // Assumes the item view sits directly in a RecyclerView; a detached view has no parent and
    // yields null.
    RecyclerView recyclerView = (RecyclerView) itemView.getParent();
    if (recyclerView != null) {
      return (T) recyclerView.getAdapter();
    }
    return null;
  }

  @SuppressWarnings("unchecked")
  public <T extends ViewDataBinding> T getBinding() {
    return (T) binding;
  }

  @SuppressWarnings("unchecked")
  public <T> T getData() {
    return (T) data;
  }

  public void setData(Object data) {
    this.data = data;
  }
}
