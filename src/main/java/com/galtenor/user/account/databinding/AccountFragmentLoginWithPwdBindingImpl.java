/*
 * Binds the password login layout to a click listener holder and a BindingAccount with a bit-flag
 * rebind scheme. Setters and observed account changes set bits in mDirtyFlags and request a
 * rebind. executeBindings then installs three click listeners after a full invalidation and passes
 * the account to the included account layout. Each click arrives in _internalCallbackOnClick with
 * the source id its listener was built with, and the switch calls the matching listener method
 * when a listener is set.
 */
package com.galtenor.user.account.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LifecycleOwner;

import com.galtenor.user.account.BR;
import com.galtenor.user.account.R;
import com.galtenor.user.account.controls.PasswordInput;
import com.galtenor.user.account.data.BindingAccount;
import com.galtenor.user.account.generated.callback.OnClickListener;
import com.galtenor.user.account.ui.login.FragmentLoginWithPwd;

public class AccountFragmentLoginWithPwdBindingImpl extends AccountFragmentLoginWithPwdBinding implements OnClickListener.Listener {

  @Nullable
  private static final IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Six slots: 0 the root LinearLayout, 1 the forget-password text, 2 the login button, 3 the
    // login-with-code text, 4 the included account binding and 5 the password input.
    sIncludes = new IncludedLayouts(6);
    sIncludes.setIncludes(0, 
                new String[] {"account_layout_login_account"}, new int[] {4}, new int[] {R.layout.account_layout_login_account});
    sViewsWithIds = new SparseIntArray();
    // The password input is found by its id alone, because it has no binding expression.
    sViewsWithIds.put(R.id.pi_pwd, 5);
  }
  // views
  @NonNull
  private final LinearLayout mboundView01;

  /**
   * The included layout binding keeps its own dirty flags, so invalidation, pending checks, the
   * lifecycle owner and execution are forwarded to it.
   */
  @Nullable
  private final AccountLayoutLoginAccountBinding mboundView0;

  @Nullable
  private final android.view.View.OnClickListener mCallback19;

  @Nullable
  private final android.view.View.OnClickListener mCallback17;

  @Nullable
  private final android.view.View.OnClickListener mCallback18;

  /**
   * Starts with every bit set, until the constructor's invalidateAll narrows it to 0x4.
   */
  private long mDirtyFlags = -1L;

  public AccountFragmentLoginWithPwdBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  private AccountFragmentLoginWithPwdBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The 1 is the number of observed local fields; only the account is registered, at local field
    // id 0.
    super(bindingComponent, root, 1
        , (Button) bindings[2]
        , (PasswordInput) bindings[5]
        , (TextView) bindings[1]
        , (TextView) bindings[3]
        );
    this.btnLogin.setTag(null);
    this.mboundView0 = (AccountLayoutLoginAccountBinding) bindings[4];
    // Marks the child as contained so this binding can run its bindings through executeBindingsOn.
    setContainedBinding(this.mboundView0);
    this.mboundView01 = (LinearLayout) bindings[0];
    this.mboundView01.setTag(null);
    this.tvForgetPwd.setTag(null);
    this.tvLoginCode.setTag(null);
    setRootTag(root);
    // listeners
    mCallback19 = new OnClickListener(this, 3);
    mCallback17 = new OnClickListener(this, 1);
    mCallback18 = new OnClickListener(this, 2);
    // Sets the full bit so the first executeBindings installs every listener and passes the
    // account.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Assigns only 0x4, which is part of both masks tested in executeBindings (0x4 and 0x5), so
      // every view is refreshed.
      mDirtyFlags = 0x4L;
    }
    // The child's flags are separate from this object's, so it must be invalidated on its own.
    mboundView0.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // Bindings are pending when this object has any dirty bit set or when the included binding
      // still has work.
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
    if (BR.bindingListener == variableId) {
      setBindingListener((FragmentLoginWithPwd.BindingListener) variable);
    }
    else if (BR.bindingAccount == variableId) {
      setBindingAccount((BindingAccount) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setBindingListener(@Nullable FragmentLoginWithPwd.BindingListener BindingListener) {
    this.mBindingListener = BindingListener;
    synchronized(this) {
      // Neither executeBindings mask contains 0x2. Every click case reads mBindingListener when
      // the click happens, so a new listener takes effect without rebinding.
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(BR.bindingListener);
    super.requestRebind();
  }

  @Override
  public void setBindingAccount(@Nullable BindingAccount BindingAccount) {
    // Moves observation at local field 0 to the new account, so its change events reach
    // onFieldChange.
    updateRegistration(0, BindingAccount);
    this.mBindingAccount = BindingAccount;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.bindingAccount);
    super.requestRebind();
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    mboundView0.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Local field 0 is the only registered field; any other id returns false, which means no
    // rebind.
    switch (localFieldId) {
      case 0 :
      return onChangeBindingAccount((BindingAccount) object, fieldId);
    }
    return false;
  }

  private boolean onChangeBindingAccount(BindingAccount BindingAccount, int fieldId) {
    // Only a whole-object change marks the account dirty. A change to a single property returns
    // false.
    if (fieldId == BR._all) {
      synchronized(this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Taking and clearing the flags under the lock lets setter calls made during binding set new
    // bits for another pass.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    FragmentLoginWithPwd.BindingListener bindingListener = mBindingListener;
    BindingAccount bindingAccount = mBindingAccount;
    // Bit 0x4 comes only from invalidateAll, so the three listeners are installed once per full
    // invalidation.
    if ((dirtyFlags & 0x4L) != 0) {
      this.btnLogin.setOnClickListener(mCallback18);
      this.tvForgetPwd.setOnClickListener(mCallback17);
      this.tvLoginCode.setOnClickListener(mCallback19);
    }
    // With only the account bit set (0x1), 0x1 & 0x5 is nonzero and the child gets the account,
    // while the listener block above is skipped.
    if ((dirtyFlags & 0x5L) != 0) {
      this.mboundView0.setBindingAccount(bindingAccount);
    }
    // This runs after the child's variable is set, so the included layout shows the new account in
    // the same pass.
    executeBindingsOn(mboundView0);
  }

  // callback impls
  @Override
  public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        // An id that matches no case falls through the switch and does nothing.
        switch(sourceId) {
        case 1: {
          // localize variables for thread safety
          FragmentLoginWithPwd.BindingListener bindingListener = mBindingListener;
          // bindingListener != null
          boolean bindingListenerJavaLangObjectNull = false;



          // The listener is read once into a local, so the null check and the call use the same
          // reference. A click with no listener is ignored.
          bindingListenerJavaLangObjectNull = (bindingListener) != (null);
          if (bindingListenerJavaLangObjectNull) {


            bindingListener.clickForget();
          }
          break;
        }
        case 2: {
          // localize variables for thread safety
          FragmentLoginWithPwd.BindingListener bindingListener = mBindingListener;
          // bindingListener != null
          boolean bindingListenerJavaLangObjectNull = false;



          bindingListenerJavaLangObjectNull = (bindingListener) != (null);
          if (bindingListenerJavaLangObjectNull) {


            // Source id 2 belongs to the login button.
            bindingListener.clickLogin();
          }
          break;
        }
        case 3: {
          // localize variables for thread safety
          FragmentLoginWithPwd.BindingListener bindingListener = mBindingListener;
          // bindingListener != null
          boolean bindingListenerJavaLangObjectNull = false;



          bindingListenerJavaLangObjectNull = (bindingListener) != (null);
          if (bindingListenerJavaLangObjectNull) {


            // Source id 3 belongs to the login-with-code text.
            bindingListener.clickLoginWithCode();
          }
          break;
        }
    }
  }
}
