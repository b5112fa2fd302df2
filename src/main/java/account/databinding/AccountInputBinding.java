/*
 * Declares the views of an account entry form: an input field, a clear icon, a next button and its
 * frame. A subclass constructor sets them once. The class also holds public slots for the account
 * data and the event handler that the subclass binds.
 */
package account.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import com.galtenor.user.account.data.BindingAccount;
import app.login.AccountInputFragment;

public abstract class AccountInputBinding extends ViewDataBinding {
  public final EditText accountInput;

  public final ImageView clearImage;

  public final Button nextButton;

  public final FrameLayout llInput;

  public AccountInputBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button nextButton, EditText accountInput, ImageView clearImage, FrameLayout llInput) {
    super(_bindingComponent, _root, _localFieldCount);
    this.nextButton = nextButton;
    this.accountInput = accountInput;
    this.clearImage = clearImage;
    this.llInput = llInput;
  }

  /**
   * Stored by the subclass's setAccount, which also observes the object for property changes.
   */
  public BindingAccount mAccountData;

  public AccountInputFragment.AccountEventHandler mListener;
}
