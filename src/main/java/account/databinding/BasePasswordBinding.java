/*
 * Abstract binding for a single-password screen with a button, a password input and a text view.
 * The views are fixed, while the password handler and account are public fields that subclass
 * setters fill and getAccount returns.
 */
package account.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.galtenor.user.account.controls.PasswordInput;
import com.galtenor.user.account.data.BindingAccount;

import app.login.ResetPasswordFragment;

public abstract class BasePasswordBinding extends ViewDataBinding {
  public BindingAccount getAccount() {
    return this.account;
  }

  public BasePasswordBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button button, PasswordInput passwordInput, TextView textView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.button = button;
    this.passwordInput = passwordInput;
    this.textView = textView;
  }

  public final Button button;

  public final PasswordInput passwordInput;

  public final TextView textView;

  /**
   * PasswordBinding reads this field when a click happens rather than binding it into a view, so
   * replacing it takes effect on the next click.
   */
  public ResetPasswordFragment.PasswordHandler passwordHandler;

  public BindingAccount account;

  public abstract void setHandler(ResetPasswordFragment.PasswordHandler passwordHandler);

  public abstract void setAccount(BindingAccount account);
}
