/*
 * Binds an SMS code screen made of a button, a code checker view and an included account layout,
 * whose binding receives this binding's account. A button click goes through a
 * ClickCallbackListener with source id 1 to onClick, which calls back() on the handler it reads at
 * click time. Setting the account or the handler only sets a dirty bit and requests a rebind.
 * executeBindings then attaches the click listener on a full rebind, forwards the account to the
 * included binding and runs that binding's pending work.
 */
package account.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galtenor.user.account.R;
import com.galtenor.user.account.controls.VerifyCodeChecker;
import com.galtenor.user.account.data.BindingAccount;
import app.callback2.BR;
import callback.ClickCallbackListener;
import account.password.VerifyCodeFragment;

public class BaseSmsCodeBindingImpl extends BaseSmsCodeBinding implements ClickCallbackListener.ClickCallback {

    public static final IncludedLayouts includes;
    public static final SparseIntArray viewsWithIds;

    static {
        // There are four binding slots. Slot 0, the root, includes the account layout at index 2;
        // index 1 is the button; the checker view, found by its id, goes to index 3.
        includes = new IncludedLayouts(4);
        includes.setIncludes(0, new String[]{"account_layout_login_account"}, new int[]{2}, new int[]{R.layout.account_layout_login_account});
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.vcc_checker, 3);
    }

    // 0x1: account, 0x2: handler, 0x4: rebind everything
    public long dirtyFlags = -1;

    public final AccountLayoutBinding accountLayout;
    public final LinearLayout rootLayout;

    public final View.OnClickListener clickListener;

    public BaseSmsCodeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, includes, viewsWithIds));
    }

    public BaseSmsCodeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1, (Button) bindings[1], (VerifyCodeChecker) bindings[3]);
        this.button.setTag(null);
        this.accountLayout = (AccountLayoutBinding) bindings[2];
        // Marks the included binding as contained by this one, so its rebind requests are routed
        // through this binding.
        this.setContainedBinding(this.accountLayout);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        this.clickListener = new ClickCallbackListener(this, 1);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included account layout also counts, since executeBindings runs it.
        return accountLayout.hasPendingBindings();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 4;
        }
        // The child is invalidated too, so a full rebind also refreshes the account text.
        accountLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onAccountChanged((BindingAccount) object, fieldId);
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (BR.account == variableId) {
            setAccount((BindingAccount) variable);
        }
        else if (BR.handler == variableId) {
            setHandler((VerifyCodeFragment.BackAction) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setAccount(BindingAccount Account) {
        updateRegistration(0, Account);
        this.account = Account;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.account);
        super.requestRebind();
    }

    @Override
    public void setHandler(VerifyCodeFragment.BackAction Handler) {
        this.smsHandler = Handler;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.handler);
        super.requestRebind();
    }

    @Override
    public final void onClick(int sourceId, View callbackArg_0) {
        // sourceId is ignored because only one listener, id 1, exists. If no handler is set, a
        // click does nothing.
        boolean handlerNonNull = smsHandler != null;
        if (handlerNonNull) {
            smsHandler.back();
        }
    }

    public final boolean onAccountChanged(BindingAccount Account, int fieldId) {
        // Only whole-object notifications mark the account dirty; a single-property change returns
        // false here. The account text still refreshes, because the included binding registers its
        // own observer on the same account.
        if (fieldId == BR._all) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        BindingAccount account = this.account;
        // The listener is attached only on a full rebind (bit 0x4). A new handler needs no view
        // update, because onClick reads the field at click time.
        if ((dirtyFlags & 0x4L) != 0) {
            this.button.setOnClickListener(this.clickListener);
        }
        // Mask 0x5 means an account change or a full rebind. After setAccount the flags are 0x1:
        // 0x1 & 0x4 is 0, so the listener is left alone, and 0x1 & 0x5 is 1, so the account is
        // passed on.
        if ((dirtyFlags & 0x5L) != 0) {
            this.accountLayout.setAccount(account);
        }
        // Runs the child's pending bindings right away, so both layouts update in the same pass.
        executeBindingsOn(this.accountLayout);
    }
}
