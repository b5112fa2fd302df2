/*
 * Holds the views and bindable variables of the verify-code layout: a next button and a code
 * checker control. It provides static factories that inflate the layout or bind a view already
 * inflated from it. Setting the handler or account is left abstract to a subclass, which is
 * expected to mark the change and rebind; the getters only return the protected fields. Both view
 * fields are set once in the constructor and never change.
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
import com.galtenor.user.account.ui.password.FragmentResetPwdVerifyCode;

public abstract class AccountFragmentResetPwdVerifyCodeBinding extends ViewDataBinding {
    @NonNull
    public final Button btnNext;
    @NonNull
    public final VerifyCodeChecker vccChecker;

    @Bindable
    protected FragmentResetPwdVerifyCode.ResetPwdHandler mHandler;

    @Bindable
    protected BindingAccount mBindingAccount;

    /**
     * _localFieldCount tells the superclass how many observable variables to track for change
     * events.
     */
    protected AccountFragmentResetPwdVerifyCodeBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , Button btnNext, VerifyCodeChecker vccChecker) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnNext = btnNext;
        this.vccChecker = vccChecker;
    }
    public abstract void setHandler(@Nullable FragmentResetPwdVerifyCode.ResetPwdHandler handler);
    @Nullable
    public FragmentResetPwdVerifyCode.ResetPwdHandler getHandler() {
        return mHandler;
    }
    public abstract void setBindingAccount(@Nullable BindingAccount bindingAccount);
    @Nullable
    public BindingAccount getBindingAccount() {
        return mBindingAccount;
    }
    @NonNull
    public static AccountFragmentResetPwdVerifyCodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default DataBindingComponent, so binding adapters come from DataBindingUtil's
        // default setting.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static AccountFragmentResetPwdVerifyCodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent component) {
        // The cast relies on this layout resource mapping to this binding class; attachToRoot true
        // places the view inside root.
        return (AccountFragmentResetPwdVerifyCodeBinding)DataBindingUtil.inflate(inflater, R.layout.account_fragment_reset_pwd_verify_code, root, attachToRoot, component);
    }
    @NonNull
    public static AccountFragmentResetPwdVerifyCodeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static AccountFragmentResetPwdVerifyCodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent component) {
        // Inflates without a parent and leaves the view detached; no parent layout params are
        // applied.
        return (AccountFragmentResetPwdVerifyCodeBinding)DataBindingUtil.inflate(inflater, R.layout.account_fragment_reset_pwd_verify_code, null, false, component);
    }
    public static AccountFragmentResetPwdVerifyCodeBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static AccountFragmentResetPwdVerifyCodeBinding bind(@NonNull View view, @Nullable DataBindingComponent component) {
        // Wraps a view already inflated from this layout instead of inflating again.
        return (AccountFragmentResetPwdVerifyCodeBinding)bind(component, view, R.layout.account_fragment_reset_pwd_verify_code);
    }
}
