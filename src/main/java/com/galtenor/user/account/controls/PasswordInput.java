/*
 * Hosts a data-bound password field inside a FrameLayout and exposes the typed password to
 * callers. Every constructor ends in initBinding, which inflates the layout and gives it a fresh
 * BindingPassword model and a PasswordHandler as its listener. getInputPassword and setPassword go
 * through that model's observable password field, not the edit text. The handler's methods receive
 * the model as an argument and change its fields.
 */
package com.galtenor.user.account.controls;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.galtenor.user.account.R;
import com.galtenor.user.account.data.BindingPassword;

import account.databinding.PasswordInputBinding;

/**
 * 密码输入框
 */
public class PasswordInput extends FrameLayout {
    /**
     * Assigned during construction by initBinding, so it is set before any public method can run.
     */
    public PasswordInputBinding binding;

    public PasswordInput(@NonNull Context context) {
        this(context, null);
    }

    public PasswordInput(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PasswordInput(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBinding();
    }

    public final void initBinding() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The final argument attaches the inflated layout as a child of this frame, so no addView
        // call follows.
        binding = DataBindingUtil.inflate(inflater, R.layout.account_layout_password_input, this, true);
        // getInputPassword and setPassword dereference the model set here, so it must be attached
        // before either is used.
        binding.setPassword(new BindingPassword());
        binding.setListener(new PasswordHandler());
    }

    /**
     * 得到输入的密码
     */
    public String getInputPassword() {
        return binding.getPassword().password.get();
    }

    /**
     * 设置提示文字
     */
    public void setHint(CharSequence text) {
        binding.passwordEdit.setHint(text);
    }

    /**
     * 设置密码
     */
    public void setPassword(CharSequence text) {
        // Calling toString on a null argument throws NullPointerException.
        binding.getPassword().password.set(text.toString());
    }

    public class PasswordHandler {
        /**
         * 清除密码
         */
        public void clearPassword(BindingPassword password) {
            password.password.set("");
        }

        /**
         * 切换密码的显示隐藏
         */
        public void togglePasswordVisibility(BindingPassword password) {
            // Flips only the model's isShow flag, then moves the cursor to the end of the current
            // text and requests a redraw.
            password.isShow.set(!password.isShow.get());
            Editable editable = binding.passwordEdit.getText();
            Selection.setSelection(editable, editable.length());
            binding.passwordEdit.setSelection(editable.length());
            binding.passwordEdit.postInvalidate();
        }
    }
}
