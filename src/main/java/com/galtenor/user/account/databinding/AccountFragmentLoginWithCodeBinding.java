/*
 * Declares the typed binding for the account_fragment_login_with_code layout: a login button, a
 * VerifyCodeChecker, a bindable FragmentLoginWithCode.LoginHandler and a bindable BindingAccount.
 * The inflate and bind overloads go through DataBindingUtil with this layout id, use the default
 * DataBindingComponent when none is given and cast the result to this type. The two setters are
 * abstract, and the getters return the protected fields that a subclass fills in.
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
import com.galtenor.user.account.ui.login.FragmentLoginWithCode;

public abstract class AccountFragmentLoginWithCodeBinding extends ViewDataBinding {
  @NonNull
  public final Button btnLogin;

  @NonNull
  public final VerifyCodeChecker vccChecker;

  @Bindable
  protected FragmentLoginWithCode.LoginHandler mLoginHandler;

  @Bindable
  protected BindingAccount mBindingAccount;

  /**
   * The subclass passes the number of observed local fields and the views it has already looked
   * up.
   */
  protected AccountFragmentLoginWithCodeBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, Button btnLogin, VerifyCodeChecker vccChecker) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnLogin = btnLogin;
    this.vccChecker = vccChecker;
  }

  public abstract void setLoginHandler(@Nullable FragmentLoginWithCode.LoginHandler loginHandler);

  @Nullable
  public FragmentLoginWithCode.LoginHandler getLoginHandler() {
    return mLoginHandler;
  }

  public abstract void setBindingAccount(@Nullable BindingAccount bindingAccount);

  @Nullable
  public BindingAccount getBindingAccount() {
    return mBindingAccount;
  }

  @NonNull
  public static AccountFragmentLoginWithCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses DataBindingUtil.getDefaultComponent() because no component is given.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static AccountFragmentLoginWithCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
    // When attachToRoot is true, the inflated view is added to root; otherwise root only supplies
    // layout params.
    return (AccountFragmentLoginWithCodeBinding) DataBindingUtil.inflate(inflater, R.layout.account_fragment_login_with_code, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static AccountFragmentLoginWithCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static AccountFragmentLoginWithCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent bindingComponent) {
    // Inflates with no parent and does not attach it to anything.
    return (AccountFragmentLoginWithCodeBinding) DataBindingUtil.inflate(inflater, R.layout.account_fragment_login_with_code, null, false, bindingComponent);
  }

  public static AccountFragmentLoginWithCodeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static AccountFragmentLoginWithCodeBinding bind(@NonNull View view,
      @Nullable DataBindingComponent bindingComponent) {
    // The cast assumes the view was inflated from account_fragment_login_with_code.
    return (AccountFragmentLoginWithCodeBinding) bind(bindingComponent, view, R.layout.account_fragment_login_with_code);
  }
}
