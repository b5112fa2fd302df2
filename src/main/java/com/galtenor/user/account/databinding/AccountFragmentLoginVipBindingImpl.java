/*
 * Concrete binding for the VIP login layout, which embeds account_layout_login_account as a child
 * binding. It observes the BindingAccount as local field 0 and records changes in mDirtyFlags.
 * executeBindings hands the account to the child, passes its account string to the
 * VerifyCodeChecker as the phone number and then runs the child's bindings. Invalidation, pending
 * state and the lifecycle owner are all forwarded to the child, so the two act as one. Login
 * button clicks reach the VipLoginHandler through a single callback.
 */
package com.galtenor.user.account.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galtenor.user.account.BR;

public class AccountFragmentLoginVipBindingImpl extends AccountFragmentLoginVipBinding implements com.galtenor.user.account.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Four binding slots. The include is declared under slot 0, the root, and its child
        // binding is stored in slot 3.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(4);
        sIncludes.setIncludes(0, 
            new String[] {"account_layout_login_account"},
            new int[] {3},
            new int[] {com.galtenor.user.account.R.layout.account_layout_login_account});
        // Every view used here is reached through the bindings array, so no id map is needed.
        sViewsWithIds = null;
    }
    @Nullable
    private final com.galtenor.user.account.databinding.AccountLayoutLoginAccountBinding mboundView0;
    @NonNull
    private final android.widget.LinearLayout mboundView01;
    @Nullable
    private final android.view.View.OnClickListener mCallback1;

    public AccountFragmentLoginVipBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills slots 0 to 3: the root, vccChecker, btnLogin and the included binding.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private AccountFragmentLoginVipBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observed local field: the BindingAccount, as field 0.
        super(bindingComponent, root, 1
            , (android.widget.Button) bindings[2]
            , (com.galtenor.user.account.controls.VerifyCodeChecker) bindings[1]
            );
        this.btnLogin.setTag(null);
        this.mboundView0 = (com.galtenor.user.account.databinding.AccountLayoutLoginAccountBinding) bindings[3];
        // Registers the child as contained, so that its rebind requests go through this binding.
        setContainedBinding(this.mboundView0);
        this.mboundView01 = (android.widget.LinearLayout) bindings[0];
        this.mboundView01.setTag(null);
        this.vccChecker.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new com.galtenor.user.account.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only the all bit 0x8 is left, and it appears in every mask in executeBindings.
                // The child is invalidated too, so it also rewrites all of its views.
                mDirtyFlags = 0x8L;
        }
        mboundView0.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // A pass is still pending while the child has unapplied changes, even if this binding's
        // own flags are clear.
        if (mboundView0.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.loginHandler == variableId) {
            setLoginHandler((com.galtenor.user.account.ui.login.FragmentVipLogin.VipLoginHandler) variable);
        }
        else if (BR.bindingAccount == variableId) {
            setBindingAccount((com.galtenor.user.account.data.BindingAccount) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setLoginHandler(@Nullable com.galtenor.user.account.ui.login.FragmentVipLogin.VipLoginHandler LoginHandler) {
        this.mLoginHandler = LoginHandler;
        synchronized(this) {
            // Bit 0x2 appears in none of the masks (0xd, 0x8, 0x9), so no view changes. The click
            // callback reads mLoginHandler when the click happens.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.loginHandler);
        super.requestRebind();
    }
    public void setBindingAccount(@Nullable com.galtenor.user.account.data.BindingAccount BindingAccount) {
        // Observes the new account as field 0 in place of any earlier one.
        updateRegistration(0, BindingAccount);
        this.mBindingAccount = BindingAccount;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.bindingAccount);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The child gets the same lifecycle owner, so it can observe LiveData on its own.
        mboundView0.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeBindingAccount((com.galtenor.user.account.data.BindingAccount) object, fieldId);
        }
        return false;
    }
    private boolean onChangeBindingAccount(com.galtenor.user.account.data.BindingAccount BindingAccount, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.account) {
            synchronized(this) {
                    // Bit 0x4 is in mask 0xd only: the phone number is reread, but the child is
                    // not handed the account again.
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.galtenor.user.account.ui.login.FragmentVipLogin.VipLoginHandler loginHandler = mLoginHandler;
        java.lang.String bindingAccountAccount = null;
        com.galtenor.user.account.data.BindingAccount bindingAccount = mBindingAccount;

        // 0xd is 0x1 (account replaced), 0x4 (account property) and 0x8 (all).
        if ((dirtyFlags & 0xdL) != 0) {



                if (bindingAccount != null) {
                    // read bindingAccount.account
                    bindingAccountAccount = bindingAccount.getAccount();
                }
        }

        if ((dirtyFlags & 0x8L) != 0) {

            this.btnLogin.setOnClickListener(mCallback1);
        }
        // Mask 0x9: the child gets the account only when the object is replaced or everything is
        // invalidated.
        if ((dirtyFlags & 0x9L) != 0) {

            this.mboundView0.setBindingAccount(bindingAccount);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            // Receives null when no BindingAccount is bound.
            this.vccChecker.setPhoneNum(bindingAccountAccount);
        }
        // Runs the child's pending bindings after the account has been passed to it, so the new
        // account shows in the same pass.
        executeBindingsOn(mboundView0);
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // loginHandler
        com.galtenor.user.account.ui.login.FragmentVipLogin.VipLoginHandler loginHandler = mLoginHandler;
        // loginHandler != null
        boolean loginHandlerJavaLangObjectNull = false;



        // loginHandler != null
        loginHandlerJavaLangObjectNull = (loginHandler) != (null);
        // Only mCallback1 uses this, so the source id and the view are ignored. With no handler,
        // the click does nothing.
        if (loginHandlerJavaLangObjectNull) {


            loginHandler.clickLogin();
        }
    }
        // dirty flag
        private  long mDirtyFlags = 0xffffffffffffffffL;
        /* flag mapping
            flag 0 (0x1L): bindingAccount
            flag 1 (0x2L): loginHandler
            flag 2 (0x4L): bindingAccount.account
            flag 3 (0x8L): all (invalidateAll)
        flag mapping end*/
}
