/*
 * Keeps a password input row (a frame holding an edit field, a clear icon and a show/hide icon) in
 * step with a BindingPassword object and passes icon clicks to a PasswordInput.BindingListener.
 * Setters and observable change callbacks only OR bits into mDirtyFlags and request a rebind.
 * executeBindings later takes and clears those bits under the lock and updates only the views
 * whose bits are set. Text typed into the field flows back into bindingPassword.password through
 * an inverse listener. Each click runs through _internalCallbackOnClick, whose source id picks the
 * listener method.
 */
package com.galtenor.user.account.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;

import com.galtenor.user.account.BR;
import com.galtenor.user.account.R;

public class AccountLayoutPasswordInputBindingImpl extends AccountLayoutPasswordInputBinding implements com.galtenor.user.account.generated.callback.OnClickListener.Listener {

    /**
     * Both tables are null because this layout has no included layouts and no views looked up only
     * by id.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    /**
     * Both click listeners route back into _internalCallbackOnClick: this one carries source id 2
     * (show/hide icon) and the next one carries id 1 (clear icon).
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback21;
    @Nullable
    private final android.view.View.OnClickListener mCallback20;
    // Inverse Binding Event Handlers
    private InverseBindingListener edtPasswordandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of bindingPassword.password.get()
            //         is bindingPassword.password.set((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(edtPassword);
            // localize variables for thread safety
            // bindingPassword != null
            boolean bindingPasswordJavaLangObjectNull = false;
            // bindingPassword.password.set((java.lang.String) callbackArg_0)
            boolean bindingPasswordPasswordSetCallbackArg_0JavaLangObjectNull = false;
            // bindingPassword.password
            androidx.databinding.ObservableField<java.lang.String> bindingPasswordPassword = null;
            // bindingPassword
            com.galtenor.user.account.data.BindingPassword bindingPassword = mBindingPassword;


            // Because of the two null checks, typing before a BindingPassword is set, or while its
            // password field is null, changes only the view and is dropped from the model.
            bindingPasswordJavaLangObjectNull = (bindingPassword) != (null);
            if (bindingPasswordJavaLangObjectNull) {




                bindingPasswordPassword = bindingPassword.password;

                bindingPasswordPasswordSetCallbackArg_0JavaLangObjectNull = (bindingPasswordPassword) != (null);
                if (bindingPasswordPasswordSetCallbackArg_0JavaLangObjectNull) {


                    // Setting the field notifies its observers with BR._all, which lands in
                    // onChangeBindingPasswordPassword and marks bit 0x2, so the text is bound
                    // again on the next pass.
                    bindingPasswordPassword.set(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    // dirty flag
    private  long mDirtyFlags = -1L;

    /**
     * Collects the four views into an array whose index order (0 frame, 1 edit field, 2 clear
     * icon, 3 switch icon) the private constructor depends on.
     */
    public AccountLayoutPasswordInputBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private AccountLayoutPasswordInputBindingImpl(DataBindingComponent bindingComponent, View root, Object[] _children) {
        // 3 is the number of observable slots used with updateRegistration: 0 isShow, 1 password,
        // 2 the BindingPassword itself.
        super(bindingComponent, root, 3
            , (android.widget.EditText) _children[1]
            , (android.widget.ImageView) _children[2]
            , (android.widget.ImageView) _children[3]
            , (android.widget.FrameLayout) _children[0]
            );
        this.edtPassword.setTag(null);
        this.ivClear.setTag(null);
        this.ivSwitch.setTag(null);
        this.layoutInput.setTag(null);
        setRootTag(root);
        // listeners
        mCallback21 = new com.galtenor.user.account.generated.callback.OnClickListener(this, 2);
        mCallback20 = new com.galtenor.user.account.generated.callback.OnClickListener(this, 1);
        // Marks everything dirty so that the first executeBindings sets the text, input type and
        // icon, and attaches the text watcher and both click listeners.
        invalidateAll();
    }

