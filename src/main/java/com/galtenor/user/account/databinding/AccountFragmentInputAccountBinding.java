/*
 * Holds typed references to the views of account_fragment_input_account and three bindable
 * variables: a BindingAccount, a FragmentInputAccount.BindingListener and an
 * AccountInputViewModel. The static inflate and bind overloads call DataBindingUtil with that
 * layout id, substituting the default DataBindingComponent when none is passed. Each variable has
 * an abstract setter for the concrete subclass to implement and a getter that only returns the
 * stored field.
 */
package com.galtenor.user.account.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.galtenor.user.account.R;
import com.galtenor.user.account.data.BindingAccount;
import com.galtenor.user.account.model.AccountInputViewModel;
import com.galtenor.user.account.ui.entrance.FragmentInputAccount;

/**
 * Abstract, so code using this screen depends only on the view fields and variable accessors; a
 * subclass decides how the variables reach the views.
 */
public abstract class AccountFragmentInputAccountBinding extends ViewDataBinding {
  @NonNull
  public final CheckBox accountCheckbox;

  @NonNull
  public final TextView accountProtocol;

  @NonNull
  public final Button btnNext;

  @NonNull
  public final EditText edtAccount;

  @NonNull
  public final LinearLayout freePasswordLayout;

  @NonNull
  public final ImageView ivClear;

  @NonNull
  public final ImageView ivFreePassword;

  @NonNull
  public final ImageView ivWxLogin;

  @NonNull
  public final FrameLayout llInput;

  @NonNull
  public final TextView tvWxLogin;

  /**
   * Set through setBindingAccount; null until a value is supplied.
   */
  @Bindable
  protected BindingAccount mBindingAccount;

  /**
   * Set through setBindingListener; null until a value is supplied.
   */
  @Bindable
  protected FragmentInputAccount.BindingListener mBindingListener;

  /**
   * Set through setViewModel; getViewModel returns whatever was last stored here, including null.
   */
  @Bindable
  protected AccountInputViewModel mViewModel;

  /**
   * Receives views already located in the inflated hierarchy, in the same order as the fields;
   * _localFieldCount tells the base class how many observable fields the subclass tracks.
   */
  protected AccountFragmentInputAccountBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, CheckBox accountCheckbox, TextView accountProtocol, Button btnNext,
      EditText edtAccount, LinearLayout freePasswordLayout, ImageView ivClear,
      ImageView ivFreePassword, ImageView ivWxLogin, FrameLayout llInput, TextView tvWxLogin) {
    super(_bindingComponent, _root, _localFieldCount);
    this.accountCheckbox = accountCheckbox;
    this.accountProtocol = accountProtocol;
    this.btnNext = btnNext;
    this.edtAccount = edtAccount;
    this.freePasswordLayout = freePasswordLayout;
    this.ivClear = ivClear;
    this.ivFreePassword = ivFreePassword;
    this.ivWxLogin = ivWxLogin;
    this.llInput = llInput;
    this.tvWxLogin = tvWxLogin;
  }

  /**
   * A subclass decides whether the account is observed and how the views are refreshed.
   */
  public abstract void setBindingAccount(@Nullable BindingAccount bindingAccount);

  @Nullable
  public BindingAccount getBindingAccount() {
    return mBindingAccount;
  }

  /**
   * A subclass stores the listener and decides which view events reach it.
   */
  public abstract void setBindingListener(@Nullable FragmentInputAccount.BindingListener bindingListener);

  @Nullable
  public FragmentInputAccount.BindingListener getBindingListener() {
    return mBindingListener;
  }

  /**
   * A subclass stores the view model and decides which views read from it.
   */
  public abstract void setViewModel(@Nullable AccountInputViewModel viewModel);

  @Nullable
  public AccountInputViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static AccountFragmentInputAccountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static AccountFragmentInputAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent bindingComponent) {
    // A null root with attachToRoot false gives a detached view that takes no layout params from a
    // parent.
    return (AccountFragmentInputAccountBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.account_fragment_input_account, null, false, bindingComponent);
  }

  @NonNull
  public static AccountFragmentInputAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes root and attachToRoot through unchanged, adding the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static AccountFragmentInputAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
    // The cast relies on DataBindingUtil resolving account_fragment_input_account to this binding
    // type.
    return (AccountFragmentInputAccountBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.account_fragment_input_account, root, attachToRoot, bindingComponent);
  }

  public static AccountFragmentInputAccountBinding bind(@NonNull View view) {
    // Wraps an existing view with the default component instead of inflating a new one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static AccountFragmentInputAccountBinding bind(@NonNull View view,
      @Nullable DataBindingComponent bindingComponent) {
    // The view must come from account_fragment_input_account, otherwise the cast fails.
    return (AccountFragmentInputAccountBinding)bind(bindingComponent, view, R.layout.account_fragment_input_account);
  }
}
