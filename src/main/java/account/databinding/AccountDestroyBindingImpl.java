/*
 * Connects a MaskedPhoneText to the destroy screen. setViewModel marks a dirty bit and asks for a
 * rebind. executeBindings later copies the masked phone into tvPhone and attaches the click
 * listener to verifyButton. A click calls submit on whichever view model is current at that
 * moment. There are two dirty bits, 0x1 for a new view model and 0x2 for a full refresh, and they
 * are guarded by synchronizing on this.
 */
package account.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import adapters.TextBindingAdapter;
import app.callback2.BR;
import callback.ClickCallbackListener;
import com.galtenor.user.account.R;
import com.galtenor.user.account.ui.destroy.ActivityAccountDestroy;

public class AccountDestroyBindingImpl extends AccountDestroyBinding implements ClickCallbackListener.ClickCallback {

  public static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Maps layout ids to slots 3 to 8 of the bindings array. Slots 0 to 2 hold the root, tvPhone and
   * verifyButton.
   */
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.top_frame, 3);
    sViewsWithIds.put(R.id.iv_back, 4);
    sViewsWithIds.put(R.id.tv_title, 5);
    sViewsWithIds.put(R.id.tv_notice, 6);
    sViewsWithIds.put(R.id.code_checker, 7);
    sViewsWithIds.put(R.id.check_box, 8);
  }

  public final View.OnClickListener mCallback2;

  /**
   * Starts with every bit set, so hasPendingBindings reports true until the constructor's
   * invalidateAll narrows it to 0x2.
   */
  public long mDirtyFlags = -1;

  public final LinearLayout mboundView0;

  public AccountDestroyBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
  }
  public AccountDestroyBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.Button) bindings[2]
        , (android.widget.CheckBox) bindings[8]
        , (com.galtenor.user.account.controls.VerifyCodeChecker) bindings[7]
        , (android.widget.ImageView) bindings[4]
        , (android.widget.FrameLayout) bindings[3]
        , (android.widget.TextView) bindings[6]
        , (android.widget.TextView) bindings[1]
        , (android.widget.TextView) bindings[5]
        );
    // Tags are cleared only on the views from slots 0 to 2. The views mapped by id keep theirs.
    this.verifyButton.setTag(null);
    this.mboundView0 = (LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.tvPhone.setTag(null);
    setRootTag(root);
    // listeners
    mCallback2 = new ClickCallbackListener(this, 1);
    // Sets the full-refresh bit, so the first pass attaches the click listener and sets the phone
    // text even if setViewModel is never called.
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
      mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    boolean variableSet = true;
    if (BR.viewModel == variableId) {
      setViewModel((ActivityAccountDestroy.MaskedPhoneText) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(ActivityAccountDestroy.MaskedPhoneText ViewModel) {
    this.mViewModel = ViewModel;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.viewModel);
    super.requestRebind();
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public final void onClick(int sourceId, View callbackArg_0) {
    // localize variables for thread safety
    // viewModel
    ActivityAccountDestroy.MaskedPhoneText viewModel = mViewModel;
    // viewModel != null
    boolean viewModelJavaLangObjectNull = false;

    // With no view model set, the click does nothing.
    viewModelJavaLangObjectNull = (viewModel) != (null);
    if (viewModelJavaLangObjectNull) {
      viewModel.submit();
    }
  }

  @Override
  public void executeBindings() {
    long dirtyFlags = 0;
    synchronized (this) {
      // Flags are copied and cleared under the lock. A bit set by another thread during this pass
      // therefore triggers a later pass instead of being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.String viewModelMaskedPhone = null;
    // viewModel
    ActivityAccountDestroy.MaskedPhoneText viewModel = mViewModel;

    // Mask 0x3 means a new view model or a full refresh. With a null view model, tvPhone receives
    // null text.
    if ((dirtyFlags & 0x3L) != 0) {
        if (viewModel != null) {
          // read viewModel.maskedPhone
          viewModelMaskedPhone = viewModel.getMaskedPhone();
        }
    }
    // The listener is attached only on a full refresh. It reads mViewModel at click time, so
    // swapping the view model needs no rewiring.
    if ((dirtyFlags & 0x2L) != 0) {
      this.verifyButton.setOnClickListener(mCallback2);
    }
    if ((dirtyFlags & 0x3L) != 0) {
      TextBindingAdapter.setText(this.tvPhone, viewModelMaskedPhone);
    }
  }
}
