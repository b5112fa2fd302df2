/*
 * Binds the login-with-code layout to two variables, a login handler and a BindingAccount, using a
 * bit-flag rebind scheme. Setters and observed account changes set bits in mDirtyFlags and request
 * a rebind. executeBindings later takes and clears those bits, installs the login button's click
 * listener after a full invalidation, and passes the account to the included account layout's
 * binding. Button clicks come back through _internalCallbackOnClick, which calls the handler only
 * when one is set.
 */
package com.galtenor.user.account.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galtenor.user.account.BR;

public class AccountFragmentLoginWithCodeBindingImpl extends AccountFragmentLoginWithCodeBinding implements com.galtenor.user.account.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The table has four slots, the same count passed to mapBindings, and the account layout
        // included under root index 0 is placed in slot 2.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(4);
        sIncludes.setIncludes(0, 
            new String[] {"account_layout_login_account"},
            new int[] {2},
            new int[] {com.galtenor.user.account.R.layout.account_layout_login_account});
        sViewsWithIds = new android.util.SparseIntArray();
        // The verify code checker is found by its id and placed in slot 3, so it can be handed to
        // the superclass constructor.
        sViewsWithIds.put(com.galtenor.user.account.R.id.vcc_checker, 3);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView01;
    /**
     * The included layout's binding keeps its own dirty flags, so invalidation, pending checks,
     * the lifecycle owner and execution are all forwarded to it.
     */
    @Nullable
    private final com.galtenor.user.account.databinding.AccountLayoutLoginAccountBinding mboundView0;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback7;

    public AccountFragmentLoginWithCodeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree once and fills four slots: 0 is the root LinearLayout, 1
        // the login button, 2 the included binding and 3 the code checker.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private AccountFragmentLoginWithCodeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed local fields, and only the account, at local field id 0,
        // is ever registered.
        super(bindingComponent, root, 1
            , (android.widget.Button) bindings[1]
            , (com.galtenor.user.account.controls.VerifyCodeChecker) bindings[3]
            );
        this.btnLogin.setTag(null);
        this.mboundView0 = (com.galtenor.user.account.databinding.AccountLayoutLoginAccountBinding) bindings[2];
        // Marking the child as contained lets this binding run its bindings through
        // executeBindingsOn.
        setContainedBinding(this.mboundView0);
        this.mboundView01 = (android.widget.LinearLayout) bindings[0];
        this.mboundView01.setTag(null);
        setRootTag(root);
        // listeners
        mCallback7 = new com.galtenor.user.account.generated.callback.OnClickListener(this, 1);
        // Without this call the first executeBindings would have no bits to act on, and the
        // listener and account would never be applied.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs, but bit 0x4 is part of both masks tested in
                // executeBindings (0x4 and 0x5), so every view is refreshed.
                mDirtyFlags = 0x4L;
        }
        // The child's flags are separate from this object's, so it must be invalidated on its own.
        mboundView0.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Bindings are pending when this object has any dirty bit set or when the included
            // binding still has work.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (mboundView0.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any other variable id returns false, so a caller can tell the variable does not belong
        // to this layout.
        if (BR.loginHandler == variableId) {
            setLoginHandler((com.galtenor.user.account.ui.login.FragmentLoginWithCode.LoginHandler) variable);
        }
        else if (BR.bindingAccount == variableId) {
            setBindingAccount((com.galtenor.user.account.data.BindingAccount) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setLoginHandler(@Nullable com.galtenor.user.account.ui.login.FragmentLoginWithCode.LoginHandler LoginHandler) {
        this.mLoginHandler = LoginHandler;
        synchronized(this) {
            // Neither executeBindings mask contains 0x2, so a handler change updates no view. The
            // click callback reads mLoginHandler when the click happens.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.loginHandler);
        super.requestRebind();
    }
    @Override
    public void setBindingAccount(@Nullable com.galtenor.user.account.data.BindingAccount BindingAccount) {
        // updateRegistration moves observation at local field 0 from the old account to this one,
        // so its change events reach onFieldChange.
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
        mboundView0.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the only registered field; any other id returns false and triggers no
        // rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeBindingAccount((com.galtenor.user.account.data.BindingAccount) object, fieldId);
        }
        return false;
    }
    private boolean onChangeBindingAccount(com.galtenor.user.account.data.BindingAccount BindingAccount, int fieldId) {
        // Only a whole-object change (BR._all) marks the account dirty. A change to a single
        // property returns false and causes no rebind.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the flags under the lock means a setter that runs during binding
        // sets new bits and causes another pass. Its change is not wiped out.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.galtenor.user.account.ui.login.FragmentLoginWithCode.LoginHandler loginHandler = mLoginHandler;
        com.galtenor.user.account.data.BindingAccount bindingAccount = mBindingAccount;

        // Only invalidateAll sets 0x4, so the listener is installed after construction or a full
        // invalidation, not on every variable change.
        if ((dirtyFlags & 0x4L) != 0) {

            this.btnLogin.setOnClickListener(mCallback7);
        }
        // 0x5 is the account bit 0x1 plus the full bit 0x4. After setBindingAccount the flags are
        // 0x1: 0x1 & 0x5 = 1 pushes the account, while 0x1 & 0x4 = 0 leaves the listener alone.
        if ((dirtyFlags & 0x5L) != 0) {

            this.mboundView0.setBindingAccount(bindingAccount);
        }
        // This runs after the child's variable is set, so the child shows the new account in the
        // same pass.
        executeBindingsOn(mboundView0);
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        com.galtenor.user.account.ui.login.FragmentLoginWithCode.LoginHandler loginHandler = mLoginHandler;
        // loginHandler != null
        boolean loginHandlerJavaLangObjectNull = false;



        // The handler is read once into a local, so the null check and the call use the same
        // reference even if a setter runs in between. A click with no handler does nothing.
        loginHandlerJavaLangObjectNull = (loginHandler) != (null);
        if (loginHandlerJavaLangObjectNull) {

            loginHandler.clickLogin();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): bindingAccount
        flag 1 (0x2L): loginHandler
        flag 2 (0x4L): null
    flag mapping end*/
}
