/*
 * Shared helpers for login fragments. Input checks show a toast naming the problem and return
 * false; there is also a network check, a mapping from verify-code status to message, and calls
 * into the hosting ActivityLogin. The checks use context, so the fragment must be attached, and
 * the host calls cast activity, so the host must be an ActivityLogin.
 */
package ui.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.galtenor.user.account.ActivityLogin;
import com.galtenor.user.account.R;
import com.galtenor.user.account.controls.VerifyCodeChecker;

import account.dialog.NetworkUtil;
import com.galtenor.user.account.util.FormatUtil;

public abstract class BaseLoginFragment<P extends BasePresenter>
        extends BaseFragment<P> {


    /**
     * Emptiness is checked before format, so a blank number gets the input-number message, never
     * the account-format one.
     */
    public boolean isPhoneValid(String phone) {
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this.context, R.string.account_user_input_phone_number, Toast.LENGTH_SHORT).show();
            return false;
        } else if (!FormatUtil.isPhone(phone)) {
            Toast.makeText(this.context, R.string.account_user_account_error, Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    public boolean checkNetwork() {
        if (!NetworkUtil.isNetworkAvailable(this.context)) {
            Toast.makeText(this.context, R.string.account_network_unavailable, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Same order as isPhoneValid: emptiness first, then the FormatUtil password rule.
     */
    public boolean isPasswordValid(String password) {
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this.context, R.string.account_user_input_password,
                    Toast.LENGTH_SHORT).show();
            return false;
        } else if (!FormatUtil.isPassword(password)) {
            Toast.makeText(this.context, R.string.account_user_password_format_error,
                    Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    public boolean checkVerifyCode(VerifyCodeChecker vc) {
        // Only status 99 passes. Statuses 1 to 5 each show their own message and return false, and
        // any other value returns false with no message. Example: status 5 shows the over-time
        // text and the form is rejected.
        switch (vc.getVerifyCodeStatus()) {
            case 2:
                Toast.makeText(this.context, R.string.account_user_verify_code_not_input, Toast.LENGTH_SHORT).show();
                break;
            case 5:
                Toast.makeText(this.context, R.string.account_user_verify_code_over_time, Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(this.context, R.string.account_user_verify_code_not_fetched, Toast.LENGTH_SHORT).show();
                break;
            case 3:
                Toast.makeText(this.context, R.string.account_user_verify_code_wrong_format, Toast.LENGTH_SHORT).show();
                break;
            case 4:
                Toast.makeText(this.context, R.string.account_user_verify_code_not_right, Toast.LENGTH_SHORT).show();
                break;
            case 99:
                return true;
            default:
                break;
        }
        return false;
    }

    public Bundle createBundle() {
        Bundle bundle = new Bundle();
        // Stores getType under KEY_FROM, so each subclass tags the bundle with its own type.
        bundle.putInt("KEY_FROM", getType());
        return bundle;
    }

    public abstract int getType();

    public ActivityLogin getLoginActivity() {
        return (ActivityLogin) activity;
    }

    public void finishLoginFlow() {
        ((ActivityLogin) activity).finishLoginFlow();
    }

    /**
     * By default the back event is declined with false; subclasses override this to consume it.
     */
    public boolean onBackPressed() {
        return false;
    }

    /** The host's back key and back arrow ask here; a fragment answers in handleBack or onBackPressed. */
    public boolean handleBack() {
        return onBackPressed();
    }

    public void refreshLoginState(){
        ((ActivityLogin) activity).refreshLoginState();
    }

    public void showServerError(){
        Toast.makeText(this.context, R.string.account_server_exception, Toast.LENGTH_SHORT).show();
    }

}
