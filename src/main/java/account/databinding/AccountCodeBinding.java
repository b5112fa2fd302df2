/*
 * Holds the views and variables for a verification-code screen. A subclass constructor passes in a
 * VerifyCodeChecker and a next button, which are kept in final fields. Subclasses store the
 * account data and LoginCodeListener through the two abstract setters.
 */
package account.databinding;

import android.view.View;
import android.widget.Button;

import androidx.databinding.ViewDataBinding;

import com.galtenor.user.account.controls.VerifyCodeChecker;
import com.galtenor.user.account.data.BindingAccount;
import account.login.LoginWithCodeFragment;

public abstract class AccountCodeBinding extends ViewDataBinding {
  public final VerifyCodeChecker checker;

  public final Button nextButton;

  public AccountCodeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button nextButton, VerifyCodeChecker checker) {
    super(_bindingComponent, _root, _localFieldCount);
    this.nextButton = nextButton;
    this.checker = checker;
  }

  /**
   * Returns mAccountData as last stored. It is null until something assigns the field, such as a
   * setAccount implementation.
   */
  public BindingAccount getAccountData() {
    return mAccountData;
  }

  public BindingAccount mAccountData;

  public LoginWithCodeFragment.LoginCodeListener mListener;

  public abstract void setAccount(
      BindingAccount account);

  public abstract void setListener(
      LoginWithCodeFragment.LoginCodeListener loginCodeListener);
}
