/*
 * Holds the views and the two bindable variables of the reset-password layout, and offers static
 * factories that either inflate that layout or wrap a view already inflated from it. A caller gets
 * a binding from inflate or bind, then sets a handler and an account. The setters are abstract
 * here; the subclass marks each change dirty and schedules a rebind, while the getters just return
 * the protected fields. The three view fields are filled once in the constructor and stay fixed.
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
import com.galtenor.user.account.ui.entrance.FragmentResetPassword;

public abstract class AccountFragmentResetPasswordBinding extends ViewDataBinding {
    @NonNull
    public final Button btnConfirm;
    @NonNull
    public final PasswordInput piPwd;
    @NonNull
    public final TextView tvForgetPwd;

    @Bindable
    protected FragmentResetPassword.ResetPasswordHandler mHandler;

    @Bindable
    protected BindingAccount mBindingAccount;

    /**
     * _localFieldCount is the number of observable variables the superclass tracks; the subclass
     * passes 1, for the account.
     */
    protected AccountFragmentResetPasswordBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , Button btnConfirm, PasswordInput piPwd, TextView tvForgetPwd) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnConfirm = btnConfirm;
        this.piPwd = piPwd;
        this.tvForgetPwd = tvForgetPwd;
    }
    public abstract void setHandler(@Nullable FragmentResetPassword.ResetPasswordHandler handler);
    @Nullable
    public FragmentResetPassword.ResetPasswordHandler getHandler() {
        return mHandler;
    }
    public abstract void setBindingAccount(@Nullable BindingAccount bindingAccount);
    @Nullable
    public BindingAccount getBindingAccount() {
        return mBindingAccount;
    }
    @NonNull
    public static AccountFragmentResetPasswordBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default DataBindingComponent, so any binding adapters come from whatever
        // DataBindingUtil has set as the default.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static AccountFragmentResetPasswordBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent component) {
        // The cast holds only because this layout resource maps to this binding class; with
        // attachToRoot true, the inflated view is added to root.
        return (AccountFragmentResetPasswordBinding)DataBindingUtil.inflate(inflater, R.layout.account_fragment_reset_password, root, attachToRoot, component);
    }
    @NonNull
    public static AccountFragmentResetPasswordBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static AccountFragmentResetPasswordBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent component) {
        // Passes a null parent and false, so no parent layout params are applied and the view
        // stays detached until the caller adds it.
        return (AccountFragmentResetPasswordBinding)DataBindingUtil.inflate(inflater, R.layout.account_fragment_reset_password, null, false, component);
    }
    public static AccountFragmentResetPasswordBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static AccountFragmentResetPasswordBinding bind(@NonNull View view, @Nullable DataBindingComponent component) {
        // Wraps a view that was already inflated from this layout, instead of inflating a new one.
        return (AccountFragmentResetPasswordBinding)bind(component, view, R.layout.account_fragment_reset_password);
    }
}
