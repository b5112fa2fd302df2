/*
 * Binds the login screen to three values: a BindingAccount, an AccountEventHandler and an
 * AgreementViewModel. Each setter and each observed change sets a dirty bit and requests a rebind.
 * executeBindings reads only what the bits demand: the account text goes to etAccount, the
 * hasAgress LiveData to the checkbox, and the protocol builder to tvStatus. Two inverse listeners
 * carry edits and checkbox taps back into the account, and four callbacks forward user actions to
 * the handler.
 */
package account.databinding;

import android.text.Editable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import adapters.CheckedBindingAdapter;
import adapters.TextBindingAdapter;
import account.agreement.AgreementViewModel;
import account.agreement.ProtocolTextBuilder;
import app.callback2.BR;
import callback.ClickCallbackListener;
import callback.TextChangeCallback;
import com.galtenor.user.account.R;
import com.galtenor.user.account.data.BindingAccount;
import account.dialog.ClickableTextBinder;
import app.login.AccountInputFragment;

public class AccountLoginBindingImpl extends AccountLoginBinding implements ClickCallbackListener.ClickCallback, TextChangeCallback.TextChangeListener {

  public static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Slots 7 to 10 are views found by id that have no bound expression. Slots 1 to 6 hold the bound
   * views.
   */
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.ll_input, 7);
    sViewsWithIds.put(R.id.tv_wx_login, 8);
    sViewsWithIds.put(R.id.free_password_layout, 9);
    sViewsWithIds.put(R.id.iv_wx_login, 10);
  }

  public final View.OnClickListener mCallback6;

  public final View.OnClickListener mCallback4;

  public final View.OnClickListener mCallback3;

  public final TextBindingAdapter.TextWatcherCallback mCallback5;

  /**
   * The bits are 0x1 for a new account, 0x2 for a hasAgress change, 0x4 for a new listener, 0x8
   * for a new agreement, 0x10 for an accountText change and 0x20 for a full refresh.
   */
  public long mDirtyFlags = -1;

  public final RelativeLayout mboundView0;

  public AccountLoginBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
  }
  public AccountLoginBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Reserves two observed slots: 0 for the account and 1 for its hasAgress LiveData.
    super(bindingComponent, root, 2
        , (android.widget.CheckBox) bindings[4]
        , (android.widget.TextView) bindings[5]
        , (android.widget.Button) bindings[3]
        , (android.widget.EditText) bindings[1]
        , (android.widget.LinearLayout) bindings[9]
        , (android.widget.ImageView) bindings[2]
        , (android.widget.ImageView) bindings[6]
        , (android.widget.ImageView) bindings[10]
        , (android.widget.FrameLayout) bindings[7]
        , (android.widget.TextView) bindings[8]
        );
    this.agreeCheckBox.setTag(null);
    this.tvStatus.setTag(null);
    this.nextButton.setTag(null);
    this.etAccount.setTag(null);
    this.ivWx.setTag(null);
    this.ivBack.setTag(null);
    this.mboundView0 = (RelativeLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    // listeners
    mCallback6 = new ClickCallbackListener(this, 4);
    mCallback4 = new ClickCallbackListener(this, 2);
    mCallback3 = new ClickCallbackListener(this, 3);
    mCallback5 = new TextChangeCallback(this, 1);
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
      // Replaces the pending bits instead of adding to them, since 0x20 is part of every mask in
      // executeBindings.
      mDirtyFlags = 0x20L;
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
    else if (BR.agreement == variableId) {
      setAgreement((AgreementViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setAccount(BindingAccount Account) {
    // Replaces the observation of any earlier account in slot 0. The hasAgress LiveData is
    // re-registered on the next pass, because bit 0x1 is in mask 0x23.
    updateRegistration(0, Account);
    this.mAccountData = Account;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.account);
    super.requestRebind();
  }
  @Override
  public void setListener(AccountInputFragment.AccountEventHandler Listener) {
    this.mListener = Listener;
    synchronized(this) {
      // No view depends on bit 0x4. The callbacks read mListener when they fire.
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(BR.listener);
    super.requestRebind();
  }
  @Override
  public void setAgreement(AgreementViewModel Agreement) {
    this.mAgreement = Agreement;
    synchronized(this) {
      mDirtyFlags |= 0x8L;
    }
    notifyPropertyChanged(BR.agreement);
    super.requestRebind();
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0 :
        return onAccountChanged((BindingAccount) object, fieldId);
      case 1 :
        return onAgreeChanged((androidx.lifecycle.MutableLiveData<Boolean>) object, fieldId);
    }
    return false;
  }
  public final boolean onAccountChanged(BindingAccount AccountData, int fieldId) {
    // Only _all and accountText are handled here. Any other property id returns false and triggers
    // no rebind.
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    else if (fieldId == BR.accountText) {
      // Example: an accountText change sets 0x10. Since 0x10 & 0x31 is nonzero, etAccount is
      // rewritten. Since 0x10 & 0x23 is zero, the checkbox keeps its state.
      synchronized(this) {
          mDirtyFlags |= 0x10L;
      }
      return true;
    }
    return false;
  }
  /**
   * Reached for changes in observed slot 1. _all sets bit 0x2, which re-reads hasAgress and
   * re-applies the checkbox.
   */
  public final boolean onAgreeChanged(androidx.lifecycle.MutableLiveData<Boolean> agress, int fieldId) {
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x2L;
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

    // Fires after each edit of etAccount and passes the current account, possibly null, to the
    // handler.
    listenerJavaLangObjectNull = (listener) != (null);
    if (listenerJavaLangObjectNull) {
      listener.onTextChanged(accountData);
    }
  }
  @Override
  public final void onClick(int sourceId, View callbackArg_0) {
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
      case 4: {
        // localize variables for thread safety
        // listener != null
        boolean listenerJavaLangObjectNull = false;
        // listener
        AccountInputFragment.AccountEventHandler listener = mListener;

        // Unlike the other two cases, the back click passes no account.
        listenerJavaLangObjectNull = (listener) != (null);
        if (listenerJavaLangObjectNull) {
          listener.onBackClick();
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
    // viewModel.protocolBuilder
    ProtocolTextBuilder viewModelProtocolBuilder = null;
    // viewModel
    AgreementViewModel viewModel = mAgreement;
    // accountData.hasAgress.getValue() == true
    boolean accountDataHasAgressGetValue = false;
    // accountData.hasAgress.getValue()
    java.lang.Boolean accountDataHasAgressGetValue1 = null;
    // accountData.hasAgress
    LiveData<java.lang.Boolean> accountDataHasAgress1 = null;
    // viewModel != null
    boolean viewModelJavaLangObjectNull = false;

    // Mask 0x33 is 0x20, 0x10, 0x2 and 0x1, the bits that need the account read. Masks 0x23 and
    // 0x31 then split it into the checkbox path and the text path.
    if ((dirtyFlags & 0x33L) != 0) {

        if ((dirtyFlags & 0x23L) != 0) {

            if (accountData != null) {
                // read accountData.hasAgress
                accountDataHasAgress1 = accountData.getHasAgress();
            }
            // Runs even when the account or its LiveData is null, so a LiveData left over from a
            // previous account stops being observed.
            updateLiveDataRegistration(1, accountDataHasAgress1);

            if (accountDataHasAgress1 != null) {
                // read accountData.hasAgress.getValue()
                accountDataHasAgressGetValue1 = accountDataHasAgress1.getValue();
            }

            // A null LiveData or a null value unboxes to false, so the checkbox shows unchecked.
            accountDataHasAgressGetValue = ViewDataBinding.safeUnbox(accountDataHasAgressGetValue1);
        }

        if ((dirtyFlags & 0x31L) != 0) {
                if (accountData != null) {
                    // read accountData.account
                    accountDataAccount = accountData.getAccount();
                }
        }
    }

    // The agreement is read only under mask 0x28, meaning a new agreement or a full refresh.
    if ((dirtyFlags & 0x28L) != 0) {
            // viewModel != null
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                // read viewModel.protocolBuilder
                viewModelProtocolBuilder = viewModel.getProtocolBuilder();
            }
    }
    if ((dirtyFlags & 0x23L) != 0) {
        CheckedBindingAdapter.setChecked(this.agreeCheckBox, accountDataHasAgressGetValue);
    }
    // The checkbox listener, the click listeners and the text watcher are installed once, on the
    // full refresh the constructor requests.
    if ((dirtyFlags & 0x20L) != 0) {
        CheckedBindingAdapter.setOnCheckedChangeListener(this.agreeCheckBox, null, agreeWatcher);
        this.nextButton.setOnClickListener(mCallback3);
        TextBindingAdapter.setTextWatcher(this.etAccount, null, null, mCallback5, accountWatcher);
        this.ivWx.setOnClickListener(mCallback4);
        this.ivBack.setOnClickListener(mCallback6);
    }
    // Example: setAgreement sets 0x8, and 0x8 & 0x28 is nonzero, so tvStatus is rebound. Since 0x8
    // & 0x23 and 0x8 & 0x31 are zero, the checkbox and the text are untouched.
    if ((dirtyFlags & 0x28L) != 0) {
        ClickableTextBinder.bindClickableText(this.tvStatus, viewModelProtocolBuilder);
    }
    if ((dirtyFlags & 0x31L) != 0) {
        TextBindingAdapter.setText(this.etAccount, accountDataAccount);
    }
  }
  // writes the edited text back into accountData
  public androidx.databinding.InverseBindingListener accountWatcher = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Copies the current field text into the account. With no account, the edit is
            // dropped.
            java.lang.String callbackArg0 = TextBindingAdapter.getTextString(etAccount);
            BindingAccount accountData = mAccountData;

            if (accountData != null) {
                accountData.setAccount(callbackArg0);
            }
        }
    };
  // writes the checkbox state back into accountData.hasAgress
  public androidx.databinding.InverseBindingListener agreeWatcher = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Writes the checkbox state into hasAgress. The write is skipped when either the
            // account or its LiveData is null.
            boolean isChecked = agreeCheckBox.isChecked();
            // accountData
            BindingAccount accountData = mAccountData;

            if (accountData != null) {
                androidx.lifecycle.MutableLiveData<java.lang.Boolean> accountDataHasAgress = accountData.getHasAgress();
                if (accountDataHasAgress != null) {
                    accountDataHasAgress.setValue(isChecked);
                }
            }
        }
    };
}
