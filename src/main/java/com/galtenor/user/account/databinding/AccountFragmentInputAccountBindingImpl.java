/*
 * Binds the account-entry layout to three variables: a BindingListener, a BindingAccount and an
 * AccountInputViewModel. The setters and the field-change callbacks only OR bits into mDirtyFlags
 * and request a rebind. executeBindings later takes a snapshot of those bits, clears them, reads
 * only the values whose bits are set and pushes them into the checkbox, the account EditText and
 * the protocol TextView. User actions go the other way: click and after-text callbacks dispatch by
 * source id to the listener, and two InverseBindingListener fields write the checkbox state and
 * the edited text back into the BindingAccount.
 */
package com.galtenor.user.account.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;

import com.galtenor.user.account.BR;
import com.galtenor.user.account.R;

/**
 * Implements both callback Listener interfaces so that each callback wrapper created in the
 * constructor can call back into this object with its numeric source id.
 */
public class AccountFragmentInputAccountBindingImpl extends AccountFragmentInputAccountBinding implements com.galtenor.user.account.generated.callback.AfterTextChanged.Listener, com.galtenor.user.account.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The layout includes no other bound layouts, so there is no child binding to create or
        // forward to.
        sIncludes = null;
        // Maps the view ids of ll_input, tv_wx_login, free_password_layout and iv_wx_login to
        // slots 7 through 10 of the array that mapBindings fills. executeBindings never touches
        // these four views.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.ll_input, 7);
        sViewsWithIds.put(R.id.tv_wx_login, 8);
        sViewsWithIds.put(R.id.free_password_layout, 9);
        sViewsWithIds.put(R.id.iv_wx_login, 10);
    }
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    /**
     * Each wrapper carries a source id that selects the branch in the _internalCallback methods:
     * mCallback13 is 1 (after-text on edtAccount), mCallback14 is 2 (ivClear), mCallback15 is 3
     * (btnNext) and mCallback16 is 4 (ivFreePassword).
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback15;
    @Nullable
    private final android.view.View.OnClickListener mCallback16;
    @Nullable
    private final androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged mCallback13;
    @Nullable
    private final android.view.View.OnClickListener mCallback14;

    public AccountFragmentInputAccountBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills an 11-entry array, slots 0 to 10, from the view hierarchy under root;
        // the private constructor then casts each slot to its view type.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private AccountFragmentInputAccountBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the number of observed local fields. Id 0 is the hasAgress LiveData and id 1 is
        // the BindingAccount, which matches the two cases in onFieldChange.
        super(bindingComponent, root, 2
            , (android.widget.CheckBox) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.Button) bindings[3]
            , (android.widget.EditText) bindings[1]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.FrameLayout) bindings[7]
            , (android.widget.TextView) bindings[8]
            );
        // mapBindings has already located these views, so their tags are cleared.
        this.accountCheckbox.setTag(null);
        this.accountProtocol.setTag(null);
        this.btnNext.setTag(null);
        this.edtAccount.setTag(null);
        this.ivClear.setTag(null);
        this.ivFreePassword.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Records this binding on the root view so that the root can be mapped back to it later.
        setRootTag(root);
        // listeners
        mCallback15 = new com.galtenor.user.account.generated.callback.OnClickListener(this, 3);
        mCallback16 = new com.galtenor.user.account.generated.callback.OnClickListener(this, 4);
        mCallback13 = new com.galtenor.user.account.generated.callback.AfterTextChanged(this, 1);
        mCallback14 = new com.galtenor.user.account.generated.callback.OnClickListener(this, 2);
        // Required for the first pass: the click listeners, the text watcher and the checkbox
        // listener are installed only under the 0x20 bit that invalidateAll sets.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs, leaving only bit 0x20. Every guard mask in
                // executeBindings (0x33, 0x23, 0x32, 0x28, 0x20) contains 0x20, so this single bit
                // makes the next pass read and write everything.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // mDirtyFlags starts as all ones, so this reports true until the first executeBindings
            // clears it.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Dispatches by BR id. An id that belongs to none of the three variables returns false,
        // which tells the caller that this layout does not use that variable.
        if (BR.bindingListener == variableId) {
            setBindingListener((com.galtenor.user.account.ui.entrance.FragmentInputAccount.BindingListener) variable);
        }
        else if (BR.bindingAccount == variableId) {
            setBindingAccount((com.galtenor.user.account.data.BindingAccount) variable);
        }
        else if (BR.viewModel == variableId) {
            setViewModel((com.galtenor.user.account.model.AccountInputViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setBindingListener(@Nullable com.galtenor.user.account.ui.entrance.FragmentInputAccount.BindingListener BindingListener) {
        this.mBindingListener = BindingListener;
        synchronized(this) {
            // Bit 0x4 is in none of the masks in executeBindings, so a new listener changes no
            // view. The callbacks read mBindingListener only when a click or text change happens.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.bindingListener);
        super.requestRebind();
    }
    public void setBindingAccount(@Nullable com.galtenor.user.account.data.BindingAccount BindingAccount) {
        // Observes the new BindingAccount as local field 1, in place of any earlier one, so that
        // its property changes arrive in onFieldChange case 1.
        updateRegistration(1, BindingAccount);
        this.mBindingAccount = BindingAccount;
        synchronized(this) {
            // Bit 0x2 is in masks 0x23 and 0x32, so a new account rereads both hasAgress (the
            // checkbox) and account (the EditText text).
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.bindingAccount);
        super.requestRebind();
    }
    public void setViewModel(@Nullable com.galtenor.user.account.model.AccountInputViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x8 is in mask 0x28 only, so a new view model just refreshes the protocol text.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Field 0 is the hasAgress LiveData that executeBindings registers with
                // updateLiveDataRegistration.
                return onChangeBindingAccountHasAgress((androidx.lifecycle.MutableLiveData<java.lang.Boolean>) object, fieldId);
            case 1 :
                return onChangeBindingAccount((com.galtenor.user.account.data.BindingAccount) object, fieldId);
        }
        return false;
    }
    private boolean onChangeBindingAccountHasAgress(androidx.lifecycle.MutableLiveData<java.lang.Boolean> BindingAccountHasAgress, int fieldId) {
        // Only a whole-object change (BR._all) dirties the checkbox. Any other field id returns
        // false and schedules nothing.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeBindingAccount(com.galtenor.user.account.data.BindingAccount BindingAccount, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == BR.account) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and cleared under the same lock the setters use, so a change that
        // arrives during this pass sets new bits and triggers another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.lifecycle.MutableLiveData<java.lang.Boolean> bindingAccountHasAgress = null;
        boolean androidxDatabindingViewDataBindingSafeUnboxBindingAccountHasAgressGetValue = false;
        com.galtenor.user.account.ui.entrance.FragmentInputAccount.BindingListener bindingListener = mBindingListener;
        java.lang.String bindingAccountAccount = null;
        com.galtenor.user.account.data.BindingAccount bindingAccount = mBindingAccount;
        com.galtenor.user.account.model.ServeProtocolModel viewModelServeProtocolModel = null;
        com.galtenor.user.account.model.AccountInputViewModel viewModel = mViewModel;

        // 0x33 is the union of bits 0x1, 0x2, 0x10 and 0x20, the bits that touch the
        // BindingAccount.
        if ((dirtyFlags & 0x33L) != 0) {



                // Rereads hasAgress when the LiveData changes (0x1), the account object is
                // replaced (0x2) or everything is invalidated (0x20).
                if ((dirtyFlags & 0x23L) != 0) {

                if (bindingAccount != null) {
                        // read bindingAccount.hasAgress
                        bindingAccountHasAgress = bindingAccount.getHasAgress();
                    }
                    // Re-registers field 0 against the current LiveData, so a replaced account
                    // stops feeding the old one. With no account, null is registered and safeUnbox
                    // turns the missing value into false, so the checkbox is unchecked.
                    updateLiveDataRegistration(0, bindingAccountHasAgress);

                        // read bindingAccount.hasAgress.getValue()
                        androidxDatabindingViewDataBindingSafeUnboxBindingAccountHasAgressGetValue = androidx.databinding.ViewDataBinding.safeUnbox(bindingAccountHasAgress != null ? bindingAccountHasAgress.getValue() : null);
                    }
                // Nested inside the 0x33 block. Mask 0x32 rereads the account string when the
                // account object or its account property changes; it stays null if there is no
                // BindingAccount.
                if ((dirtyFlags & 0x32L) != 0) {



                if (bindingAccount != null) {
                        // read bindingAccount.account
                        bindingAccountAccount = bindingAccount.getAccount();
                    }
                }
            }
        // Bits 0x8 (view model) and 0x20 (all). With a null view model,
        // viewModelServeProtocolModel stays null and is still passed on.
        if ((dirtyFlags & 0x28L) != 0) {



            if (viewModel != null) {
                // read com.galtenor.user.account.model.ServeProtocolModel
                viewModelServeProtocolModel = viewModel.getServeProtocolModel();
            }
        }

        if ((dirtyFlags & 0x23L) != 0) {

            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.accountCheckbox, androidxDatabindingViewDataBindingSafeUnboxBindingAccountHasAgressGetValue);
        }
        // The callback objects are final and never change, so the listeners are attached once per
        // full invalidation rather than on every variable change.
        if ((dirtyFlags & 0x20L) != 0) {

            // The inverse listener is what writes a user's check back into hasAgress; the plain
            // checked-change listener slot is left null.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.accountCheckbox, (android.widget.CompoundButton.OnCheckedChangeListener)null, (androidx.databinding.InverseBindingListener)accountCheckboxandroidCheckedAttrChanged);
            this.btnNext.setOnClickListener(mCallback15);
            // One watcher carries both the after-text callback (source id 1) and the inverse text
            // listener that copies typed text into the BindingAccount.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.edtAccount, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)mCallback13, (androidx.databinding.InverseBindingListener)edtAccountandroidTextAttrChanged);
            this.ivClear.setOnClickListener(mCallback14);
            this.ivFreePassword.setOnClickListener(mCallback16);
        }
        if ((dirtyFlags & 0x28L) != 0) {

            // Called even when the model is null, so BindingAdapters.setProtocolText must accept a
            // null model.
            com.galtenor.user.account.util.BindingAdapters.setProtocolText(this.accountProtocol, viewModelServeProtocolModel);
        }
        if ((dirtyFlags & 0x32L) != 0) {

            // Pushes the account string into the EditText. TextViewBindingAdapter.setText compares
            // it with the current text first, which keeps a value that the inverse listener has
            // just written from being set again.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.edtAccount, bindingAccountAccount);
        }
    }
    // callback impls
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // bindingListener
        com.galtenor.user.account.ui.entrance.FragmentInputAccount.BindingListener bindingListener = mBindingListener;
        boolean bindingListenerNotNull = false;
        // bindingAccount
        com.galtenor.user.account.data.BindingAccount bindingAccount = mBindingAccount;



        // Source ids: 2 is ivClear, 3 is btnNext and 4 is ivFreePassword; any other id does
        // nothing. The view argument is unused, and a null listener makes every click a no-op.
        switch(sourceId) {
            case 2: {
                // bindingListener != null
                bindingListenerNotNull = (bindingListener) != (null);
                // bindingListener != null
                if (bindingListenerNotNull) {
                    // The current BindingAccount is passed as it is, so the listener can receive
                    // null if none has been set.
                    bindingListener.clickClear(bindingAccount);
                }
                break;
            }
            case 3: {
                // bindingListener != null
                bindingListenerNotNull = (bindingListener) != (null);
                // bindingListener != null
                if (bindingListenerNotNull) {
                    bindingListener.clickLogin(bindingAccount);
                }
                break;
            }
            case 4: {
                // bindingListener != null
                bindingListenerNotNull = (bindingListener) != (null);
                // bindingListener != null
                if (bindingListenerNotNull) {
                    bindingListener.loginWithoutPwd();
                }
                break;
            }
        }
    }
    /**
     * Only mCallback13 (source id 1) calls this, so sourceId and the Editable are ignored. The
     * listener gets the BindingAccount, possibly null, instead of the text itself.
     */
    public final void _internalCallbackAfterTextChanged(int sourceId , android.text.Editable callbackArg_0) {
        // localize variables for thread safety
        // bindingAccount
        com.galtenor.user.account.data.BindingAccount bindingAccount = mBindingAccount;
        // bindingListener
        com.galtenor.user.account.ui.entrance.FragmentInputAccount.BindingListener bindingListener = mBindingListener;
        // bindingListener != null
        boolean bindingListenerNotNull = (bindingListener) != (null);



        // bindingListener != null
        if (bindingListenerNotNull) {
            bindingListener.afterTextChanged(bindingAccount);
        }
    }
        /**
         * Copies the checkbox state into bindingAccount.hasAgress. It does nothing when there is
         * no BindingAccount or when its LiveData is null.
         */
        private InverseBindingListener accountCheckboxandroidCheckedAttrChanged = new InverseBindingListener() {
            @Override
            public void onChange() {
                // Inverse of bindingAccount.hasAgress: writes the checked state back
                boolean callbackArg_0 = accountCheckbox.isChecked();
                // localize variables for thread safety
                // bindingAccount.hasAgress
                androidx.lifecycle.MutableLiveData<java.lang.Boolean> bindingAccountHasAgress = null;
                // bindingAccount != null
                boolean bindingAccountJavaLangObjectNull = false;
                // bindingAccount
                com.galtenor.user.account.data.BindingAccount bindingAccount = mBindingAccount;
                // bindingAccount.hasAgress != null
                boolean bindingAccountHasAgressJavaLangObjectNull = false;



                // bindingAccount != null
                bindingAccountJavaLangObjectNull = (bindingAccount) != (null);
                if (bindingAccountJavaLangObjectNull) {

                    bindingAccountHasAgress = bindingAccount.getHasAgress();
                    // bindingAccount.hasAgress != null
                    bindingAccountHasAgressJavaLangObjectNull = (bindingAccountHasAgress) != (null);
                    // bindingAccount.hasAgress != null
                    if (bindingAccountHasAgressJavaLangObjectNull) {




                        // The LiveData change returns through onFieldChange case 0 as bit 0x1, and
                        // the next pass sets the checkbox to the same value it already shows.
                        bindingAccountHasAgress.setValue(((boolean) callbackArg_0));
                    }
                }
            }
        };
        /**
         * Copies the EditText text into the BindingAccount through setAccount, and does nothing
         * when no account is bound. If setAccount notifies BR.account, bit 0x10 is set and the
         * text is written back on the next pass.
         */
        private InverseBindingListener edtAccountandroidTextAttrChanged = new InverseBindingListener() {
            @Override
            public void onChange() {
                // Inverse of bindingAccount.account
                //         is bindingAccount.setAccount((java.lang.String) callbackArg_0)
                java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(edtAccount);
                // localize variables for thread safety
                // bindingAccount != null
                boolean bindingAccountJavaLangObjectNull = false;
                // bindingAccount
                com.galtenor.user.account.data.BindingAccount bindingAccount = mBindingAccount;



                // bindingAccount != null
                bindingAccountJavaLangObjectNull = (bindingAccount) != (null);
                if (bindingAccountJavaLangObjectNull) {




                    bindingAccount.setAccount(((java.lang.String) callbackArg_0));
                }
            }
        };
        // dirty flag
        private  long mDirtyFlags = 0xffffffffffffffffL;
        /* flag mapping
            flag 0 (0x1L): bindingAccount.hasAgress
            flag 1 (0x2L): bindingAccount
            flag 2 (0x4L): bindingListener
            flag 3 (0x8L): viewModel
            flag 4 (0x10L): bindingAccount.account
            flag 5 (0x20L): all (invalidateAll)
        flag mapping end*/
}
