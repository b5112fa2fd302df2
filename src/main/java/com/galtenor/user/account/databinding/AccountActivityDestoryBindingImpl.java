/*
 * Connects the account-destroy screen to a DestroyHandler: it shows the handler's phone number in
 * tvPhoneNumber and forwards taps on btnDestorry to handler.clickDestroy(). Setting the handler or
 * invalidating sets bits in mDirtyFlags and asks for a rebind. executeBindings then takes and
 * clears those bits under a lock and updates only the views whose bits are set. The click listener
 * is a single callback object built in the constructor and attached on the first binding pass.
 */
package com.galtenor.user.account.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galtenor.user.account.BR;
import com.galtenor.user.account.R;

public class AccountActivityDestoryBindingImpl extends AccountActivityDestoryBinding implements com.galtenor.user.account.generated.callback.OnClickListener.Listener {

    /**
     * No included layouts in this screen, so this stays null.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view ids to slots in the bindings array so mapBindings can find views that have ids
        // but no binding expressions; slots 0 to 2 hold the views with expressions.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.top_frame, 3);
        sViewsWithIds.put(R.id.iv_back, 4);
        sViewsWithIds.put(R.id.tv_title, 5);
        sViewsWithIds.put(R.id.tv_notice, 6);
        sViewsWithIds.put(R.id.code_checker, 7);
        sViewsWithIds.put(R.id.check_box, 8);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback8;

    public AccountActivityDestoryBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 9 is the bindings array size, slots 0 through 8, so the highest slot in sViewsWithIds
        // (8) fits.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private AccountActivityDestoryBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields: the handler is not observed for property changes, so only setHandler
        // or invalidateAll cause a rebind.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[2]
            , (android.widget.CheckBox) bindings[8]
            , (com.galtenor.user.account.controls.VerifyCodeChecker) bindings[7]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.FrameLayout) bindings[3]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[5]
            );
        // Clears the tags used to locate bound views during mapping.
        this.btnDestorry.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvPhoneNumber.setTag(null);
        setRootTag(root);
        // listeners
        mCallback8 = new com.galtenor.user.account.generated.callback.OnClickListener(this, 1);
        // Source id 1 given to the click callback is what _internalCallbackOnClick receives; with
        // a single click target it is not checked there. invalidateAll then queues the first
        // binding pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs: 0x2 is the one-time setup bit that attaches the click
                // listener, and because it also falls inside the 0x3 mask, the phone text is set
                // in the same pass.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit means a rebind is queued but not yet executed.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the handler variable belongs to this layout; any other id returns false so the
        // caller knows it was not applied.
        if (BR.handler == variableId) {
            setHandler((com.galtenor.user.account.ui.destroy.ActivityAccountDestroy.DestroyHandler) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setHandler(@Nullable com.galtenor.user.account.ui.destroy.ActivityAccountDestroy.DestroyHandler Handler) {
        this.mHandler = Handler;
        synchronized(this) {
            // Bit 0x1 marks the handler changed; it is inside the 0x3 mask, so the phone number is
            // reread, but outside 0x2, so the listener is not attached again.
            mDirtyFlags |= 0x1L;
        }
        // Notifies observers of this binding's handler property before scheduling executeBindings.
        notifyPropertyChanged(BR.handler);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no field change can dirty this binding.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copy and clear inside the lock, so a change that arrives during this pass sets fresh
            // bits for a later pass instead of being wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String handlerPhoneNumber = null;
        // Read once into a local so the null check and the getPhoneNumber call see the same
        // handler; with a null handler the text becomes null and the view is cleared.
        com.galtenor.user.account.ui.destroy.ActivityAccountDestroy.DestroyHandler handler = mHandler;
        boolean androidDatabindingViewDataBindingSafeUnboxHandlerNull = false;

        // 0x3 covers both the handler bit and the setup bit.
        if ((dirtyFlags & 0x3L) != 0) {



                // read handler == null
                androidDatabindingViewDataBindingSafeUnboxHandlerNull = (handler) == (null);


                // read handler.phoneNumber
                handlerPhoneNumber = androidDatabindingViewDataBindingSafeUnboxHandlerNull ? null : handler.getPhoneNumber();
        }
        if ((dirtyFlags & 0x2L) != 0) {

            this.btnDestorry.setOnClickListener(mCallback8);
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // Example: after setHandler the flags are 0x1; 0x1 & 0x3 is nonzero, so the text
            // updates, and 0x1 & 0x2 is zero, so the listener line above is skipped.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvPhoneNumber, handlerPhoneNumber);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // handler != null
        boolean handlerJavaLangObjectNull = false;
        // handler
        com.galtenor.user.account.ui.destroy.ActivityAccountDestroy.DestroyHandler handler = mHandler;


        // The handler is taken from a local copy, so a concurrent setHandler(null) cannot null it
        // between the check and the call; a tap with no handler does nothing.
        handlerJavaLangObjectNull = (handler) != (null);
        if (handlerJavaLangObjectNull) {




            handler.clickDestroy();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): handler
        flag 1 (0x2L): null
    flag mapping end*/
}
