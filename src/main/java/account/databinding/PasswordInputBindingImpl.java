/*
 * Binds a password model to an edit text with a clear icon and a show/hide eye icon, in both
 * directions. The model's text and isShow flag set the field's text, input type and icon, and
 * typing writes the text back into the model. Three observer slots follow the model's text field
 * (0), its isShow flag (1) and the model itself (2), and each change sets its own dirty bit. Icon
 * clicks reach onClick with source id 1 (clear) or 2 (eye) and go to the listener with the current
 * model. executeBindings recomputes only the parts whose bits are set.
 */
package account.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;

import com.galtenor.user.account.R;
import com.galtenor.user.account.controls.PasswordInput;
import com.galtenor.user.account.data.BindingPassword;
import app.callback2.BR;
import callback.ClickCallbackListener;

public class PasswordInputBindingImpl extends PasswordInputBinding implements ClickCallbackListener.ClickCallback {

    public static final IncludedLayouts includes = null;
    public static final SparseIntArray viewsWithIds = null;

    // Writes the edited text back into the bound password field
    public androidx.databinding.InverseBindingListener passwordEditandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Reads the edit text's current string and stores it in the model's password field. If
            // the model or that field is null, the typed text is not stored anywhere.
            String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(passwordEdit);
            BindingPassword password = PasswordInputBindingImpl.this.password;
            boolean passwordNonNull = password != null;
            if (passwordNonNull) {
                androidx.databinding.ObservableField<String> passwordPasswd = password.password;
                passwordNonNull = passwordPasswd != null;
                if (passwordNonNull) {
                    passwordPasswd.set(callbackArg_0);
                }
            }
        }
    };
    // 0x1: password text, 0x2: show flag, 0x4: password, 0x8: listener, 0x10: rebind everything
    public long dirtyFlags = -1L;
    public final View.OnClickListener eyeClickListener;
    public final View.OnClickListener clearClickListener;

    public PasswordInputBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // There are four views: 0 is the frame, which is the root, 1 the edit text, 2 the clear
        // icon and 3 the eye icon.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, includes, viewsWithIds));
    }

    public PasswordInputBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 3
                , (EditText) bindings[1]
                , (ImageView) bindings[2]
                , (ImageView) bindings[3]
                , (FrameLayout) bindings[0]
        );
        passwordEdit.setTag(null);
        clearIcon.setTag(null);
        eyeIcon.setTag(null);
        passwordContainer.setTag(null);
        setRootTag(root);
        // These source ids must match onClick: 2 toggles visibility and 1 clears.
        eyeClickListener = new ClickCallbackListener(this, 2);
        clearClickListener = new ClickCallbackListener(this, 1);
        invalidateAll();
    }

	@Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

	@Override
    public void invalidateAll() {
        synchronized (this) {
            // 16 is bit 0x10, the full-rebind bit. Besides refreshing everything, it attaches the
            // text watcher and the icon listeners.
            dirtyFlags = 16;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot numbers match the updateRegistration calls: slots 0 and 1 are registered in
        // executeBindings, and slot 2 in setPassword.
        switch (localFieldId) {
            case 0 :
                return onTextChanged((androidx.databinding.ObservableField<String>) object, fieldId);
            case 1 :
                return onShowChanged((ObservableBoolean) object, fieldId);
            case 2 :
                return onPasswordChanged((BindingPassword) object, fieldId);
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        if (BR.listener == variableId) {
            setListener((PasswordInput.PasswordHandler) variable);
        }
        else if (BR.password == variableId) {
            setPassword((BindingPassword) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setListener(PasswordInput.PasswordHandler Listener) {
        this.listener = Listener;
        synchronized(this) {
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(BR.listener);
        super.requestRebind();
    }
    @Override
    public void setPassword(BindingPassword Password) {
        // Only the model itself is registered here. Its text field and isShow flag are registered,
        // or moved over, the next time executeBindings runs.
        updateRegistration(2, Password);
        this.password = Password;
        synchronized(this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.password);
        super.requestRebind();
    }

    @Override
    public final void onClick(int sourceId, View callbackArg_0) {
        boolean listenerNonNull;
        switch(sourceId) {
            case 1: {
                // The model is read at click time and passed on as it is, even if it is null.
                BindingPassword password = this.password;
                PasswordInput.PasswordHandler listener = this.listener;
                listenerNonNull = listener != null;
                if (listenerNonNull) {
                    listener.clearPassword(password);
                }
                break;
            }
            case 2: {
                BindingPassword password = this.password;
                PasswordInput.PasswordHandler listener = this.listener;
                listenerNonNull = listener != null;
                if (listenerNonNull) {
                    listener.togglePasswordVisibility(password);
                }
                break;
            }
        }
    }

    public final boolean onTextChanged(androidx.databinding.ObservableField<String> PasswordPasswd, int fieldId) {
        // Each of these three returns true only for a whole-object notification, which an
        // observable field or boolean sends when its value is set; that sets the matching bit.
        if (fieldId == BR._all) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    public final boolean onShowChanged(ObservableBoolean Show, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    public final boolean onPasswordChanged(BindingPassword Password, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        int passwordEditandroidInputTypeAndroidShowPwdandroidInputTypeAndroidHidePwd = 0;
        String passwordPasswdGet = null;
        androidx.databinding.ObservableField<String> passwordPasswd = null;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        BindingPassword password = this.password;
        // 0x17 means any of the text, show, password or full-rebind bits. 0x15 leaves out the show
        // bit and 0x16 leaves out the text bit. So a show-only change (0x2) skips rereading the
        // text, and a text-only change (0x1) skips the icon.
        if ((dirtyFlags & 0x17L) != 0) {
            if ((dirtyFlags & 0x15L) != 0) {
                if (password != null) {
                    passwordPasswd = password.password;
                }
                // Moves slot 0 onto the current model's text field, or clears it when there is
                // none, so replacing the model also moves the text observer.
                updateRegistration(0, passwordPasswd);
                if (passwordPasswd != null) {
                    passwordPasswdGet = passwordPasswd.get();
                }
            }
            if ((dirtyFlags & 0x16L) != 0) {
                boolean isShowGet = false;
                // setInputType below is called only when the build SDK level is at least 3.
                boolean show = ViewDataBinding.getBuildSdkInt() >= 3;
                Drawable eyeIconAndroidSrcAccountEyeOpenAccountEyeCloseEyeIcon = null;
                ObservableBoolean show_ = null;
                boolean passwordNonNull = password != null;
                if (passwordNonNull) {
                    show_ = password.isShow;
                }
                // Does the same for slot 1 and the model's isShow flag. With no model or no flag,
                // isShowGet stays false, so the field is masked and the closed-eye icon is shown.
                updateRegistration(1, show_);
                if (show_ != null) {
                    isShowGet = show_.get();
                }
                if ((dirtyFlags & 0x16L) != 0) {
                    if (isShowGet) {
                        dirtyFlags |= 0x40L;
                        dirtyFlags |= 0x100L;
                    } else {
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x80L;
                    }
                }
                // 1 shows the text plainly, 129 masks it as a password
                passwordEditandroidInputTypeAndroidShowPwdandroidInputTypeAndroidHidePwd = isShowGet ? 1 : 129;
                // For example, isShow true gives input type 1 and account_eye_open, while false
                // gives 129 and account_eye_close.
                eyeIconAndroidSrcAccountEyeOpenAccountEyeCloseEyeIcon = androidx.appcompat.content.res.AppCompatResources.getDrawable(this.eyeIcon.getContext(), isShowGet ? R.drawable.account_eye_open : R.drawable.account_eye_close);
                if (show) {
                    passwordEdit.setInputType(passwordEditandroidInputTypeAndroidShowPwdandroidInputTypeAndroidHidePwd);
                }
                androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.eyeIcon, eyeIconAndroidSrcAccountEyeOpenAccountEyeCloseEyeIcon);
            }
        }
        if ((dirtyFlags & 0x15L) != 0) {
            // Runs for text, model or full-rebind changes. With no model or no text field,
            // passwordPasswdGet is null and the field's text is set to null.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.passwordEdit, passwordPasswdGet);
        }
        if ((dirtyFlags & 0x10L) != 0) {
            // The inverse listener is attached only on a full rebind, so typed edits flow back
            // into the model from the first executeBindings onward.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.passwordEdit, null, null, null, passwordEditandroidTextAttrChanged);
            this.clearIcon.setOnClickListener(this.clearClickListener);
            this.eyeIcon.setOnClickListener(this.eyeClickListener);
        }
    }
}
