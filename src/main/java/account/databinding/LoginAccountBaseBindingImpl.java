package account.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galtenor.user.account.R;
import com.galtenor.user.account.controls.PasswordInput;
import com.galtenor.user.account.data.BindingAccount;
import app.callback2.BR;
import callback.ClickCallbackListener;
import account.password.SetPasswordFragment;

/**
 * Binds a password login screen in which the login button submits and the action button skips.
 * Each button is routed through a ClickCallbackListener to onClick with source id 1 or 2, and
 * onClick calls the presenter it reads at click time. The account is forwarded to an included
 * account layout binding, whose pending work runs in the same executeBindings pass. Setters only
 * set dirty bits and request a rebind. executeBindings reads and clears the bits under the lock,
 * attaches the listeners on a full rebind and passes the account on when it has changed.
 */
public class LoginAccountBaseBindingImpl extends LoginAccountBaseBinding implements ClickCallbackListener.ClickCallback {

    public static final IncludedLayouts includes;
    public static final SparseIntArray viewsWithIds;

    static {
        // There are five slots: 0 is the root layout, 1 the login button, 2 the action button, 3
        // the included account layout, and 4 the password input found by its id.
        includes = new IncludedLayouts(5);
        includes.setIncludes(0, new String[]{"account_layout_login_account"}, new int[]{3}, new int[]{R.layout.account_layout_login_account});
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.pi_pwd, 4);
    }

    // 0x1: account, 0x2: presenter, 0x4: rebind everything
    public long dirtyFlags = -1;

    public final AccountLayoutBinding accountLayout;

    public final LinearLayout rootLayout;
    public final View.OnClickListener clickListener;
    public final View.OnClickListener secondClickListener;

    public LoginAccountBaseBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, includes, viewsWithIds));
    }

    public LoginAccountBaseBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1,
                (Button) bindings[1], (Button) bindings[2], (PasswordInput) bindings[4]);
        this.loginButton.setTag(null);
        this.actionButton.setTag(null);
        this.accountLayout = (AccountLayoutBinding) bindings[3];
        // Marks the included binding as contained by this one, so its rebind requests are routed
        // through this binding.
        this.setContainedBinding(this.accountLayout);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // These ids must match the cases in onClick: 1 submits and 2 skips.
        this.secondClickListener = new ClickCallbackListener(this, 2);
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
        // Also reports pending work in the included layout, which executeBindings runs.
        return accountLayout.hasPendingBindings();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 4;
        }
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
        else if (BR.presenter == variableId) {
            setPresenter((SetPasswordFragment.SetPasswordActions) variable);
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
    public void setPresenter(SetPasswordFragment.SetPasswordActions Presenter) {
        this.presenter = Presenter;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.presenter);
        super.requestRebind();
    }

    @Override
    public final void onClick(int sourceId, View callbackArg_0) {
        boolean presenterNonNull;
        // Unknown source ids fall through with no action, and a null presenter makes either click
        // do nothing.
        switch(sourceId) {
            case 1: {
                presenterNonNull = presenter != null;
                if (presenterNonNull) {
                    presenter.submitAction();
                }
                break;
            }
            case 2: {
                presenterNonNull = presenter != null;
                if (presenterNonNull) {
                    presenter.skipAction();
                }
                break;
            }
        }
    }

    public final boolean onAccountChanged(BindingAccount Account, int fieldId) {
        // Only whole-object notifications on the account set bit 0x1. Other field ids return false
        // and cause no rebind here.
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
        // Both listeners are set only on a full rebind. A new presenter needs no view update,
        // because onClick reads it at click time.
        if ((dirtyFlags & 0x4L) != 0) {
            this.loginButton.setOnClickListener(this.clickListener);
            this.actionButton.setOnClickListener(this.secondClickListener);
        }
        // Mask 0x5 means an account change or a full rebind. A presenter change alone (0x2) skips
        // this step, since 0x2 & 0x5 is 0.
        if ((dirtyFlags & 0x5L) != 0) {
            this.accountLayout.setAccount(account);
        }
        executeBindingsOn(this.accountLayout);
    }
}
