/*
 * Holds the views and bindable variables of the new-password layout: one set button and two
 * password inputs. It also supplies static factories to inflate that layout or wrap a view already
 * inflated from it. The handler and account setters are abstract and left to the subclass, which
 * records the change and schedules a rebind; the getters return the protected fields as they are.
 * The view fields are assigned once in the constructor.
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
import com.galtenor.user.account.controls.PasswordInput;
import com.galtenor.user.account.data.BindingAccount;
import com.galtenor.user.account.ui.password.FragmentResetPwdNewPwd;

public abstract class AccountFragmentResetPwdNewPwdBinding extends ViewDataBinding {
    @NonNull
    public final Button btnSet;
    @NonNull
    public final PasswordInput piPwdOne;
    @NonNull
    public final PasswordInput piPwdTwo;

    @Bindable
    protected FragmentResetPwdNewPwd.SetNewPwdHandler mHandler;

    @Bindable
    protected BindingAccount mBindingAccount;

    /**
     * The subclass passes 1 for _localFieldCount, giving one observable slot, which the account
     * uses.
     */
    protected AccountFragmentResetPwdNewPwdBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount
        , Button btnSet, PasswordInput piPwdOne, PasswordInput piPwdTwo) {
        super(_bindingComponent, _root, _localFieldCount);
        this.btnSet = btnSet;
        this.piPwdOne = piPwdOne;
        this.piPwdTwo = piPwdTwo;
    }
    public abstract void setHandler(@Nullable FragmentResetPwdNewPwd.SetNewPwdHandler handler);
    @Nullable
    public FragmentResetPwdNewPwd.SetNewPwdHandler getHandler() {
        return mHandler;
    }
    public abstract void setBindingAccount(@Nullable BindingAccount bindingAccount);
    @Nullable
    public BindingAccount getBindingAccount() {
        return mBindingAccount;
    }
    @NonNull
    public static AccountFragmentResetPwdNewPwdBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Falls back to the default DataBindingComponent, so binding adapters come from the
        // DataBindingUtil default.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static AccountFragmentResetPwdNewPwdBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent component) {
        // The cast depends on this layout resource mapping to this binding class; attachToRoot
        // true adds the new view to root.
        return (AccountFragmentResetPwdNewPwdBinding)DataBindingUtil.inflate(inflater, R.layout.account_fragment_reset_pwd_new_pwd, root, attachToRoot, component);
    }
    @NonNull
    public static AccountFragmentResetPwdNewPwdBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static AccountFragmentResetPwdNewPwdBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent component) {
        // Inflates with no parent and without attaching, so the caller must add the returned root
        // view itself.
        return (AccountFragmentResetPwdNewPwdBinding)DataBindingUtil.inflate(inflater, R.layout.account_fragment_reset_pwd_new_pwd, null, false, component);
    }
    public static AccountFragmentResetPwdNewPwdBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    public static AccountFragmentResetPwdNewPwdBinding bind(@NonNull View view, @Nullable DataBindingComponent component) {
        // Binds to a view already inflated from this layout rather than creating a new one.
        return (AccountFragmentResetPwdNewPwdBinding)bind(component, view, R.layout.account_fragment_reset_pwd_new_pwd);
    }
}
