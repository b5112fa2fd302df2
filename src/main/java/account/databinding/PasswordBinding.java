/*
 * Binds a password screen with a login button, a forgot-password text, a password input and an
 * included account layout. Setting the account or the password handler raises dirtyFlags bits and
 * requests a rebind. On a full invalidation, executeBindings attaches two click listeners and
 * passes the account on to the included layout. onClick maps source id 2 to onLoginClick and id 1
 * to onForgotPasswordClick on whichever handler is current.
 */
package account.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.galtenor.user.account.R;
import com.galtenor.user.account.controls.PasswordInput;
import com.galtenor.user.account.data.BindingAccount;

import app.callback2.BR;
import app.login.ResetPasswordFragment;
import callback.ClickCallbackListener;

public class PasswordBinding extends BasePasswordBinding implements ClickCallbackListener.ClickCallback {
  public static final ViewDataBinding.IncludedLayouts includedLayouts;

  public static final SparseIntArray viewsWithIds;

  public final LinearLayout rootLayout;

  public final AccountLayoutBinding accountLayout;

  public final View.OnClickListener secondClickListener;

  public final View.OnClickListener firstClickListener;

  public PasswordBinding(DataBindingComponent component, View root) {
    // Five slots: 0 is the root, 1 the text view, 2 the button, 3 the included account layout and
    // 4 the password input found by pi_pwd.
    this(component, root, ViewDataBinding.mapBindings(component, root, 5, includedLayouts, viewsWithIds));
  }

  public PasswordBinding(DataBindingComponent component, View root, Object[] bindings) {
    super(component, root, 1, (Button)bindings[2], (PasswordInput)bindings[4], (TextView)bindings[1]);
    this.button.setTag(null);
    this.accountLayout = (AccountLayoutBinding)bindings[3];
    setContainedBinding(this.accountLayout);
    this.rootLayout = (LinearLayout)bindings[0];
    this.rootLayout.setTag(null);
    this.textView.setTag(null);
    setRootTag(root);
    // The button gets id 2 and the text view id 1; swapping these would swap which handler method
    // each view triggers.
    this.secondClickListener = new ClickCallbackListener(this, 2);
    this.firstClickListener = new ClickCallbackListener(this, 1);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Setting exactly 0x4 clears the other bits and forces listener setup and the account push
      // on the next pass.
      this.dirtyFlags = 4L;
    } 
    this.accountLayout.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (this.dirtyFlags != 0L)
        return true; 
    } 
    if (this.accountLayout.hasPendingBindings())
      return true; 
    return false;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0:
        return onChangeAccount((BindingAccount)object, fieldId);
    } 
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    boolean variableSet = true;
    // Any other id leaves the binding unchanged and returns false.
    if (BR.account == variableId) {
      setAccount((BindingAccount)variable);
    } else if (BR.passwordHandler == variableId) {
      setHandler((ResetPasswordFragment.PasswordHandler)variable);
    } else {
      variableSet = false;
    } 
    return variableSet;
  }

  @Override
  public void setAccount(BindingAccount Account) {
    // Registers the new account as observed local field 0, which onFieldChange later dispatches
    // on.
    updateRegistration(0, Account);
    this.account = Account;
    synchronized (this) {
      this.dirtyFlags |= 0x1L;
    } 
    notifyPropertyChanged(BR.account);
    super.requestRebind();
  }

  @Override
  public void setHandler(ResetPasswordFragment.PasswordHandler Handler) {
    this.passwordHandler = Handler;
    synchronized (this) {
      this.dirtyFlags |= 0x2L;
    } 
    notifyPropertyChanged(BR.passwordHandler);
    super.requestRebind();
  }

  public final boolean onChangeAccount(BindingAccount Account, int fieldId) {
    // Ignores property-level changes on the account; only BR._all causes a rebind.
    if (fieldId == BR._all) {
      synchronized (this) {
        this.dirtyFlags |= 0x1L;
      } 
      return true;
    } 
    return false;
  }

  @Override
  public final void onClick(int mSourceId, View callbackArg_0) {
    boolean bool;
    ResetPasswordFragment.PasswordHandler handler;
    // Each case checks the local copy of the handler, so a click before setHandler has run, or
    // after the handler was set to null, does nothing. For example, tapping the text view sends id
    // 1 and calls onForgotPasswordClick.
    switch (mSourceId) {
      case 2:
        handler = this.passwordHandler;
        bool = false;
        if (handler != null)
          bool = true; 
        if (bool)
          handler.onLoginClick(); 
        break;
      case 1:
        handler = this.passwordHandler;
        bool = false;
        if (handler != null)
          bool = true; 
        if (bool)
          handler.onForgotPasswordClick(); 
        break;
    } 
  }

  @Override
  public void executeBindings() {
    long dirtyFlags = 0L;
    synchronized (this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0L;
    } 
    BindingAccount account = this.account;
    // Both listeners depend only on 0x4, so they are attached once per full invalidation and not
    // on each handler change.
    if ((dirtyFlags & 0x4L) != 0L) {
      this.button.setOnClickListener(this.secondClickListener);
      this.textView.setOnClickListener(this.firstClickListener);
    } 
    // Runs for an account change (0x1) or a full invalidation (0x4); with a null account the
    // included layout receives null.
    if ((dirtyFlags & 0x5L) != 0L)
      this.accountLayout.setAccount(account); 
    ViewDataBinding.executeBindingsOn(this.accountLayout);
  }

  static {
    includedLayouts = new ViewDataBinding.IncludedLayouts(5);
    includedLayouts.setIncludes(0, new String[] { "account_layout_login_account" }, new int[] { 3 }, new int[] { R.layout.account_layout_login_account });
    viewsWithIds = new SparseIntArray();
    viewsWithIds.put(R.id.pi_pwd, 4);
  }

  public long dirtyFlags = -1L;
}
