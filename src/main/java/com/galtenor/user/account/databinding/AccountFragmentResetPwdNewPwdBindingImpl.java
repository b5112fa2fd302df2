/*
 * Binds the new-password layout: it maps the views, passes the account to an included account
 * layout, and wires the set button to the handler. Each setter ORs a bit into mDirtyFlags and
 * requests a rebind. executeBindings takes and clears the bits under the lock and updates only
 * what those bits select. The account is observed, so a whole-object change notice marks it dirty
 * again. The one click listener calls back into _internalCallbackOnClick, which reads the handler
 * at click time.
 */
package com.galtenor.user.account.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.galtenor.user.account.BR;

public class AccountFragmentResetPwdNewPwdBindingImpl extends AccountFragmentResetPwdNewPwdBinding implements com.galtenor.user.account.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(5);
        // The included account layout fills slot 2 and sits inside the root view in slot 0.
        sIncludes.setIncludes(0, 
            new String[] {"account_layout_login_account"},
            new int[] {2},
            new int[] {com.galtenor.user.account.R.layout.account_layout_login_account});
        // The two password inputs are found by id and go into slots 3 and 4.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.galtenor.user.account.R.id.pi_pwd_one, 3);
        sViewsWithIds.put(com.galtenor.user.account.R.id.pi_pwd_two, 4);
    }
    // views
    @Nullable
    private final com.galtenor.user.account.databinding.AccountLayoutLoginAccountBinding mboundView0;
    @NonNull
    private final android.widget.LinearLayout mboundView01;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback22;

    public AccountFragmentResetPwdNewPwdBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The five slots are: 0 the root LinearLayout, 1 the set button, 2 the included binding, 3
        // and 4 the first and second password inputs.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private AccountFragmentResetPwdNewPwdBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 reserves the single observer slot that the account occupies as slot 0.
        super(bindingComponent, root, 1
            , (android.widget.Button) bindings[1]
            , (com.galtenor.user.account.controls.PasswordInput) bindings[3]
            , (com.galtenor.user.account.controls.PasswordInput) bindings[4]
            );
        // Clears the tag that mapping used to locate the button.
        this.btnSet.setTag(null);
        this.mboundView0 = (com.galtenor.user.account.databinding.AccountLayoutLoginAccountBinding) bindings[2];
        // Registers the included binding as a child, so it is rebound and gets lifecycle changes
        // along with this one.
        setContainedBinding(this.mboundView0);
        this.mboundView01 = (android.widget.LinearLayout) bindings[0];
        this.mboundView01.setTag(null);
        setRootTag(root);
        // listeners
        mCallback22 = new com.galtenor.user.account.generated.callback.OnClickListener(this, 1);
        // Forces a first pass that attaches the click listener and pushes the account.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning 0x4 drops any other pending bits. Since 0x5 covers bit 2, the next
                // pass attaches the listener and pushes the account.
                mDirtyFlags = 0x4L;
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
        // Work pending in the included layout makes this binding report pending too.
        if (mboundView0.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Unknown ids return false so the caller knows the variable was not set.
        if (BR.handler == variableId) {
            setHandler((com.galtenor.user.account.ui.password.FragmentResetPwdNewPwd.SetNewPwdHandler) variable);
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
    public void setHandler(@Nullable com.galtenor.user.account.ui.password.FragmentResetPwdNewPwd.SetNewPwdHandler Handler) {
        // Bit 0x2 does not gate any view update; the click callback reads mHandler directly, so
        // swapping the handler needs no rebind of views.
        this.mHandler = Handler;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.handler);
        super.requestRebind();
    }
    @Override
    public void setBindingAccount(@Nullable com.galtenor.user.account.data.BindingAccount BindingAccount) {
        // Re-points observer slot 0 at the new account; change events from the previous account
        // stop arriving.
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
        // Only slot 0 is in use, and any other id is ignored with false.
        switch (localFieldId) {
            case 0 :
                return onChangeBindingAccount((com.galtenor.user.account.data.BindingAccount) object, fieldId);
        }
        return false;
    }
    private boolean onChangeBindingAccount(com.galtenor.user.account.data.BindingAccount BindingAccount, int fieldId) {
        // Only whole-object notices mark the account dirty; single-property changes return false
        // and trigger no rebind.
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
        // The flags are taken and cleared in one locked step, so changes made during the pass are
        // kept for the next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.galtenor.user.account.ui.password.FragmentResetPwdNewPwd.SetNewPwdHandler handler = mHandler;
        com.galtenor.user.account.data.BindingAccount bindingAccount = mBindingAccount;

        // Bit 2 comes only from invalidateAll, so the listener is set on the first pass and after
        // each full invalidation.
        if ((dirtyFlags & 0x4L) != 0) {

            this.btnSet.setOnClickListener(mCallback22);
        }
        // With flags 0x1 or 0x4 the account is pushed; with flags 0x2 alone it is not.
        if ((dirtyFlags & 0x5L) != 0) {

            this.mboundView0.setBindingAccount(bindingAccount);
        }
        // Always lets the included binding run its own pending work.
        executeBindingsOn(mboundView0);
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // sourceId is not checked because only one listener, with id 1, exists; a null handler
        // leaves the click without effect.
        boolean handlerJavaLangObjectNull = false;
        com.galtenor.user.account.ui.password.FragmentResetPwdNewPwd.SetNewPwdHandler handler = mHandler;
        // handler != null
        handlerJavaLangObjectNull = (handler) != (null);
        if (handlerJavaLangObjectNull) {

            handler.clickReset();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): bindingAccount
        flag 1 (0x2L): handler
        flag 2 (0x4L): null
    flag mapping end*/
}
