/*
 * Declares the binding for a layout that shows one account text view. It keeps that view and the
 * bound account. Setting the account, and scheduling the rebind that follows, is left to a
 * subclass.
 */
package account.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.galtenor.user.account.data.BindingAccount;

public abstract class AccountLayoutBinding extends ViewDataBinding {
    public final TextView accountText;

    public BindingAccount account;

    public AccountLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                TextView accountText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.accountText = accountText;
    }

    public abstract void setAccount(BindingAccount Account);
}
