/*
 * Binds the reset-password layout: it maps the views, passes the account on to an included account
 * layout, and routes two clicks to the handler. Setting either variable ORs a bit into mDirtyFlags
 * and requests a rebind. executeBindings later takes and clears those bits under the lock, then
 * updates only the views that the bits cover. The account is also observed, so a whole-object
 * change notice marks it dirty again. Clicks go through two OnClickListener objects with ids 1 and
 * 2, which call back into _internalCallbackOnClick; that method reads the current handler at the
 * moment of the click.
 */
package com.galtenor.user.account.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.galtenor.user.account.BR;

public class AccountFragmentResetPasswordBindingImpl extends AccountFragmentResetPasswordBinding implements com.galtenor.user.account.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(5);
        // The included account layout goes into slot 3 of the bindings array and sits inside the
        // view in slot 0.
        sIncludes.setIncludes(0, 
            new String[] {"account_layout_login_account"},
            new int[] {3},
            new int[] {com.galtenor.user.account.R.layout.account_layout_login_account});
        // Views located by id rather than by binding tag; pi_pwd lands in slot 4.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.galtenor.user.account.R.id.pi_pwd, 4);
    }
    // views
    @Nullable
    private final com.galtenor.user.account.databinding.AccountLayoutLoginAccountBinding mboundView0;
    @NonNull
    private final android.widget.LinearLayout mboundView01;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback6;
    @Nullable
    private final android.view.View.OnClickListener mCallback5;

    public AccountFragmentResetPasswordBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a five-slot array: 0 is the root LinearLayout, 1 the forget-password
        // text, 2 the confirm button, 3 the included binding and 4 the password input.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private AccountFragmentResetPasswordBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 reserves a single observer slot, which setBindingAccount uses as slot 0.
        super(bindingComponent, root, 1
            , (android.widget.Button) bindings[2]
            , (com.galtenor.user.account.controls.PasswordInput) bindings[4]
            , (android.widget.TextView) bindings[1]
            );
        // Clears the tag that mapping used to find the view, so the view's tag is free again.
        this.btnConfirm.setTag(null);
        this.mboundView0 = (com.galtenor.user.account.databinding.AccountLayoutLoginAccountBinding) bindings[3];
        // Makes the included binding a child of this one, so rebinds and lifecycle changes reach
        // it.
        setContainedBinding(this.mboundView0);
        this.mboundView01 = (android.widget.LinearLayout) bindings[0];
        this.mboundView01.setTag(null);
        this.tvForgetPwd.setTag(null);
        setRootTag(root);
        // listeners
        mCallback6 = new com.galtenor.user.account.generated.callback.OnClickListener(this, 2);
        mCallback5 = new com.galtenor.user.account.generated.callback.OnClickListener(this, 1);
        // Sets only bit 2 so that the first pass attaches the listeners and pushes the account.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so it drops any pending bits and leaves only bit 2.
                // Because the 0x5 mask includes bit 2, the next pass attaches the listeners and
                // also pushes the current account.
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
        // A pending rebind in the included layout counts as pending here too, even when this
        // binding's own flags are clear.
        if (mboundView0.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids this layout does not declare leave variableSet false, which tells the caller the
        // variable was not taken.
        if (BR.handler == variableId) {
            setHandler((com.galtenor.user.account.ui.entrance.FragmentResetPassword.ResetPasswordHandler) variable);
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
    public void setHandler(@Nullable com.galtenor.user.account.ui.entrance.FragmentResetPassword.ResetPasswordHandler Handler) {
        // Bit 0x2 is never tested in executeBindings. The callbacks read mHandler when a click
        // happens, so a new handler takes effect without any view being touched.
        this.mHandler = Handler;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.handler);
        super.requestRebind();
    }
    @Override
    public void setBindingAccount(@Nullable com.galtenor.user.account.data.BindingAccount BindingAccount) {
        // Moves the observer in slot 0 from the old account to the new one, so only the current
        // account's change events reach onFieldChange.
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
        // Slot 0 is the only registered slot; any other id returns false and causes no rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeBindingAccount((com.galtenor.user.account.data.BindingAccount) object, fieldId);
        }
        return false;
    }
    private boolean onChangeBindingAccount(com.galtenor.user.account.data.BindingAccount BindingAccount, int fieldId) {
        // Only a notice for the whole object marks the account dirty. A change to a single
        // property returns false and leaves the views as they are.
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
        // Copying and clearing the flags under the lock means a setter that runs during this pass
        // sets bits for the next pass, so no change is lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.galtenor.user.account.ui.entrance.FragmentResetPassword.ResetPasswordHandler handler = mHandler;
        com.galtenor.user.account.data.BindingAccount bindingAccount = mBindingAccount;

        // Only invalidateAll sets bit 2, so the listeners are attached on the first pass and again
        // after each full invalidation.
        if ((dirtyFlags & 0x4L) != 0) {

            this.btnConfirm.setOnClickListener(mCallback6);
            this.tvForgetPwd.setOnClickListener(mCallback5);
        }
        // 0x5 is the account bit 0x1 plus 0x4. For example, flags 0x2 (handler only) skip both
        // blocks, while flags 0x1 push only the account.
        if ((dirtyFlags & 0x5L) != 0) {

            this.mboundView0.setBindingAccount(bindingAccount);
        }
        // Runs the included binding's pending work even when this pass pushed nothing to it.
        executeBindingsOn(mboundView0);
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        switch(sourceId) {
            // Comes from mCallback5 on the forget-password text; a null handler means the click is
            // ignored.
            case 1: {
                boolean handlerJavaLangObjectNull = false;
                com.galtenor.user.account.ui.entrance.FragmentResetPassword.ResetPasswordHandler handler = mHandler;
                // handler != null
                handlerJavaLangObjectNull = (handler) != (null);
                if (handlerJavaLangObjectNull) {

                    handler.forgetPasswordClick();
                }
                break;
            }
            // Comes from mCallback6 on the confirm button.
            case 2: {
                boolean handlerJavaLangObjectNull = false;
                com.galtenor.user.account.ui.entrance.FragmentResetPassword.ResetPasswordHandler handler = mHandler;
                // handler != null
                handlerJavaLangObjectNull = (handler) != (null);
                if (handlerJavaLangObjectNull) {

                    handler.confirmClick();
                }
                break;
            }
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
