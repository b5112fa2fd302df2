/*
 * Feeds a RecyclerView from a ListDiffer: submitted lists are diffed off the main thread and the
 * result is dispatched to this adapter, and item classes map to delegates through an ItemTypePool.
 */
package ui.adapter;

import androidx.recyclerview.widget.DiffUtil;

import java.util.Collections;
import java.util.List;

import androidx.lifecycle.ViewModel;

import viewmodel.BaseViewModel;

public class ItemAdapter extends BaseItemAdapter
    implements ListDiffer.DataObserver {
  public ListDiffer differ;

  public ViewModel model;

  public ItemAdapter(ItemTypePool typePool) {
        super(typePool);
    this.differ = new ListDiffer();
    // Registering calls onDataChanged right away, so the adapter refreshes before any list is
    // submitted.
    differ.addObserver(this);
  }

  public ItemAdapter(ViewModel model) {
    this(new ItemTypePool());
    this.model = model;
  }

  public ItemAdapter registerDelegate(Class<?> cls, ItemDelegate delegate) {
    getTypePool().registerType(cls, delegate);
    return this;
  }

  @Override
  public ItemEventListener getItem(int position) {
    return differ.getItem(position);
  }

  public <T extends BaseViewModel> T getModel() {
    return (T) this.model;
  }

  @Override
  public void onDataChanged() {
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    return differ.getSize();
  }

  @Override
  public void onDiffResult(DiffUtil.DiffResult result) {
    result.dispatchUpdatesTo(this);
  }

  /**
   * Null counts as an empty list; the commit is asynchronous, so getItemCount changes only when
   * the diff lands.
   */
  public void submitList(List<? extends ItemEventListener> list) {
    if (list == null) {
      list = Collections.emptyList();
    }
    differ.setList(list);
    differ.commitList(false);
  }
}
