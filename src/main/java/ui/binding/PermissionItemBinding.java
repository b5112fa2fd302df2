/*
 * Holds the two text views of one inflated item layout plus a model and a holder; the constructor
 * stores only the views.
 */
package ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.galtenor.kxqp.ui.permission_setting.PermissionCell;

import ui.adapter.ItemViewHolder;

public abstract class PermissionItemBinding extends ViewDataBinding {

  public final TextView titleText;

  public final TextView subtitleText;

  /**
   * mModel and mHolder are not set by the constructor and stay null until other code assigns them.
   */
  public PermissionCell mModel;

  public ItemViewHolder mHolder;

  public PermissionItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView titleText, TextView subtitleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.titleText = titleText;
    this.subtitleText = subtitleText;
  }

}
