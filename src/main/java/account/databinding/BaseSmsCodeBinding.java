/*
 * Abstract binding for a code-entry screen that pairs a button with a VerifyCodeChecker, holding a
 * back-action handler and an account that subclasses set through the abstract setters.
 */
package account.databinding;

import android.view.View;
import android.widget.Button;

import androidx.databinding.ViewDataBinding;

import com.galtenor.user.account.controls.VerifyCodeChecker;
import com.galtenor.user.account.data.BindingAccount;

import account.password.VerifyCodeFragment;

public abstract class BaseSmsCodeBinding extends ViewDataBinding {
  public BaseSmsCodeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button button, VerifyCodeChecker textView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.button = button;
    // The VerifyCodeChecker argument is named textView but is stored as verifyCodeChecker.
    this.verifyCodeChecker = textView;
  }

  public final Button button;

  public final VerifyCodeChecker verifyCodeChecker;

  public BindingAccount getAccount() {
    return this.account;
  }

  public VerifyCodeFragment.BackAction smsHandler;

  public BindingAccount account;

  public abstract void setHandler(VerifyCodeFragment.BackAction backAction);

  public abstract void setAccount(BindingAccount account);
}
