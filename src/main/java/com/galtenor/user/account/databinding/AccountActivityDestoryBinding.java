/*
 * Holds typed references to the views of the account_activity_destory layout and a bindable
 * DestroyHandler, and offers static inflate and bind entry points that return an instance of this
 * binding. Every inflate overload ends in DataBindingUtil.inflate with that layout id, and every
 * bind overload ends in ViewDataBinding.bind. When no DataBindingComponent is passed, the default
 * one is used. The concrete subclass implements setHandler; getHandler only reads the stored
 * field.
 */
package com.galtenor.user.account.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.galtenor.user.account.R;
import com.galtenor.user.account.controls.VerifyCodeChecker;
import com.galtenor.user.account.ui.destroy.ActivityAccountDestroy;

/**
 * Abstract so callers can work with the view fields and handler accessors, while a subclass pushes
 * handler data into the views.
 */
public abstract class AccountActivityDestoryBinding extends ViewDataBinding {
  @NonNull
  public final Button btnDestorry;

  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final VerifyCodeChecker codeChecker;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final FrameLayout topFrame;

  @NonNull
  public final TextView tvNotice;

  @NonNull
  public final TextView tvPhoneNumber;

  @NonNull
  public final TextView tvTitle;

  /**
   * Read by the subclass when rebinding and when a click arrives; null until setHandler is called.
   */
  @Bindable
  protected ActivityAccountDestroy.DestroyHandler mHandler;

  /**
   * Receives views already located in the inflated hierarchy; _localFieldCount tells the base
   * class how many observable fields the subclass will register for change tracking.
   */
  protected AccountActivityDestoryBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount,
      Button btnDestorry, CheckBox checkBox, VerifyCodeChecker codeChecker, ImageView ivBack,
      FrameLayout topFrame, TextView tvNotice, TextView tvPhoneNumber, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnDestorry = btnDestorry;
    this.checkBox = checkBox;
    this.codeChecker = codeChecker;
    this.ivBack = ivBack;
    this.topFrame = topFrame;
    this.tvNotice = tvNotice;
    this.tvPhoneNumber = tvPhoneNumber;
    this.tvTitle = tvTitle;
  }

  /**
   * Implementations store the handler and request a rebind, so the phone number text follows the
   * new handler.
   */
  public abstract void setHandler(@Nullable ActivityAccountDestroy.DestroyHandler handler);

  @Nullable
  public ActivityAccountDestroy.DestroyHandler getHandler() {
    return mHandler;
  }

  @NonNull
  public static AccountActivityDestoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the two-argument form with the default component; the result is not attached to any
    // parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static AccountActivityDestoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent bindingComponent) {
    // The cast holds because DataBindingUtil maps this layout id to this binding's implementation;
    // a null root with attachToRoot false means no parent supplies layout params.
    return (AccountActivityDestoryBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.account_activity_destory, null, false, bindingComponent);
  }

  @NonNull
  public static AccountActivityDestoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static AccountActivityDestoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
    // The root and attachToRoot flag go straight through to the layout inflation, so attachToRoot
    // true adds the new view to root.
    return (AccountActivityDestoryBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.account_activity_destory, root, attachToRoot, bindingComponent);
  }

  public static AccountActivityDestoryBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static AccountActivityDestoryBinding bind(@NonNull View view,
      @Nullable DataBindingComponent bindingComponent) {
    // Wraps a view that already exists instead of inflating one; the view must come from
    // account_activity_destory or the cast fails.
    return (AccountActivityDestoryBinding)bind(bindingComponent, view, R.layout.account_activity_destory);
  }
}
