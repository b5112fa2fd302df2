/*
 * Binds an SMS verification layout made of a VerifyCodeChecker, a next button and an included
 * account layout. The account is observed as local field 0, and a whole-object change or a
 * phoneNum change sets dirtyFlags bits. executeBindings then pushes the account's getAccount value
 * into the checker through setPhoneNum and passes the account to the included layout. A click on
 * the button calls onGetCodeClick on the current verify handler.
 */
package account.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.galtenor.user.account.R;
import com.galtenor.user.account.controls.VerifyCodeChecker;
import com.galtenor.user.account.data.BindingAccount;

import app.callback2.BR;
import callback.ClickCallbackListener;
import verify.SmsVerifyFragment;

public class VerifyCodeBinding extends BaseVerifyCodeBinding implements ClickCallbackListener.ClickCallback {
  public static final ViewDataBinding.IncludedLayouts includedLayouts;

  public static final SparseIntArray viewsWithIds;

  public final LinearLayout rootLayout;

  public final AccountLayoutBinding accountLayout;

  public final View.OnClickListener clickListener;

  public VerifyCodeBinding(DataBindingComponent component, View root) {
    // Four slots: 0 is the root, 1 the checker, 2 the next button and 3 the included account
    // layout. viewsWithIds is null, so no slot is located by id.
    this(component, root, ViewDataBinding.mapBindings(component, root, 4, includedLayouts, viewsWithIds));
  }

  public VerifyCodeBinding(DataBindingComponent component, View root, Object[] bindings) {
    super(component, root, 1, (Button)bindings[2], (VerifyCodeChecker)bindings[1]);
    this.nextButton.setTag(null);
    this.accountLayout = (AccountLayoutBinding)bindings[3];
    setContainedBinding(this.accountLayout);
    this.rootLayout = (LinearLayout)bindings[0];
    this.rootLayout.setTag(null);
    this.verifyCodeChecker.setTag(null);
    setRootTag(root);
    this.clickListener = new ClickCallbackListener(this, 1);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Bit 0x8 is the full-invalidation bit here because 0x4 is taken by phoneNum; 0x8 passes all
      // three masks in executeBindings.
      this.dirtyFlags = 8L;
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
    } else if (BR.verifyHandler == variableId) {
      setHandler((SmsVerifyFragment.VerifyCodeHandler)variable);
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
  public void setHandler(SmsVerifyFragment.VerifyCodeHandler Handler) {
    this.verifyHandler = Handler;
    synchronized (this) {
      this.dirtyFlags |= 0x2L;
    } 
    notifyPropertyChanged(BR.verifyHandler);
    super.requestRebind();
  }

  public final boolean onChangeAccount(BindingAccount Account, int fieldId) {
    if (fieldId == BR._all) {
      synchronized (this) {
        this.dirtyFlags |= 0x1L;
      } 
      return true;
    } 
    // A phoneNum notification sets only 0x4, which reaches the checker through mask 0xD but not
    // the included layout, whose mask is 0x9.
    if (fieldId == BR.phoneNum) {
      synchronized (this) {
        this.dirtyFlags |= 0x4L;
      } 
      return true;
    } 
    return false;
  }

  @Override
  public final void onClick(int mSourceId, View callbackArg_0) {
    // Only source id 1 exists, so it is not checked.
    boolean bool = false;
    SmsVerifyFragment.VerifyCodeHandler handler = this.verifyHandler;
    if (handler != null)
      bool = true; 
    if (bool)
      handler.onGetCodeClick(); 
  }

  @Override
  public void executeBindings() {
    long dirtyFlags = 0L;
    synchronized (this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0L;
    } 
    String phoneNum = null;
    BindingAccount account = this.account;
    // 0xD is 0x1|0x4|0x8, so the number is recomputed on an account change, a phoneNum change or a
    // full invalidation. For example, a phoneNum change gives 0x4, and 0x4 & 0xD = 0x4, so the
    // value is re-read.
    if ((dirtyFlags & 0xDL) != 0L) {
      // A null account leaves phoneNum null, and null is what setPhoneNum receives.
      if (account != null)
        phoneNum = account.getAccount(); 
    }
    if ((dirtyFlags & 0x8L) != 0L)
      this.nextButton.setOnClickListener(this.clickListener); 
    // Mask 0x9 leaves out 0x4, so a change to phoneNum alone leaves the included layout untouched.
    if ((dirtyFlags & 0x9L) != 0L)
      this.accountLayout.setAccount(account); 
    if ((dirtyFlags & 0xDL) != 0L)
      this.verifyCodeChecker.setPhoneNum(phoneNum); 
    ViewDataBinding.executeBindingsOn(this.accountLayout);
  }

  static {
    includedLayouts = new ViewDataBinding.IncludedLayouts(4);
    includedLayouts.setIncludes(0, new String[] { "account_layout_login_account" }, new int[] { 3 }, new int[] { R.layout.account_layout_login_account });
    // A null table means mapBindings has no views to look up by id for this layout.
    viewsWithIds = null;
  }

  public long dirtyFlags = -1L;
}
