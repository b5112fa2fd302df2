/*
 * Holds typed references to the views of account_fragment_input_account_bak, together with two
 * bindable variables. One is a BindingAccount holding the entered account, and the other is a
 * FragmentInputAccount.BindingListener that receives user actions. The static inflate and bind
 * overloads call DataBindingUtil with that layout id, using the default binding component when
 * none is given. The subclass implements both setters; the getters only return the stored fields.
 */
package com.galtenor.user.account.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.galtenor.user.account.R;
import com.galtenor.user.account.data.BindingAccount;
import com.galtenor.user.account.ui.entrance.FragmentInputAccount;

public abstract class AccountFragmentInputAccountBakBinding extends ViewDataBinding {
  @NonNull
  public final Button btnNext;

  @NonNull
  public final EditText edtAccount;

  @NonNull
  public final ImageView ivClear;

  @NonNull
  public final FrameLayout llInput;

  /**
   * The subclass binds this both ways with edtAccount: the account text fills the field, and edits
   * are written back via setAccount.
   */
  @Bindable
  protected BindingAccount mBindingAccount;

  /**
   * Receives text changes and clicks; while it is null those events are dropped.
   */
  @Bindable
  protected FragmentInputAccount.BindingListener mBindingListener;

  /**
   * llInput has no binding expression and is passed in only for direct access.
   */
  protected AccountFragmentInputAccountBakBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, Button btnNext, EditText edtAccount, ImageView ivClear,
      FrameLayout llInput) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnNext = btnNext;
    this.edtAccount = edtAccount;
    this.ivClear = ivClear;
    this.llInput = llInput;
  }

  /**
   * Implementations register the account for change observation, so its property changes refresh
   * the field and button.
   */
  public abstract void setBindingAccount(@Nullable BindingAccount bindingAccount);

  @Nullable
  public BindingAccount getBindingAccount() {
    return mBindingAccount;
  }

  /**
   * Implementations only store the listener; callbacks read it at event time.
   */
  public abstract void setBindingListener(@Nullable FragmentInputAccount.BindingListener bindingListener);

  @Nullable
  public FragmentInputAccount.BindingListener getBindingListener() {
    return mBindingListener;
  }

  @NonNull
  public static AccountFragmentInputAccountBakBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static AccountFragmentInputAccountBakBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent bindingComponent) {
    // A null root with attachToRoot false yields a detached view whose layout params are not taken
    // from a parent.
    return (AccountFragmentInputAccountBakBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.account_fragment_input_account_bak, null, false, bindingComponent);
  }

  @NonNull
  public static AccountFragmentInputAccountBakBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static AccountFragmentInputAccountBakBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
    // The cast depends on DataBindingUtil resolving this layout id to this binding type.
    return (AccountFragmentInputAccountBakBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.account_fragment_input_account_bak, root, attachToRoot, bindingComponent);
  }

  public static AccountFragmentInputAccountBakBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static AccountFragmentInputAccountBakBinding bind(@NonNull View view,
      @Nullable DataBindingComponent bindingComponent) {
    // The view passed in must have been inflated from account_fragment_input_account_bak or the
    // cast fails.
    return (AccountFragmentInputAccountBakBinding)bind(bindingComponent, view, R.layout.account_fragment_input_account_bak);
  }
}
