package account.presenter;

import android.content.Context;
import android.text.TextUtils;

import account.dialog.ApiConfig;
import app.callback2.StateListener;

/**
 * Sets the password of an account that logged in with an SMS code. Unlike a reset, a password
 * equal to the old one (flag 3) fails, and an unknown flag is an error.
 */
public class SetPasswordPresenter extends ResetPasswordPresenter {

    public SetPasswordPresenter(Context context, StateListener view) {
        super(context, view);
    }

    public void setPassword(String request) {
        post(ApiConfig.modifyPwdUrl, request, this);
    }

    @Override
    public void onReply(String status, String flag) {
        if (!TextUtils.equals(status, "1")) {
            view.onError();
        } else if (TextUtils.equals(flag, "1")) {
            view.onSuccess();
        } else if (TextUtils.equals(flag, "2")) {
            view.onPhoneUnbound();
        } else if (TextUtils.equals(flag, "3")) {
            view.onFailure();
        } else {
            view.onError();
        }
    }
}
