/*
 * Declares the typed binding for the password login layout. It holds the login button, the
 * password input, the forget-password text and the login-with-code text, plus two bindable
 * variables: a listener and an account. The setters are abstract, so a subclass decides how a
 * change is recorded and rebound. The static inflate and bind helpers go through DataBindingUtil
 * with the account_fragment_login_with_pwd layout and cast the result to this type.
 */
package com.galtenor.user.account.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.galtenor.user.account.R;
import com.galtenor.user.account.controls.PasswordInput;
import com.galtenor.user.account.data.BindingAccount;
import com.galtenor.user.account.ui.login.FragmentLoginWithPwd;

/**
 * A subclass supplies the view references, taken from its mapped bindings array, along with its
 * count of observed fields.
 */
public abstract class AccountFragmentLoginWithPwdBinding extends ViewDataBinding {
  @NonNull
  public final Button btnLogin;

  @NonNull
  public final PasswordInput piPwd;

  @NonNull
  public final TextView tvForgetPwd;

  @NonNull
  public final TextView tvLoginCode;

  @Bindable
  protected FragmentLoginWithPwd.BindingListener mBindingListener;

  @Bindable
  protected BindingAccount mBindingAccount;

  protected AccountFragmentLoginWithPwdBinding(DataBindingComponent _bindingComponent, View _root,
      int _localFieldCount, Button btnLogin, PasswordInput piPwd, TextView tvForgetPwd,
      TextView tvLoginCode) {
    // _localFieldCount sizes the base class's table of objects this binding observes for changes.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnLogin = btnLogin;
    this.piPwd = piPwd;
    this.tvForgetPwd = tvForgetPwd;
    this.tvLoginCode = tvLoginCode;
  }

  @Nullable
  public FragmentLoginWithPwd.BindingListener getBindingListener() {
    return mBindingListener;
  }

  public abstract void setBindingListener(@Nullable FragmentLoginWithPwd.BindingListener bindingListener);

  @Nullable
  public BindingAccount getBindingAccount() {
    return mBindingAccount;
  }

  public abstract void setBindingAccount(@Nullable BindingAccount bindingAccount);

  @NonNull
  public static AccountFragmentLoginWithPwdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the four-argument overload, using the default component registered with
    // DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static AccountFragmentLoginWithPwdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable DataBindingComponent bindingComponent) {
    // DataBindingUtil.inflate returns a ViewDataBinding, and the cast depends on this layout
    // producing a binding of this type.
    return (AccountFragmentLoginWithPwdBinding) DataBindingUtil.inflate(inflater, R.layout.account_fragment_login_with_pwd, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static AccountFragmentLoginWithPwdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static AccountFragmentLoginWithPwdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent bindingComponent) {
    // The view is inflated with a null parent and attachToRoot false, so it is not added to any
    // view group.
    return (AccountFragmentLoginWithPwdBinding) DataBindingUtil.inflate(inflater, R.layout.account_fragment_login_with_pwd, null, false, bindingComponent);
  }

  public static AccountFragmentLoginWithPwdBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static AccountFragmentLoginWithPwdBinding bind(@NonNull View view,
      @Nullable DataBindingComponent bindingComponent) {
    // Binds a view already inflated from this layout instead of inflating a new one, and casts the
    // result the same way.
    return (AccountFragmentLoginWithPwdBinding)bind(bindingComponent, view, R.layout.account_fragment_login_with_pwd);
  }
}
