/*
 * Declares the views of a phone login screen: a VerifyCodeChecker and a login button, supplied
 * once by a subclass constructor. It also has public slots for the account data and the
 * VipLoginListener, which the subclass's setters fill.
 */
package account.databinding;

import android.view.View;
import android.widget.Button;

import androidx.databinding.ViewDataBinding;

import com.galtenor.user.account.controls.VerifyCodeChecker;
import com.galtenor.user.account.data.BindingAccount;
import account.login.VipLoginFragment;

public abstract class AccountPhoneBinding extends ViewDataBinding {
  public final VerifyCodeChecker codeChecker;

  public final Button loginButton;

  public AccountPhoneBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button loginButton, VerifyCodeChecker codeChecker) {
    super(_bindingComponent, _root, _localFieldCount);
    this.loginButton = loginButton;
    this.codeChecker = codeChecker;
  }

  /**
   * Returns the stored account data, or null until it is set.
   */
  public BindingAccount getAccountData() {
    return mAccountData;
  }

  public BindingAccount mAccountData;

  /**
   * The subclass reads this only when the login button is clicked.
   */
  public VipLoginFragment.VipLoginListener mListener;

  public abstract void setAccount(
      BindingAccount account);

  public abstract void setListener(
      VipLoginFragment.VipLoginListener vipLoginListener);
}
