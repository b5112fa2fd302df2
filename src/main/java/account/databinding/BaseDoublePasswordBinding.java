/*
 * Abstract binding for a screen with one button and two password inputs, keeping the views passed
 * to its constructor alongside a settable confirm handler and account. Subclasses implement the
 * two setters, which must store into doublePasswordHandler and account so that getAccount and
 * click handling see them.
 */
package account.databinding;

import android.view.View;
import android.widget.Button;

import androidx.databinding.ViewDataBinding;

import com.galtenor.user.account.controls.PasswordInput;
import com.galtenor.user.account.data.BindingAccount;

import account.password.ResetPasswordFragment;

public abstract class BaseDoublePasswordBinding extends ViewDataBinding {
  public BindingAccount getAccount() {
    return this.account;
  }

  /**
   * The third view argument is a PasswordInput despite its name, and it becomes passwordTwo.
   */
  public BaseDoublePasswordBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button button, PasswordInput passwordInput, PasswordInput textView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.button = button;
    this.passwordOne = passwordInput;
    this.passwordTwo = textView;
  }

  public final Button button;

  public final PasswordInput passwordOne;

  public final PasswordInput passwordTwo;

  public ResetPasswordFragment.ConfirmAction doublePasswordHandler;

  public BindingAccount account;

  public abstract void setHandler(ResetPasswordFragment.ConfirmAction confirmAction);

  public abstract void setAccount(BindingAccount account);
}
