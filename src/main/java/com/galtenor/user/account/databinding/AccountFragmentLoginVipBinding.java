/*
 * Declares the typed binding for the account_fragment_login_vip layout: the login button, the
 * VerifyCodeChecker and two bindable variables, a VipLoginHandler and a BindingAccount. The static
 * inflate and bind overloads all go through DataBindingUtil with this layout id. When no
 * DataBindingComponent is given they use the default one, and they cast the result to this type.
 * The setters are abstract, so a subclass that knows the layout's dirty bits implements them.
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
import com.galtenor.user.account.ui.login.FragmentVipLogin;

public abstract class AccountFragmentLoginVipBinding extends ViewDataBinding {
  @NonNull
  public final Button btnLogin;

  @NonNull
  public final VerifyCodeChecker vccChecker;

  @Bindable
  protected FragmentVipLogin.VipLoginHandler mLoginHandler;

  @Bindable
  protected BindingAccount mBindingAccount;

  /**
   * The subclass passes the number of observed local fields along with the views it has already
   * looked up.
   */
  protected AccountFragmentLoginVipBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      Button btnLogin, VerifyCodeChecker vccChecker) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnLogin = btnLogin;
    this.vccChecker = vccChecker;
  }

  public abstract void setLoginHandler(@Nullable FragmentVipLogin.VipLoginHandler loginHandler);

  @Nullable
  public FragmentVipLogin.VipLoginHandler getLoginHandler() {
    return mLoginHandler;
  }

  public abstract void setBindingAccount(@Nullable BindingAccount bindingAccount);

  @Nullable
  public BindingAccount getBindingAccount() {
    return mBindingAccount;
  }

  @NonNull
  public static AccountFragmentLoginVipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Overloads without a component fall back to DataBindingUtil.getDefaultComponent().
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static AccountFragmentLoginVipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
    // When attachToRoot is true, the inflated view is added to root; otherwise root is used only
    // to produce layout params.
    return (AccountFragmentLoginVipBinding) DataBindingUtil.inflate(inflater, R.layout.account_fragment_login_vip, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static AccountFragmentLoginVipBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static AccountFragmentLoginVipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent bindingComponent) {
    // Inflates with no parent and does not attach, so the root view gets no layout params from a
    // container.
    return (AccountFragmentLoginVipBinding) DataBindingUtil.inflate(inflater, R.layout.account_fragment_login_vip, null, false, bindingComponent);
  }

  public static AccountFragmentLoginVipBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static AccountFragmentLoginVipBinding bind(@NonNull View view,
      @Nullable DataBindingComponent bindingComponent) {
    // The cast assumes the view was inflated from account_fragment_login_vip.
    return (AccountFragmentLoginVipBinding) bind(bindingComponent, view, R.layout.account_fragment_login_vip);
  }
}
