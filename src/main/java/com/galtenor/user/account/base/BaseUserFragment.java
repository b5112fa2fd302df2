/*
 * Adds input checks and shared UI helpers for fragments hosted by ActivityLogin. Each check shows
 * a toast for the first problem it finds and returns false, or returns true when the input passes.
 * The progress-dialog helpers and getActivityLogin cast the host activity, so these fragments must
 * be attached to ActivityLogin or the cast throws. generateBundle tags a new bundle with the
 * subclass's getType under KEY_FROM.
 */
package com.galtenor.user.account.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.galtenor.user.account.ActivityLogin;
import com.galtenor.user.account.R;
import com.galtenor.user.account.controls.VerifyCodeChecker;
import com.galtenor.user.account.util.FormatUtil;
import com.galtenor.user.account.util.NetworkUtil;

public abstract class BaseUserFragment<P extends BasePresenter> extends BaseLazyFragment {

    /**
     * Bundle keys shared by the account fragments; KEY_PASSWORD maps to the text
     * "RESULT_PASSWORD".
     */
    public static final String KEY_FROM = "KEY_FROM";
    public static final String KEY_RESPONSE = "KEY_RESPONSE";
    public static final String KEY_PASSWORD = "RESULT_PASSWORD";
    public static final String KEY_VERIFY_CODE = "KEY_VERIFY_CODE";
    public static final String KEY_AUTO_LOGIN = "KEY_AUTO_LOGIN";
    public static final String KEY_FREE_PWD_LOGIN_FAILED = "KEY_FREE_PWD_LOGIN_FAILED";

    @SuppressWarnings("ConstantConditions")
    protected void showServerException() {
        Toast.makeText(mContext, R.string.account_server_exception, Toast.LENGTH_SHORT).show();
    }

    protected boolean checkNetwork() {
        // Returns true with no toast when connected; otherwise warns and returns false.
        if (NetworkUtil.isNetworkConnected(mContext)) {
            return true;
        }
        Toast.makeText(mContext, R.string.account_network_unavailable, Toast.LENGTH_SHORT).show();
        return false;
    }

    protected boolean checkMobile(String mobile) {
        // Emptiness is checked before format: "" or null shows the input prompt, not the format
        // error.
        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(mContext, R.string.account_user_input_phone_number, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!FormatUtil.isPhone(mobile)){
            Toast.makeText(mContext, R.string.account_user_account_error, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    protected boolean checkPassword(String password) {
        // Same order as checkMobile: missing password first, then the FormatUtil format rule.
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(mContext, R.string.account_user_input_password, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!FormatUtil.isPassword(password)){
            Toast.makeText(mContext, R.string.account_user_password_format_error, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    protected boolean checkVerifyCode(VerifyCodeChecker verifyCodeChecker) {
        // Each status from 1 to 5 shows its own toast and fails. Only 99 passes, and any other
        // value fails without a toast.
        switch (verifyCodeChecker.getVerifyCodeStatus()) {
            case 1:
                Toast.makeText(mContext, R.string.account_user_verify_code_not_fetched, Toast.LENGTH_SHORT).show();
                return false;
            case 2:
                Toast.makeText(mContext, R.string.account_user_verify_code_not_input, Toast.LENGTH_SHORT).show();
                return false;
            case 3:
                Toast.makeText(mContext, R.string.account_user_verify_code_wrong_format, Toast.LENGTH_SHORT).show();
                return false;
            case 4:
                Toast.makeText(mContext, R.string.account_user_verify_code_not_right, Toast.LENGTH_SHORT).show();
                return false;
            case 5:
                Toast.makeText(mContext, R.string.account_user_verify_code_over_time, Toast.LENGTH_SHORT).show();
                return false;
            case 99:
                return true;
            default:
        }
        return false;
    }

    protected void showProgressDialog() {
        ((ActivityLogin)mActivity).showProgressDialog();
    }

    protected void hideProgressDialog() {
        ((ActivityLogin)mActivity).hideProgressDialog();
    }

    /**
     * Supplies the value that generateBundle stores under KEY_FROM.
     */
    protected abstract int getType();

    protected Bundle generateBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt(BaseUserFragment.KEY_FROM, getType());
        return bundle;
    }

    protected ActivityLogin getActivityLogin() {
        return (ActivityLogin)mActivity;
    }

    public boolean onBack() {
        // Returns false unless a subclass overrides it.
        return false;
    }
}
