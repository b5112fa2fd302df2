/*
 * Binds a BindingAccount and an AccountEventHandler to the account entry form in both directions.
 * Setting either value, or a property change reported by the account, sets a dirty bit and
 * requests a rebind. executeBindings then pushes the account text into the field and enables the
 * next button only when the account is not empty. Typing flows back through accountWatcher, which
 * writes the text into the account, and through afterTextChanged, which notifies the handler. The
 * clear icon and the next button forward to the handler's secondary and primary clicks.
 */
package account.databinding;

import android.text.Editable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

import adapters.TextBindingAdapter;
import app.callback2.BR;
import callback.ClickCallbackListener;
import callback.TextChangeCallback;
import com.galtenor.user.account.R;
import com.galtenor.user.account.data.BindingAccount;
import app.login.AccountInputFragment;

public class AccountInputBindingImpl extends AccountInputBinding implements ClickCallbackListener.ClickCallback, TextChangeCallback.TextChangeListener {

  public static final ViewDataBinding.IncludedLayouts sIncludes = null;

  public static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    // Only ll_input is located by id, at slot 4. Slots 1 to 3 hold the field, the clear icon and
    // the button.
    sViewsWithIds.put(R.id.ll_input, 4);
  }

  public final View.OnClickListener mCallback3;

  public final TextBindingAdapter.TextWatcherCallback mCallback4;

  public final View.OnClickListener mCallback2;

  /**
   * The bits are 0x1 for a new account, 0x2 for a new listener, 0x4 for an accountText change, 0x8
   * for an empty change and 0x10 for a full refresh. The field starts as all ones until
   * invalidateAll sets 0x10.
   */
  public long mDirtyFlags = -1;

  public final RelativeLayout mboundView0;

  public AccountInputBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }
  public AccountInputBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // A local field count of 1 reserves the single observed slot that setAccount uses for the
    // account.
    super(bindingComponent, root, 1
        , (android.widget.Button) bindings[3]
        , (android.widget.EditText) bindings[1]
        , (android.widget.ImageView) bindings[2]
        , (android.widget.FrameLayout) bindings[4]
        );
    this.nextButton.setTag(null);
    this.accountInput.setTag(null);
    this.clearImage.setTag(null);
    this.mboundView0 = (RelativeLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    // listeners
    mCallback3 = new ClickCallbackListener(this, 3);
    mCallback4 = new TextChangeCallback(this, 1);
    mCallback2 = new ClickCallbackListener(this, 2);
    invalidateAll();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (mDirtyFlags != 0) {
        return true;
      }
      return false;
    }
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x10L;
    }
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    boolean variableSet = true;
    if (BR.account == variableId) {
      setAccount((BindingAccount) variable);
    }
    else if (BR.listener == variableId) {
      setListener((AccountInputFragment.AccountEventHandler) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setAccount(BindingAccount Account) {
    // Puts the account in observed slot 0, replacing any earlier one, so its property changes
    // reach onFieldChange.
    updateRegistration(0, Account);
    this.mAccountData = Account;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.account);
    super.requestRebind();
  }
  public void setListener(AccountInputFragment.AccountEventHandler Listener) {
    // Bit 0x2 feeds no view binding. The callbacks read mListener when they fire, so a new handler
    // takes effect at once.
    this.mListener = Listener;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(BR.listener);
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
    // Example: the account reports that empty changed, so bit 0x8 is set. executeBindings then
    // re-reads isEmpty for the button but leaves the text alone, because mask 0x15 excludes 0x8.
    // Unknown field ids return false and cause no rebind.
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    else if (fieldId == BR.accountText) {
      synchronized(this) {
          mDirtyFlags |= 0x4L;
      }
      return true;
    }
    else if (fieldId == BR.empty) {
      synchronized(this) {
          mDirtyFlags |= 0x8L;
      }
      return true;
    }
    return false;
  }

  @Override
  public final void afterTextChanged(int sourceId, Editable callbackArg_0) {
    // localize variables for thread safety
    // accountData
    BindingAccount accountData = mAccountData;
    // listener != null
    boolean listenerJavaLangObjectNull = false;
    // listener
    AccountInputFragment.AccountEventHandler listener = mListener;

    // Hands the handler the current account, which may be null. The call is skipped when no
    // handler is set.
    listenerJavaLangObjectNull = (listener) != (null);
    if (listenerJavaLangObjectNull) {
      listener.onTextChanged(accountData);
    }
  }
  @Override
  public final void onClick(int sourceId, View callbackArg_0) {
    // Case 2 comes from the clear icon and case 3 from the next button, matching the ids given to
    // the callbacks.
    switch(sourceId) {
      case 2: {
        // localize variables for thread safety
        // accountData
        BindingAccount accountData = mAccountData;
        // listener != null
        boolean listenerJavaLangObjectNull = false;
        // listener
        AccountInputFragment.AccountEventHandler listener = mListener;

        listenerJavaLangObjectNull = (listener) != (null);
        if (listenerJavaLangObjectNull) {
          listener.onSecondaryClick(accountData);
        }
        break;
      }
      case 3: {
        // localize variables for thread safety
        // accountData
        BindingAccount accountData = mAccountData;
        // listener != null
        boolean listenerJavaLangObjectNull = false;
        // listener
        AccountInputFragment.AccountEventHandler listener = mListener;

        listenerJavaLangObjectNull = (listener) != (null);
        if (listenerJavaLangObjectNull) {
          listener.onPrimaryClick(accountData);
        }
        break;
      }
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
    java.lang.String accountDataAccount = null;
    // accountData
    BindingAccount accountData = mAccountData;
    // accountData.empty
    boolean accountDataEmpty = false;
    // accountData.empty ^ true
    boolean accountDataEmptyBattrue = false;

    // Mask 0x1d groups every bit that needs the account read: 0x10, 0x8, 0x4 and 0x1.
    if ((dirtyFlags & 0x1dL) != 0) {
        if ((dirtyFlags & 0x15L) != 0 && accountData != null) {
          // read accountData.account
          accountDataAccount = accountData.getAccount();
        }

        if ((dirtyFlags & 0x19L) != 0) {
                if (accountData != null) {
                    // read accountData.empty
                    accountDataEmpty = accountData.isEmpty();
                }

                // read accountData.empty ^ true
                accountDataEmptyBattrue = (accountDataEmpty) ^ (true);
        }
    }
    if ((dirtyFlags & 0x19L) != 0) {
        this.nextButton.setEnabled(accountDataEmptyBattrue);
    }
    // The listeners and the text watcher are installed only on a full refresh, which the
    // constructor requests.
    if ((dirtyFlags & 0x10L) != 0) {
        this.nextButton.setOnClickListener(mCallback3);
        TextBindingAdapter.setTextWatcher(this.accountInput, null, null, mCallback4, accountWatcher);
        this.clearImage.setOnClickListener(mCallback2);
    }
    // The text is rewritten on a new account, an accountText change or a full refresh. A null
    // account writes null.
    if ((dirtyFlags & 0x15L) != 0) {
        TextBindingAdapter.setText(this.accountInput, accountDataAccount);
    }
  }
  // writes the edited text back into accountData
  public androidx.databinding.InverseBindingListener accountWatcher = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Edits made while no account is set are dropped.
            java.lang.String callbackArg0 = TextBindingAdapter.getTextString(accountInput);
            BindingAccount accountData = mAccountData;

            if (accountData != null) {
                accountData.setAccount(callbackArg0);
            }
        }
    };
}
