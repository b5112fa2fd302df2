/*
 * Abstract binding for an SMS verification screen holding a next button and a VerifyCodeChecker,
 * with a verify handler and account kept in public fields. VerifyCodeBinding fills them through
 * setHandler and setAccount and reads them when it rebinds or handles clicks.
 */
package account.databinding;

import android.view.View;
import android.widget.Button;

import androidx.databinding.ViewDataBinding;

import com.galtenor.user.account.controls.VerifyCodeChecker;
import com.galtenor.user.account.data.BindingAccount;

import verify.SmsVerifyFragment;

public abstract class BaseVerifyCodeBinding extends ViewDataBinding {
  public BaseVerifyCodeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button nextButton, VerifyCodeChecker verifyCodeChecker) {
    super(_bindingComponent, _root, _localFieldCount);
    this.nextButton = nextButton;
    this.verifyCodeChecker = verifyCodeChecker;
  }

  public final Button nextButton;

  public final VerifyCodeChecker verifyCodeChecker;

  /**
   * Returns the last account stored, which is null until setAccount has run.
   */
  public BindingAccount getAccount() {
    return this.account;
  }

  public SmsVerifyFragment.VerifyCodeHandler verifyHandler;

  public BindingAccount account;

  public abstract void setHandler(SmsVerifyFragment.VerifyCodeHandler verifyHandler);

  public abstract void setAccount(BindingAccount account);
}
