/*
 * Declares the typed binding for the registration layout. It holds the register button and the
 * verify code checker, plus two bindable variables: an account and a register handler. The setters
 * are abstract, so a subclass decides how changes trigger a rebind. The static inflate and bind
 * helpers go through DataBindingUtil with the account_fragment_register layout and cast the result
 * to this type.
 */
package com.galtenor.user.account.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.galtenor.user.account.R;
import com.galtenor.user.account.controls.VerifyCodeChecker;
import com.galtenor.user.account.data.BindingAccount;
import com.galtenor.user.account.ui.register.FragmentRegister;

/**
 * A subclass passes in the two views from its mapped bindings array, along with its count of
 * observed fields.
 */
public abstract class AccountFragmentRegisterBinding extends ViewDataBinding {
  @NonNull
  public final Button btnRegister;

  @NonNull
  public final VerifyCodeChecker vccChecker;

  @Bindable
  protected BindingAccount mBindingAccount;

  @Bindable
  protected FragmentRegister.RegisterHandler mRegisterHandler;

  protected AccountFragmentRegisterBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, Button btnRegister, VerifyCodeChecker vccChecker) {
    // _localFieldCount sizes the base class's table of objects observed for changes.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnRegister = btnRegister;
    this.vccChecker = vccChecker;
  }

  @Nullable
  public BindingAccount getBindingAccount() {
    return mBindingAccount;
  }

  public abstract void setBindingAccount(@Nullable BindingAccount bindingAccount);

  @Nullable
  public FragmentRegister.RegisterHandler getRegisterHandler() {
    return mRegisterHandler;
  }

  public abstract void setRegisterHandler(@Nullable FragmentRegister.RegisterHandler registerHandler);

  @NonNull
  public static AccountFragmentRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the four-argument overload, using the default component registered with
    // DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static AccountFragmentRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable DataBindingComponent bindingComponent) {
    // The cast depends on account_fragment_register producing a binding of this type.
    return (AccountFragmentRegisterBinding) DataBindingUtil.inflate(inflater, R.layout.account_fragment_register, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static AccountFragmentRegisterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static AccountFragmentRegisterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent bindingComponent) {
    // The view is inflated with a null parent and attachToRoot false, so it is not attached
    // anywhere.
    return (AccountFragmentRegisterBinding) DataBindingUtil.inflate(inflater, R.layout.account_fragment_register, null, false, bindingComponent);
  }

  public static AccountFragmentRegisterBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static AccountFragmentRegisterBinding bind(@NonNull View view,
      @Nullable DataBindingComponent bindingComponent) {
    // Binds a view already inflated from the register layout instead of inflating a new one.
    return (AccountFragmentRegisterBinding)bind(bindingComponent, view, R.layout.account_fragment_register);
  }
}
