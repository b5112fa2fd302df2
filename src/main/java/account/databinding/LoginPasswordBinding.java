/*
 * Binds a password login layout with a login button, a password input, two clickable text views
 * and an included account layout. Setting the account or the login listener marks bits in
 * dirtyFlags and requests a rebind. On a full invalidation, executeBindings attaches three click
 * listeners and forwards the account to the included layout. Each view's listener carries its own
 * source id, and onClick routes that id to the matching method on the current listener. The
 * account is observed as local field 0, and only whole-object notifications mark it dirty.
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

import account.login.LoginWithPasswordFragment;
import app.callback2.BR;
import callback.ClickCallbackListener;

public class LoginPasswordBinding extends BaseLoginPasswordBinding implements ClickCallbackListener.ClickCallback {
  public static final ViewDataBinding.IncludedLayouts includedLayouts;

  public static final SparseIntArray viewsWithIds;

  public final LinearLayout rootLayout;

  public final AccountLayoutBinding accountLayout;

  public final View.OnClickListener clickListener;

  public final View.OnClickListener loginClickListener;

  public final View.OnClickListener codeLoginClickListener;

  public LoginPasswordBinding(DataBindingComponent component, View root) {
    // The six slots are 0 the root, 1 the sub-page text, 2 the login button, 3 the code-login
    // text, 4 the included account layout and 5 the password input found by pi_pwd.
    this(component, root, ViewDataBinding.mapBindings(component, root, 6, includedLayouts, viewsWithIds));
  }

  public LoginPasswordBinding(DataBindingComponent component, View root, Object[] bindings) {
    super(component, root, 1, (Button)bindings[2], (PasswordInput)bindings[5], (TextView)bindings[1], (TextView)bindings[3]);
    this.loginButton.setTag(null);
    this.accountLayout = (AccountLayoutBinding)bindings[4];
    setContainedBinding(this.accountLayout);
    this.rootLayout = (LinearLayout)bindings[0];
    this.rootLayout.setTag(null);
    this.codeLoginText.setTag(null);
    this.subPageText.setTag(null);
    setRootTag(root);
    // Ids 1, 2 and 3 go to the sub-page text, the login button and the code-login text
    // respectively, matching the cases in onClick.
    this.clickListener = new ClickCallbackListener(this, 1);
    this.loginClickListener = new ClickCallbackListener(this, 2);
    this.codeLoginClickListener = new ClickCallbackListener(this, 3);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Replaces any pending bits with 0x4. That bit passes both tests in executeBindings, so the
      // listeners and the account are rebound together.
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
    // Returns false for any other variable id, so the caller knows the variable was not consumed.
    if (BR.account == variableId) {
      setAccount((BindingAccount)variable);
    } else if (BR.loginHandler == variableId) {
      setHandler((LoginWithPasswordFragment.PasswordLoginListener)variable);
    } else {
      variableSet = false;
    } 
    return variableSet;
  }

  @Override
  public void setAccount(BindingAccount Account) {
    updateRegistration(0, Account);
    this.account = Account;
    synchronized (this) {
      this.dirtyFlags |= 0x1L;
    } 
    notifyPropertyChanged(BR.account);
    super.requestRebind();
  }

  @Override
  public void setHandler(LoginWithPasswordFragment.PasswordLoginListener Handler) {
    this.loginHandler = Handler;
    synchronized (this) {
      this.dirtyFlags |= 0x2L;
    } 
    notifyPropertyChanged(BR.loginHandler);
    super.requestRebind();
  }

  public final boolean onChangeAccount(BindingAccount Account, int fieldId) {
    // Property-level changes on the account are ignored; only BR._all returns true and schedules a
    // rebind.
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
    LoginWithPasswordFragment.PasswordLoginListener handler;
    // Each case copies loginHandler to a local first and does nothing when it is null, so a click
    // before setHandler has run is dropped. For example, tapping the login button delivers id 2
    // and calls onLoginClick.
    switch (mSourceId) {
      case 3:
        handler = this.loginHandler;
        bool = false;
        if (handler != null)
          bool = true; 
        if (bool)
          handler.onCodeLoginClick(); 
        break;
      case 2:
        handler = this.loginHandler;
        bool = false;
        if (handler != null)
          bool = true; 
        if (bool)
          handler.onLoginClick(); 
        break;
      case 1:
        handler = this.loginHandler;
        bool = false;
        if (handler != null)
          bool = true; 
        if (bool)
          handler.onSubPageClick(); 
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
    // Listener attachment depends only on bit 0x4, so changing the handler (0x2) never re-attaches
    // the listeners; the handler is resolved at click time.
    if ((dirtyFlags & 0x4L) != 0L) {
      this.loginButton.setOnClickListener(this.loginClickListener);
      this.subPageText.setOnClickListener(this.clickListener);
      this.codeLoginText.setOnClickListener(this.codeLoginClickListener);
    } 
    // Runs when the account changed (0x1) or after invalidateAll (0x4).
    if ((dirtyFlags & 0x5L) != 0L)
      this.accountLayout.setAccount(account); 
    // Executes the included layout's pending bindings on every pass, even when no account bit was
    // set on this binding.
    ViewDataBinding.executeBindingsOn(this.accountLayout);
  }

  static {
    includedLayouts = new ViewDataBinding.IncludedLayouts(6);
    includedLayouts.setIncludes(0, new String[] { "account_layout_login_account" }, new int[] { 4 }, new int[] { R.layout.account_layout_login_account });
    viewsWithIds = new SparseIntArray();
    viewsWithIds.put(R.id.pi_pwd, 5);
  }

  public long dirtyFlags = -1L;
}
