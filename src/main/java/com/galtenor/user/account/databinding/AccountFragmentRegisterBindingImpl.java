/*
 * Binds the registration layout to a BindingAccount and a register handler with a bit-flag rebind
 * scheme. The account is observed: a whole-object change sets bit 0x1 and an account-property
 * change sets bit 0x4. Each bit selects which views executeBindings refreshes, and the account
 * text is copied into the verify code checker as its phone number. A register button click comes
 * back through _internalCallbackOnClick and reaches the handler only when one is set.
 */
package com.galtenor.user.account.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LifecycleOwner;

import com.galtenor.user.account.BR;
import com.galtenor.user.account.R;
import com.galtenor.user.account.controls.VerifyCodeChecker;
import com.galtenor.user.account.data.BindingAccount;
import com.galtenor.user.account.generated.callback.OnClickListener;
import com.galtenor.user.account.ui.register.FragmentRegister;

public class AccountFragmentRegisterBindingImpl extends AccountFragmentRegisterBinding implements OnClickListener.Listener {

  @Nullable
  private static final IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Four slots: 0 the root LinearLayout, 1 the verify code checker, 2 the register button and 3
    // the included account binding.
    sIncludes = new IncludedLayouts(4);
    sIncludes.setIncludes(0, 
                new String[] {"account_layout_login_account"}, new int[] {3}, new int[] {R.layout.account_layout_login_account});
    // No view is looked up by id alone; the checker and the button come from slots 1 and 2 of the
    // mapped array.
    sViewsWithIds = null;
  }
  // views
  @NonNull
  private final LinearLayout mboundView01;

  @Nullable
  private final AccountLayoutLoginAccountBinding mboundView0;

  @Nullable
  private final android.view.View.OnClickListener mCallback11;

  /**
   * Starts with every bit set, until the constructor's invalidateAll narrows it to 0x8.
   */
  private long mDirtyFlags = -1L;

  public AccountFragmentRegisterBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  private AccountFragmentRegisterBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The 1 means only one object, the account at local field 0, is observed.
    super(bindingComponent, root, 1
        , (Button) bindings[2]
        , (VerifyCodeChecker) bindings[1]
        );
    this.btnRegister.setTag(null);
    this.mboundView0 = (AccountLayoutLoginAccountBinding) bindings[3];
    setContainedBinding(this.mboundView0);
    this.mboundView01 = (LinearLayout) bindings[0];
    this.mboundView01.setTag(null);
    // The checker's tag is cleared because it receives a bound value through setPhoneNum.
    this.vccChecker.setTag(null);
    setRootTag(root);
    // listeners
    mCallback11 = new OnClickListener(this, 1);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Bit 0x8 is part of all three masks tested in executeBindings (0x8, 0x9 and 0xd), so a full
      // invalidation refreshes every view.
      mDirtyFlags = 0x8L;
    }
    mboundView0.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    if (mboundView0.hasPendingBindings()) {
      return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    // An unknown variable id returns false and changes nothing.
    if (BR.bindingAccount == variableId) {
      setBindingAccount((BindingAccount) variable);
    }
    else if (BR.registerHandler == variableId) {
      setRegisterHandler((FragmentRegister.RegisterHandler) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setBindingAccount(@Nullable BindingAccount BindingAccount) {
    // Moves observation at local field 0 to the new account, so both whole-object and
    // account-property changes reach onFieldChange.
    updateRegistration(0, BindingAccount);
    this.mBindingAccount = BindingAccount;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.bindingAccount);
    super.requestRebind();
  }

  @Override
  public void setRegisterHandler(@Nullable FragmentRegister.RegisterHandler RegisterHandler) {
    this.mRegisterHandler = RegisterHandler;
    synchronized(this) {
      // None of the executeBindings masks contains 0x2; the click callback reads mRegisterHandler
      // when the click happens.
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(BR.registerHandler);
    super.requestRebind();
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    mboundView0.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
      return onChangeBindingAccount((BindingAccount) object, fieldId);
    }
    return false;
  }

  private boolean onChangeBindingAccount(BindingAccount BindingAccount, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    else if (fieldId == BR.account) {
      synchronized(this) {
        mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    BindingAccount bindingAccount = mBindingAccount;
    FragmentRegister.RegisterHandler registerHandler = mRegisterHandler;
    String bindingAccountAccount = null;
    // 0xd is 0x1, 0x4 and 0x8 combined. A null account leaves bindingAccountAccount null, and that
    // null is still passed to setPhoneNum.
    if ((dirtyFlags & 0xdL) != 0) {
      if (bindingAccount != null) {
        // read bindingAccount.account
        bindingAccountAccount = bindingAccount.getAccount();
      }
    }
    if ((dirtyFlags & 0x8L) != 0) {
      // The click listener is installed only after a full invalidation.
      this.btnRegister.setOnClickListener(mCallback11);
    }
    if ((dirtyFlags & 0x9L) != 0) {
      // 0x9 covers a new account (0x1) or a full invalidation (0x8), but not a change to a single
      // account property.
      this.mboundView0.setBindingAccount(bindingAccount);
    }
    if ((dirtyFlags & 0xdL) != 0) {
      // Uses the same 0xd mask as the read above, so the checker always receives the value just
      // read.
      this.vccChecker.setPhoneNum(bindingAccountAccount);
    }
    // Runs the child's pending bindings after its account is set, in the same pass.
    executeBindingsOn(mboundView0);
  }

  // callback impls
  @Override
  public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
    // localize variables for thread safety
    FragmentRegister.RegisterHandler registerHandler = mRegisterHandler;
    // registerHandler != null
    boolean registerHandlerJavaLangObjectNull = false;



    // The handler is read once into a local, so the null check and the call use the same
    // reference. A click with no handler does nothing.
    registerHandlerJavaLangObjectNull = (registerHandler) != (null);
    if (registerHandlerJavaLangObjectNull) {


      registerHandler.registerClick();
    }
  }
}
