/*
 * Binds a code-login layout with a next button, a VerifyCodeChecker and an included account
 * layout, building on AccountCodeBinding for its view and data fields. setAccount and setListener
 * store their values into mAccountData and mListener, mark dirtyFlags and request a rebind. On a
 * full invalidation, executeBindings wires the button listener and forwards the account to the
 * included layout. A button click calls the current listener's onLoginClick when a listener is
 * set.
 */
package account.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.galtenor.user.account.R;
import com.galtenor.user.account.controls.VerifyCodeChecker;
import com.galtenor.user.account.data.BindingAccount;

import account.login.LoginWithCodeFragment;
import app.callback2.BR;
import callback.ClickCallbackListener;

public class LoginVerifyCodeBinding extends AccountCodeBinding implements ClickCallbackListener.ClickCallback {

    // Included layouts
    public static final ViewDataBinding.IncludedLayouts includedLayouts;
    public static final SparseIntArray viewsWithIds;
    static  {
        // Four slots: 0 is the root layout, 1 the next button, 2 the included account layout and 3
        // the checker found by vcc_checker.
        includedLayouts = new ViewDataBinding.IncludedLayouts(4);
        includedLayouts.setIncludes(0, new String[]{"account_layout_login_account"}, new int[]{2}, new int[]{R.layout.account_layout_login_account});
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.vcc_checker, 3);
    }


    // Views
    public final LinearLayout rootLayout;
    public final AccountLayoutBinding accountLayout;
    // Handler objects
    public final View.OnClickListener clickListener;

    // Property holders
    public long dirtyFlags = -1;

    public LoginVerifyCodeBinding(DataBindingComponent bindingComponent, View root) {
        // mapBindings walks root with the tables above and returns the four-slot array that the
        // other constructor unpacks.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, includedLayouts, viewsWithIds));
    }
    public LoginVerifyCodeBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (Button) bindings[1]
            , (VerifyCodeChecker) bindings[3]
            );
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.accountLayout = (AccountLayoutBinding) bindings[2];
        setContainedBinding(this.accountLayout);
        this.nextButton.setTag(null);
        setRootTag(root);
        // handler objects
        this.clickListener = new ClickCallbackListener(this, 1);
        // Sets up the initial state so that the first executeBindings attaches the listener and
        // pushes the account.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites rather than adds, so bits set earlier by the setters are discarded;
                // 0x4 still passes the 0x5 account check.
                dirtyFlags = 0x4L;
        }
        accountLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // The included layout may have pending work of its own even when this binding's flags are
        // clear.
        if (accountLayout.hasPendingBindings()) {
            return true;
        }
        // otherwise, there are no pending bindings
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        if (BR.account == variableId) {
            setAccount((BindingAccount) variable);
        }
        else if (BR.listener == variableId) {
            // The cast throws ClassCastException if the variable has the wrong type for this id.
            setListener((LoginWithCodeFragment.LoginCodeListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setAccount(BindingAccount Account) {
        // Local field 0 is the id that onFieldChange switches on when the account notifies a
        // change.
        updateRegistration(0, Account);
        this.mAccountData = Account;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.account);
        super.requestRebind();
    }
    @Override
    public void setListener(LoginWithCodeFragment.LoginCodeListener Listener) {
        this.mListener = Listener;
        synchronized(this) {
            // No view depends on bit 0x2, because onClick reads mListener directly; the bit only
            // records that a change happened.
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.listener);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeAccount((BindingAccount) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeAccount(BindingAccount Account, int fieldId) {
        // Only BR._all, a whole-object notification, marks the account dirty; other field ids
        // return false.
        if (fieldId == BR._all) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void onClick(int mSourceId, View callbackArg_0) {
        // localize variables for thread safety
        LoginWithCodeFragment.LoginCodeListener listener = this.mListener;
        // listener != null
        boolean listenerJavaLangObjectNull = false;

        // There is only one click source, so mSourceId is not checked.
        listenerJavaLangObjectNull = (listener) != (null);
        if (listenerJavaLangObjectNull) {
            listener.onLoginClick();
        }
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // localize variables for thread safety
        BindingAccount account = this.mAccountData;

        if ((dirtyFlags & 0x4L) != 0) {
            this.nextButton.setOnClickListener(this.clickListener);
        }
        // Mask 0x5 passes for an account change (0x1) or a full invalidation (0x4); a listener
        // change alone skips this step.
        if ((dirtyFlags & 0x5L) != 0) {
            this.accountLayout.setAccount(account);
        }
        ViewDataBinding.executeBindingsOn(accountLayout);
    }
    /* flag mapping
        flag 0 (0x1L): account
        flag 1 (0x2L): listener
        flag 2 (0x4L): click listener setup
      flag mapping end*/
}
