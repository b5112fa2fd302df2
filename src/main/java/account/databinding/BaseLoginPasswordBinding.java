/*
 * Abstract binding for a password login screen that holds the login button, the password input and
 * two clickable text views, plus a mutable login listener and account. Concrete subclasses supply
 * setHandler and setAccount, which fill the public fields that getAccount and click dispatch read.
 */
package account.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.galtenor.user.account.controls.PasswordInput;
import com.galtenor.user.account.data.BindingAccount;

import account.login.LoginWithPasswordFragment;

public abstract class BaseLoginPasswordBinding extends ViewDataBinding {
  public BindingAccount getAccount() {
    return this.account;
  }

  /**
   * secondTextView is stored as subPageText and firstTextView as codeLoginText, so callers must
   * pass the text views in this order.
   */
  public BaseLoginPasswordBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button loginButton, PasswordInput passwordInput, TextView secondTextView,
      TextView firstTextView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.loginButton = loginButton;
    this.passwordInput = passwordInput;
    this.subPageText = secondTextView;
    this.codeLoginText = firstTextView;
  }

  public final Button loginButton;

  public final PasswordInput passwordInput;

  public final TextView subPageText;

  public final TextView codeLoginText;

  public LoginWithPasswordFragment.PasswordLoginListener loginHandler;

  public BindingAccount account;

  public abstract void setHandler(LoginWithPasswordFragment.PasswordLoginListener loginHandler);

  public abstract void setAccount(BindingAccount account);
}
