/*
 * Declares the login screen's view references, handed in once by a subclass constructor. They
 * include the account field, the agreement checkbox, the status text, the next button, and the
 * back and secondary image buttons. The subclass implements three setters that store an account
 * model, an event handler and an agreement model into the public fields here, then refresh the
 * views from them.
 */
package account.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import account.agreement.AgreementViewModel;
import com.galtenor.user.account.data.BindingAccount;
import app.login.AccountInputFragment;

public abstract class AccountLoginBinding extends ViewDataBinding {
  public final CheckBox agreeCheckBox;

  public final EditText etAccount;

  public final LinearLayout freePasswordLayout;

  public final ImageView ivBack;

  public final ImageView ivWx;

  public final ImageView ivWxLogin;

  public final FrameLayout llInput;

  public final Button nextButton;

  public final TextView tvStatus;

  public final TextView tvWxLogin;

  /**
   * The subclass reads this when a click or text change happens, not while binding views.
   */
  public AccountInputFragment.AccountEventHandler mListener;

  /**
   * Supplies the protocol text builder shown in tvStatus. Changes to it are picked up only through
   * setAgreement.
   */
  public AgreementViewModel mAgreement;

  public AccountLoginBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckBox agreeCheckBox, TextView tvStatus, Button nextButton, EditText etAccount,
      LinearLayout freePasswordLayout, ImageView ivWx, ImageView ivBack, ImageView ivWxLogin,
      FrameLayout llInput, TextView tvWxLogin) {
    super(_bindingComponent, _root, _localFieldCount);
    this.agreeCheckBox = agreeCheckBox;
    this.tvStatus = tvStatus;
    this.nextButton = nextButton;
    this.etAccount = etAccount;
    this.freePasswordLayout = freePasswordLayout;
    this.ivWx = ivWx;
    this.ivBack = ivBack;
    this.ivWxLogin = ivWxLogin;
    this.llInput = llInput;
    this.tvWxLogin = tvWxLogin;
  }

  /**
   * Returns the stored account model, or null until one is set.
   */
  public BindingAccount getAccountData() {
    return mAccountData;
  }

  public BindingAccount mAccountData;

  public abstract void setAccount(
      BindingAccount account);

  public abstract void setListener(
      AccountInputFragment.AccountEventHandler accountEventHandler);

  public abstract void setAgreement(AgreementViewModel agreement);
}
