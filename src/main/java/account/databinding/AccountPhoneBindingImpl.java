/*
 * Binds a BindingAccount and a VipLoginListener to the phone login screen, which also contains an
 * included account layout with its own binding. A new account or a reported account change sets
 * dirty bits and requests a rebind. executeBindings hands the account to the included binding,
 * passes the account text to codeChecker as the phone number, and wires the login button once. It
 * then runs the included binding's pending work. A login click calls onLoginClick on the current
 * listener if one is set.
 */
package account.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import app.callback2.BR;
import callback.ClickCallbackListener;
import com.galtenor.user.account.R;
import com.galtenor.user.account.data.BindingAccount;
import account.login.VipLoginFragment;

public class AccountPhoneBindingImpl extends AccountPhoneBinding implements ClickCallbackListener.ClickCallback {

  public static final ViewDataBinding.IncludedLayouts sIncludes;

  public static final SparseIntArray sViewsWithIds;

  static {
    // Uses four slots. The root at slot 0 includes account_layout_login_account, whose binding
    // lands in slot 3.
    sIncludes = new ViewDataBinding.IncludedLayouts(4);
    sIncludes.setIncludes(0, new String[]{"account_layout_login_account"}, new int[]{3}, new int[]{R.layout.account_layout_login_account});
    sViewsWithIds = null;
  }

  public final View.OnClickListener mCallback2;

  /**
   * The bits are 0x1 for a new account, 0x2 for a new listener, 0x4 for an accountText change and
   * 0x8 for a full refresh. The field starts as all ones until invalidateAll runs.
   */
  public long mDirtyFlags = -1;

  public final LinearLayout mboundView0;

  public final AccountLayoutBinding mboundView1;

  public AccountPhoneBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }
  public AccountPhoneBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 1
        , (android.widget.Button) bindings[2]
        , (com.galtenor.user.account.controls.VerifyCodeChecker) bindings[1]
        );
    this.loginButton.setTag(null);
    this.mboundView1 = (AccountLayoutBinding) bindings[3];
    setContainedBinding(this.mboundView1);
    this.mboundView0 = (LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.codeChecker.setTag(null);
    setRootTag(root);
    // listeners
    mCallback2 = new ClickCallbackListener(this, 1);
    invalidateAll();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    // Reports pending work when either this binding or the included one has dirty bits.
    if (mboundView1.hasPendingBindings()) {
      return true;
    }
    return false;
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x8L;
    }
    // The included binding is invalidated too, so both refresh fully on the next pass.
    mboundView1.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    boolean variableSet = true;
    if (BR.account == variableId) {
      setAccount((BindingAccount) variable);
    }
    else if (BR.vipListener == variableId) {
      setListener((VipLoginFragment.VipLoginListener) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setAccount(BindingAccount Account) {
    updateRegistration(0, Account);
    this.mAccountData = Account;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.account);
    super.requestRebind();
  }
  @Override
  public void setListener(VipLoginFragment.VipLoginListener Listener) {
    this.mListener = Listener;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(BR.vipListener);
    super.requestRebind();
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onAccountChanged((BindingAccount) object, fieldId);
    }
    return false;
  }
  public final boolean onAccountChanged(BindingAccount AccountData, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    else if (fieldId == BR.accountText) {
      synchronized(this) {
          // An accountText change sets 0x4. That re-reads the account text for codeChecker (mask
          // 0xd) but does not call setAccount on the included binding (mask 0x9).
          mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }

  @Override
  public final void onClick(int sourceId, View callbackArg_0) {
    // localize variables for thread safety
    // listener != null
    boolean listenerJavaLangObjectNull = false;
    // listener
    VipLoginFragment.VipLoginListener listener = mListener;

    listenerJavaLangObjectNull = (listener) != (null);
    if (listenerJavaLangObjectNull) {
      listener.onLoginClick();
    }
  }

  @Override
  public void executeBindings() {
    long dirtyFlags = 0;
    synchronized (this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // accountData.account
    java.lang.String variableAccount = null;
    // accountData
    BindingAccount accountData = mAccountData;

    // Example: after invalidateAll the flags are 0x8. Then 0x8 & 0xd, 0x8 & 0x8 and 0x8 & 0x9 are
    // all nonzero, so the text is read, the click listener attached and the account passed down.
    if ((dirtyFlags & 0xdL) != 0) {
        if (accountData != null) {
              // read accountData.account
            variableAccount = accountData.getAccount();
        }
    }
    if ((dirtyFlags & 0x8L) != 0) {
        this.loginButton.setOnClickListener(mCallback2);
    }
    if ((dirtyFlags & 0x9L) != 0) {
        // A null account is passed down unchanged.
        this.mboundView1.setAccount(accountData);
    }
    if ((dirtyFlags & 0xdL) != 0) {
        // A null account yields a null phone number.
        this.codeChecker.setPhoneNum(variableAccount);
    }
    // The included binding runs last, so it sees the account just set.
    ViewDataBinding.executeBindingsOn(mboundView1);
  }
}
