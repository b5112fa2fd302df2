/*
 * Declares the binding for item_permission_manager: two TextViews plus two bindable variables, a
 * PermissionCell as data and an ItemViewHolder as holder. The setters are abstract and left to a
 * subclass, while the getters here only return the stored field. The inflate and bind overloads
 * resolve through data binding with that layout id and cast to this type.
 */
package com.mibelor.gspace.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.mibelor.gspace.R;
import com.galtenor.kxqp.ui.permission_setting.PermissionCell;
import com.zero.support.common.widget.recycler.ItemViewHolder;

public abstract class ItemPermissionManagerBinding extends ViewDataBinding {
  @NonNull
  public final TextView description;

  @NonNull
  public final TextView request;

  /**
   * Stays null until a subclass's setData assigns it; getData returns it as is.
   */
  @Bindable
  protected PermissionCell mData;

  /**
   * Same pattern for the holder; getHolder returns this field unchanged.
   */
  @Bindable
  protected ItemViewHolder mHolder;

  /**
   * Only the two TextViews are constructor arguments; both variables start unset.
   */
  protected ItemPermissionManagerBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, TextView description, TextView request) {
    super(_bindingComponent, _root, _localFieldCount);
    this.description = description;
    this.request = request;
  }

  public abstract void setData(@Nullable PermissionCell data);

  @Nullable
  public PermissionCell getData() {
    return mData;
  }

  public abstract void setHolder(@Nullable ItemViewHolder holder);

  @Nullable
  public ItemViewHolder getHolder() {
    return mHolder;
  }

  @NonNull
  public static ItemPermissionManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies the default component while keeping the caller's parent and attach choice.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ItemPermissionManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable DataBindingComponent component) {
    return (ItemPermissionManagerBinding) DataBindingUtil.inflate(inflater, R.layout.item_permission_manager, root, attachToRoot, component);
  }

  @NonNull
  public static ItemPermissionManagerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ItemPermissionManagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent component) {
    // Detached inflation with a null parent and false, so the caller attaches the root.
    return (ItemPermissionManagerBinding) DataBindingUtil.inflate(inflater, R.layout.item_permission_manager, null, false, component);
  }

  public static ItemPermissionManagerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static ItemPermissionManagerBinding bind(@NonNull View view,
      @Nullable DataBindingComponent component) {
    // Binds a view already inflated from item_permission_manager.
    return (ItemPermissionManagerBinding)bind(component, view, R.layout.item_permission_manager);
  }
}
