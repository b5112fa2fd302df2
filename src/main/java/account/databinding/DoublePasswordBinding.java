/*
 * Binds a two-password reset layout. The constructor maps the inflated view tree into the button,
 * the two password inputs and an included account layout, then invalidateAll schedules a first
 * rebind. The setters record the account or the confirm handler and raise bits in dirtyFlags.
 * executeBindings later consumes those bits, wiring the button's click listener and pushing the
 * account into the included layout. Clicks arrive through onClick, which calls the current
 * handler's confirm if one is set. The account is observed as local field 0, so a whole-object
 * change notification marks it dirty again.
 */
package account.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.galtenor.user.account.R;
import com.galtenor.user.account.controls.PasswordInput;
import com.galtenor.user.account.data.BindingAccount;

import account.password.ResetPasswordFragment;
import app.callback2.BR;
import callback.ClickCallbackListener;

public class DoublePasswordBinding extends BaseDoublePasswordBinding implements ClickCallbackListener.ClickCallback {
  public static final ViewDataBinding.IncludedLayouts includedLayouts;

  public static final SparseIntArray viewsWithIds;

  public final LinearLayout rootLayout;

  public final AccountLayoutBinding accountLayout;

  public final View.OnClickListener clickListener;

  public DoublePasswordBinding(DataBindingComponent component, View root) {
    // mapBindings fills a five-slot array: 0 is the root LinearLayout, 1 the button, 2 the
    // included account layout, and 3 and 4 the password inputs found by id.
    this(component, root, ViewDataBinding.mapBindings(component, root, 5, includedLayouts, viewsWithIds));
  }

  public DoublePasswordBinding(DataBindingComponent component, View root, Object[] bindings) {
    super(component, root, 1, (Button)bindings[1], (PasswordInput)bindings[3], (PasswordInput)bindings[4]);
    this.button.setTag(null);
    this.accountLayout = (AccountLayoutBinding)bindings[2];
    setContainedBinding(this.accountLayout);
    this.rootLayout = (LinearLayout)bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    // Source id 1 is the only id used here, so onClick does not need to check it.
    this.clickListener = new ClickCallbackListener(this, 1);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Assigning rather than OR-ing drops any pending account or handler bits. 0x4 alone still
      // passes both tests in executeBindings, so the listener is set and the account is pushed.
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
    if (BR.account == variableId) {
      setAccount((BindingAccount)variable);
    } else if (BR.passwordHandler == variableId) {
      setHandler((ResetPasswordFragment.ConfirmAction)variable);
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
  public void setHandler(ResetPasswordFragment.ConfirmAction Handler) {
    this.doublePasswordHandler = Handler;
    synchronized (this) {
      this.dirtyFlags |= 0x2L;
    } 
    notifyPropertyChanged(BR.passwordHandler);
    super.requestRebind();
  }

  public final boolean onChangeAccount(BindingAccount Account, int fieldId) {
    // Only a whole-object notification (BR._all) marks the account dirty; changes to individual
    // properties return false and trigger no rebind here.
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
    boolean bool = false;
    ResetPasswordFragment.ConfirmAction handler = this.doublePasswordHandler;
    if (handler != null)
      bool = true; 
    if (bool)
      handler.confirm(); 
  }

  @Override
  public void executeBindings() {
    long dirtyFlags = 0L;
    synchronized (this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0L;
    } 
    BindingAccount account = this.account;
    // Bit 0x4 is set only by invalidateAll, so the listener is attached on the first pass and
    // after each full invalidation.
    if ((dirtyFlags & 0x4L) != 0L)
      this.button.setOnClickListener(this.clickListener); 
    // Mask 0x5 covers an account change (0x1) or a full invalidation (0x4). A handler change (0x2)
    // alone updates no view, because onClick reads the handler at click time.
    if ((dirtyFlags & 0x5L) != 0L)
      this.accountLayout.setAccount(account); 
    ViewDataBinding.executeBindingsOn(this.accountLayout);
  }

  static {
    includedLayouts = new ViewDataBinding.IncludedLayouts(5);
    includedLayouts.setIncludes(0, new String[] { "account_layout_login_account" }, new int[] { 2 }, new int[] { R.layout.account_layout_login_account });
    viewsWithIds = new SparseIntArray();
    viewsWithIds.put(R.id.pi_pwd_one, 3);
    viewsWithIds.put(R.id.pi_pwd_two, 4);
  }

  /**
   * Starts at -1 with all bits set, but the constructor's invalidateAll replaces it with 4 before
   * any rebind runs.
   */
  public long dirtyFlags = -1L;
}
