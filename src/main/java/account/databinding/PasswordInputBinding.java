/*
 * Declares the binding for a password input: an edit text, a clear icon and an eye icon inside a
 * frame. It also holds the password model and the handler it binds. Subclasses implement the
 * setters that schedule a rebind.
 */
package account.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import com.galtenor.user.account.controls.PasswordInput;
import com.galtenor.user.account.data.BindingPassword;

public abstract class PasswordInputBinding extends ViewDataBinding {
    public final EditText passwordEdit;
    public final ImageView clearIcon;
    public final ImageView eyeIcon;
    public final FrameLayout passwordContainer;

    /**
     * This model's password text and isShow flag drive the edit text and the eye icon in the
     * subclass.
     */
    public BindingPassword password;
    /**
     * Receives clear clicks and visibility-toggle clicks, together with the current password
     * model.
     */
    public PasswordInput.PasswordHandler listener;

    public PasswordInputBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                EditText passwordEdit, ImageView clearIcon, ImageView eyeIcon,
                                FrameLayout passwordContainer) {
        super(_bindingComponent, _root, _localFieldCount);
        this.passwordEdit = passwordEdit;
        this.clearIcon = clearIcon;
        this.eyeIcon = eyeIcon;
        this.passwordContainer = passwordContainer;
    }

    public BindingPassword getPassword() {
        return password;
    }


    public abstract void setListener(PasswordInput.PasswordHandler Listener);
    public abstract void setPassword(BindingPassword Password);
}