    /**
     * Bit map used throughout: 0x1 isShow, 0x2 password, 0x4 the BindingPassword object, 0x8 the
     * listener, 0x10 a full rebind. Setting only 0x10 still refreshes every view, because each
     * mask in executeBindings includes 0x10.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until the first executeBindings, and again after any setter
            // or field change until the next pass.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false for ids this layout does not declare, so callers can tell an unknown variable
     * from a null value; a value of the wrong type for a known id fails the cast.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.bindingListener == variableId) {
            setBindingListener((com.galtenor.user.account.controls.PasswordInput.BindingListener) variable);
        }
        else if (BR.bindingPassword == variableId) {
            setBindingPassword((com.galtenor.user.account.data.BindingPassword) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setBindingListener(@Nullable com.galtenor.user.account.controls.PasswordInput.BindingListener BindingListener) {
        this.mBindingListener = BindingListener;
        synchronized(this) {
            // No mask in executeBindings tests 0x8, so a new listener changes no view; clicks read
            // mBindingListener at the moment they happen.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.bindingListener);
        super.requestRebind();
    }
    @Override
    public void setBindingPassword(@Nullable com.galtenor.user.account.data.BindingPassword BindingPassword) {
        // Moves slot 2 to watch the new object, or drops the watch for null, so a later
        // whole-object notification on the BindingPassword marks 0x4 through
        // onChangeBindingPassword.
        updateRegistration(2, BindingPassword);
        this.mBindingPassword = BindingPassword;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.bindingPassword);
        super.requestRebind();
    }

    /**
     * localFieldId is the slot passed to updateRegistration. Returning true tells the base class
     * that a rebind is needed.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeBindingPasswordIsShow((androidx.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeBindingPasswordPassword((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeBindingPassword((com.galtenor.user.account.data.BindingPassword) object, fieldId);
        }
        return false;
    }
    private boolean onChangeBindingPasswordIsShow(androidx.databinding.ObservableBoolean BindingPasswordIsShow, int fieldId) {
        // The code acts only on whole-object notifications (BR._all); a change reported with a
        // specific property id is ignored and returns false.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeBindingPasswordPassword(androidx.databinding.ObservableField<java.lang.String> BindingPasswordPassword, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeBindingPassword(com.galtenor.user.account.data.BindingPassword BindingPassword, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear under the lock, so that changes arriving while the views are being
        // updated set fresh bits and get their own pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // bindingListener
        com.galtenor.user.account.controls.PasswordInput.BindingListener BindingListener = mBindingListener;
        // bindingPassword.password
        androidx.databinding.ObservableField<java.lang.String> bindingPasswordPassword = null;
        // bindingPassword.password.get()
        java.lang.String bindingPasswordPasswordGet = null;
        // bindingPassword.isShow.get()
        boolean bindingPasswordIsShowGet = false;
        // bindingPassword
        com.galtenor.user.account.data.BindingPassword bindingPassword = mBindingPassword;
        // input type of edtPassword: 1 = plain text, 129 = text password
        int bindingPasswordIsShowInputType = 0;
        // bindingPassword.isShow
        androidx.databinding.ObservableBoolean bindingPasswordIsShow1 = null;
        android.graphics.drawable.Drawable bindingPasswordIsShowBooleanSwitchBindDrawable = null;

        // 0x17 covers every bit that feeds a view value (0x1, 0x2, 0x4, 0x10); 0x8 is left out.
        if ((dirtyFlags & 0x17L) != 0) {


            // 0x15 means an isShow change, an object change or a full rebind. Example: if only the
            // password changed, the flags are 0x2, which skips this block and touches only the
            // text.
            if ((dirtyFlags & 0x15L) != 0) {

                    // read bindingPassword.isShow
                    bindingPasswordIsShow1 = (bindingPassword != null) ? bindingPassword.isShow : null;
                    // Registering again on each pass keeps slot 0 watching the current isShow
                    // field, even after the BindingPassword object has been replaced.
                    updateRegistration(0, bindingPasswordIsShow1);


                    // read bindingPassword.isShow.get()
                    bindingPasswordIsShowGet = (bindingPasswordIsShow1 != null) ? bindingPasswordIsShow1.get() : false;
                // Bits 0x20 to 0x100 record which branch was taken; no later test in this method
                // reads them.
                if((dirtyFlags & 0x15L) != 0) {
                    if(bindingPasswordIsShowGet) {
                            dirtyFlags |= 0x40L;
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                            dirtyFlags |= 0x80L;
                    }
                }
                    // bindingPassword.isShow.get() ? eye open : eye closed
                    bindingPasswordIsShowBooleanSwitchBindDrawable = ((bindingPasswordIsShowGet) ? (getDrawableFromResource(this.ivSwitch, R.drawable.account_eye_open)) : (getDrawableFromResource(this.ivSwitch, R.drawable.account_eye_close)));
                    // With a null BindingPassword or a null isShow the value is false, so the
                    // field falls back to hidden (129) with the closed-eye icon.
                    bindingPasswordIsShowInputType = ((bindingPasswordIsShowGet) ? (1) : (129));
            }

            if ((dirtyFlags & 0x16L) != 0) {




                    // read bindingPassword.password
                    bindingPasswordPassword = (bindingPassword != null) ? bindingPassword.password : null;
                    updateRegistration(1, bindingPasswordPassword);


                    // A null password field leaves the text null, which clears the edit field
                    // below.
                    if (bindingPasswordPassword != null) {
                        // read bindingPassword.password.get()
                        bindingPasswordPasswordGet = bindingPasswordPassword.get();
                    }
            }
        }
        if ((dirtyFlags & 0x15L) != 0) {

            if (getBuildSdkInt() >= 3) {
                this.edtPassword.setInputType(bindingPasswordIsShowInputType);
            }
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.ivSwitch, bindingPasswordIsShowBooleanSwitchBindDrawable);
        }
        if ((dirtyFlags & 0x16L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.edtPassword, bindingPasswordPasswordGet);
        }
        // The text watcher and both click listeners are attached only on a full rebind
        // (construction or invalidateAll); the watcher reports every edit to
        // edtPasswordandroidTextAttrChanged.
        if ((dirtyFlags & 0x10L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.edtPassword, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, edtPasswordandroidTextAttrChanged);
            this.ivClear.setOnClickListener(mCallback20);
            this.ivSwitch.setOnClickListener(mCallback21);
        }
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // bindingPassword
        com.galtenor.user.account.data.BindingPassword bindingPassword = mBindingPassword;
        // bindingListener
        com.galtenor.user.account.controls.PasswordInput.BindingListener BindingListener = mBindingListener;
        // bindingListener != null
        boolean bindingListenerJavaLangObjectNull = false;



        // sourceId is the id given to each OnClickListener in the constructor: 1 from the clear
        // icon, 2 from the show/hide icon. With no listener set a click does nothing, and the
        // current BindingPassword is passed even when it is null.
        switch(sourceId) {
            case 1: {
                // bindingListener != null
                bindingListenerJavaLangObjectNull = (BindingListener) != (null);
                if (bindingListenerJavaLangObjectNull) {


                    BindingListener.clickClear(bindingPassword);
                }
                break;
            }
            case 2: {
                // bindingListener != null
                bindingListenerJavaLangObjectNull = (BindingListener) != (null);
                if (bindingListenerJavaLangObjectNull) {


                    BindingListener.clickSwitchShown(bindingPassword);
                }
                break;
            }
        }
    }
}
