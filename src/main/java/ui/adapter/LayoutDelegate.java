/*
 * Inflates a data-binding layout for each holder and, on each bind, hands the holder to bindItem
 * and then flushes pending bindings.
 */
package ui.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import java.util.List;

public class LayoutDelegate extends ItemDelegate {

  public int layoutRes;

  public LayoutDelegate(int layoutRes) {
    this.layoutRes = layoutRes;
  }

  public static <T extends ViewDataBinding> ItemViewHolder createBinding(ViewGroup parent, int resource) {
    T binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), resource, parent, false);
    return new ItemViewHolder(binding);
  }

  public void bindItem(ItemViewHolder h) {
    // Subclasses must override this; the base version throws NullPointerException.
    throw null;
  }

  public void onViewHolderCreated(ItemViewHolder holder) {

  }

  @Override
  public final void onBind(ItemViewHolder holder, int position, List<Object> payloads) {
    bindItem(holder);
    // Applies the bound values to the views immediately rather than waiting for the scheduled
    // rebind.
    holder.getBinding().executePendingBindings();
  }

  @Override
  public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // The view isn't attached to the parent here; RecyclerView adds the view itself.
    ItemViewHolder holder = createBinding(parent, layoutRes);
    onViewHolderCreated(holder);
    return holder;
  }
}
