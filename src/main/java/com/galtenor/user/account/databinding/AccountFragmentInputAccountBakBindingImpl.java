/*
 * Keeps an account input screen and a BindingAccount in step in both directions, and passes user
 * actions to a BindingListener. The account's text fills edtAccount and its empty flag disables
 * btnNext; edits to edtAccount are written back through setAccount and also reported to
 * listener.afterTextChanged. The account is observed as local field 0, so its property changes set
 * bits in mDirtyFlags via onChangeBindingAccount. executeBindings then applies only the parts
 * whose bits are set. Taps on ivClear and btnNext reach clickClear and clickLogin, told apart by
 * callback source id.
 */
package com.galtenor.user.account.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galtenor.user.account.BR;
import com.galtenor.user.account.R;

public class AccountFragmentInputAccountBakBindingImpl extends AccountFragmentInputAccountBakBinding implements com.galtenor.user.account.generated.callback.AfterTextChanged.Listener, com.galtenor.user.account.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Only ll_input is found by id; slots 0 to 3 are the views with binding expressions.
        sViewsWithIds.put(R.id.ll_input, 4);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    // listeners
    @Nullable
    private final androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged mCallback2;
    @Nullable
    private final android.view.View.OnClickListener mCallback4;
    @Nullable
    private final android.view.View.OnClickListener mCallback3;
    // Inverse Binding Event Handlers
    private androidx.databinding.InverseBindingListener edtAccountandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        // Runs when edtAccount's text changes and copies the new text into the account. That
        // setAccount may fire an account change that sets 0x4 and writes the same text back;
        // TextViewBindingAdapter.setText leaves the view unchanged when the text is equal, which
        // ends the cycle.
        @Override
        public void onChange() {
            // Inverse of bindingAccount.account
            //         is bindingAccount.setAccount((java.lang.String) callbackArg_0)
            java.lang.String callbackArg0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(edtAccount);
            // localize variables for thread safety
            // bindingAccount != null
            boolean bindingAccountJavaLangObjectNull = false;
            // bindingAccount
            com.galtenor.user.account.data.BindingAccount bindingAccount = mBindingAccount;



            // With no account bound, the typed text is not stored anywhere.
            bindingAccountJavaLangObjectNull = (mBindingAccount) != (null);
            if (bindingAccountJavaLangObjectNull) {


                bindingAccount.setAccount(((java.lang.String) (callbackArg0)));
            }
        }
    };

    public AccountFragmentInputAccountBakBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 5 slots, 0 through 4, matching slot 4 for ll_input.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private AccountFragmentInputAccountBakBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field: slot 0 is reserved for observing the BindingAccount.
        super(bindingComponent, root, 1
            , (android.widget.Button) bindings[3]
            , (android.widget.EditText) bindings[1]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.FrameLayout) bindings[4]
            );
        this.btnNext.setTag(null);
        this.edtAccount.setTag(null);
        this.ivClear.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new com.galtenor.user.account.generated.callback.AfterTextChanged(this, 1);
        // Source ids: 1 for the text callback, 3 for btnNext (mCallback4), and 2 for ivClear
        // (mCallback3); these match the cases in _internalCallbackOnClick.
        mCallback4 = new com.galtenor.user.account.generated.callback.OnClickListener(this, 3);
        mCallback3 = new com.galtenor.user.account.generated.callback.OnClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is the one-time setup bit for click listeners and the text watcher; it lies
                // inside both the 0x15 and 0x19 masks, so a full invalidate also refreshes the
                // text and the button state.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.bindingListener == variableId) {
            setBindingListener((com.galtenor.user.account.ui.entrance.FragmentInputAccount.BindingListener) variable);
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
    public void setBindingListener(@Nullable com.galtenor.user.account.ui.entrance.FragmentInputAccount.BindingListener BindingListener) {
        this.mBindingListener = BindingListener;
        synchronized(this) {
            // No mask in executeBindings includes 0x2, so changing the listener runs a rebind that
            // updates no view; callbacks read mBindingListener when an event fires.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.bindingListener);
        super.requestRebind();
    }
    @Override
    public void setBindingAccount(@Nullable com.galtenor.user.account.data.BindingAccount BindingAccount) {
        // Stops observing the previous account and observes the new one in slot 0, so its later
        // property changes reach onFieldChange.
        updateRegistration(0, BindingAccount);
        this.mBindingAccount = BindingAccount;
        synchronized(this) {
            // 0x1 lies inside both 0x15 and 0x19, so a new account refreshes the text and the
            // button's enabled state.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.bindingAccount);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only registered field; other ids report no change.
        switch (localFieldId) {
            case 0 :
                return onChangeBindingAccount((com.galtenor.user.account.data.BindingAccount) object, fieldId);
        }
        return false;
    }
    private boolean onChangeBindingAccount(com.galtenor.user.account.data.BindingAccount BindingAccount, int fieldId) {
        // BR._all means any property may have changed, so it is treated like a new account (0x1).
        if (fieldId == BR._all) {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
        }
        // A change to account alone sets 0x4, which refreshes only the text; empty sets 0x8, which
        // refreshes only the button.
        if (fieldId == BR.account) {
                synchronized(this) {
                        mDirtyFlags |= 0x4L;
                }
                return true;
        }
        if (fieldId == BR.empty) {
                synchronized(this) {
                        mDirtyFlags |= 0x8L;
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
        java.lang.String bindingAccountAccount = null;
        com.galtenor.user.account.ui.entrance.FragmentInputAccount.BindingListener bindingListener = mBindingListener;
        com.galtenor.user.account.data.BindingAccount bindingAccount = mBindingAccount;
        boolean bindingAccountEmpty = false;

        // 0x1d is 0x1 | 0x4 | 0x8 | 0x10: every case that needs a value read from the account.
        if ((dirtyFlags & 0x1dL) != 0) {


            // 0x15 is 0x1 | 0x4 | 0x10, the bits that affect the text.
            if ((dirtyFlags & 0x15L) != 0) {

                if (bindingAccount != null) {
                    // read bindingAccount.account
                    bindingAccountAccount = bindingAccount.getAccount();
                }
            }

            // 0x19 is 0x1 | 0x8 | 0x10, the bits that affect btnNext; with a null account
            // bindingAccountEmpty stays false, so the button is enabled.
            if ((dirtyFlags & 0x19L) != 0) {

                    if (bindingAccount != null) {
                        // read bindingAccount.empty
                        bindingAccountEmpty = bindingAccount.isEmpty();
                    }
            }
        }

        if ((dirtyFlags & 0x19L) != 0) {

            // Example: the account fires BR.empty, so the flags are 0x8; 0x8 & 0x19 is nonzero, so
            // this line runs, and 0x8 & 0x15 is zero, so the text is not rewritten.
            this.btnNext.setEnabled(!bindingAccountEmpty);
        }
        if ((dirtyFlags & 0x10L) != 0) {

            this.btnNext.setOnClickListener(mCallback4);
            // Installs one watcher that carries both the afterTextChanged callback and the inverse
            // listener; no before-change or on-change callbacks are passed.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.edtAccount, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, mCallback2, edtAccountandroidTextAttrChanged);
            this.ivClear.setOnClickListener(mCallback3);
        }
        if ((dirtyFlags & 0x15L) != 0) {

            // A null account gives null text, which clears the field.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.edtAccount, bindingAccountAccount);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackAfterTextChanged(int sourceId , android.text.Editable callbackArg_0) {
        // localize variables for thread safety
        // bindingListener
        com.galtenor.user.account.ui.entrance.FragmentInputAccount.BindingListener bindingListener = mBindingListener;
        // bindingListener != null
        boolean bindingListenerJavaLangObjectNull = false;
        // bindingAccount
        com.galtenor.user.account.data.BindingAccount bindingAccount = mBindingAccount;


        // The listener receives the bound account, not the Editable, and that account may be null.
        bindingListenerJavaLangObjectNull = (mBindingListener) != (null);
        if (bindingListenerJavaLangObjectNull) {




            bindingListener.afterTextChanged(bindingAccount);
        }
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Ids that are neither 2 nor 3 fall through and do nothing.
        switch(sourceId) {
            case 2: {
                // localize variables for thread safety
                // bindingAccount
                com.galtenor.user.account.data.BindingAccount bindingAccount = mBindingAccount;
                // bindingListener
                com.galtenor.user.account.ui.entrance.FragmentInputAccount.BindingListener bindingListener = mBindingListener;
                // bindingListener != null
                boolean bindingListenerJavaLangObjectNull = false;



                bindingListenerJavaLangObjectNull = (mBindingListener) != (null);
                if (bindingListenerJavaLangObjectNull) {




                    // bindingAccount may be null here, so clickClear has to handle a missing
                    // account.
                    bindingListener.clickClear(bindingAccount);
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                // bindingAccount
                com.galtenor.user.account.data.BindingAccount bindingAccount = mBindingAccount;
                // bindingListener
                com.galtenor.user.account.ui.entrance.FragmentInputAccount.BindingListener bindingListener = mBindingListener;
                // bindingListener != null
                boolean bindingListenerJavaLangObjectNull = false;



                bindingListenerJavaLangObjectNull = (mBindingListener) != (null);
                if (bindingListenerJavaLangObjectNull) {




                    // Called even when btnNext's tap arrives while the account is null; the
                    // enabled state only blocks taps when the account reports empty.
                    bindingListener.clickLogin(bindingAccount);
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): bindingAccount
        flag 1 (0x2L): bindingListener
        flag 2 (0x4L): bindingAccount.account
        flag 3 (0x8L): bindingAccount.empty
        flag 4 (0x10L): null
    flag mapping end*/
}
