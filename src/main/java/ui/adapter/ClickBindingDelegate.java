/*
 * Binds a data-binding layout by setting the item's data into one layout variable and, when a
 * second id is given, the view holder itself into another.
 */
package ui.adapter;

public class ClickBindingDelegate extends LayoutDelegate {
  public int itemClickId;
  public int itemLongClickId = -1;
  public int layoutId = -1;

  public ClickBindingDelegate(int br, int layoutId) {
    super(layoutId);
    this.itemClickId = br;
  }

  public ClickBindingDelegate(int br, int itemLongClickId, int layoutId) {
    super(layoutId);
    this.itemClickId = br;
    this.itemLongClickId = itemLongClickId;
    this.layoutId = layoutId;
  }

  @Override
  public void bindItem(ItemViewHolder holder) {
    // An id of -1 means there is no variable to set.
    if (itemClickId != -1)
    holder.getBinding().setVariable(itemClickId, holder.getData());
    if (itemLongClickId != -1)
    holder.getBinding().setVariable(itemLongClickId, holder);
  }
}
