/*
 * Binds an account object to a single text view, copying the account's getAccount() value into it.
 * Setters and change callbacks only set bits in dirtyFlags and request a rebind. executeBindings
 * later reads and clears those bits under the instance lock and then updates the view. The account
 * is registered in local observer slot 0, so any change it reports comes back through
 * onFieldChange.
 */
package account.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtenor.user.account.data.BindingAccount;
import app.callback2.BR;

public class AccountLayoutBindingImpl extends AccountLayoutBinding {

    public static final IncludedLayouts includes = null;
    public static final SparseIntArray viewsWithIds = null;

    // 0x1: account, 0x2: account name, 0x4: rebind everything
    public long dirtyFlags = -1;

    public final LinearLayout rootLayout;

    public AccountLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // The layout has two bound views: index 0 is the root layout and index 1 is the account
        // text view, which is how the next constructor casts them.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, includes, viewsWithIds));
    }

    public AccountLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
                , (TextView) bindings[1]
        );
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.accountText.setTag(null);
        setRootTag(root);
        // Starts with a full rebind, so the text view is filled on the first executeBindings even
        // if no account has been set.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 4;
        }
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
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setAccount(BindingAccount Account) {
        // Moves the observer in slot 0 from the old account to the new one, so later property
        // changes of this object reach onAccountChanged.
        updateRegistration(0, Account);
        this.account = Account;
        synchronized(this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.account);
        super.requestRebind();
    }

    public final boolean onAccountChanged(BindingAccount Account, int fieldId) {
        // Returns true only for the two field ids it tracks, which marks the binding dirty and
        // lets the base binding schedule a rebind; any other field id is ignored.
        if (fieldId == BR._all) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.accountName) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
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
        String accountName = null;
        // Mask 0x7 covers all three bits, so any change rereads the name, whether it is a
        // whole-object change, a name-only change or a full invalidation. With a null account the
        // text is set to null.
        if ((dirtyFlags & 0x7L) != 0) {
            if (account != null) {
                accountName = account.getAccount();
            }
        }
        if ((dirtyFlags & 0x7L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.accountText, accountName);
        }
    }
}
