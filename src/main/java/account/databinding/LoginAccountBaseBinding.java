/*
 * Declares the binding for a password login layout with a login button, an action button and a
 * password input. It also holds the presenter and the account it binds. Subclasses implement the
 * two setters that schedule a rebind.
 */
package account.databinding;

import android.view.View;
import android.widget.Button;

import androidx.databinding.ViewDataBinding;

import com.galtenor.user.account.controls.PasswordInput;
import com.galtenor.user.account.data.BindingAccount;
import account.password.SetPasswordFragment;

public abstract class LoginAccountBaseBinding extends ViewDataBinding {
    public final Button loginButton;
    public final Button actionButton;
    public final PasswordInput passwordInput;

    public SetPasswordFragment.SetPasswordActions presenter;

    public BindingAccount account;

    public LoginAccountBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                   Button loginButton, Button actionButton, PasswordInput passwordInput) {
        super(_bindingComponent, _root, _localFieldCount);
        this.loginButton = loginButton;
        this.actionButton = actionButton;
        this.passwordInput = passwordInput;
    }

    /**
     * Returns the account field, which setAccount assigns; it is null until an account is set.
     */
    public BindingAccount getAccount() {
        return account;
    }

    public abstract void setPresenter(SetPasswordFragment.SetPasswordActions Presenter);
    public abstract void setAccount(BindingAccount Account);
}
