package account.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.gs.thpool.ThreadPool;

import org.json.JSONObject;

import account.dialog.ApiConfig;
import account.dialog.HttpUtil;
import app.callback2.StateListener;
import ui.base.BasePresenter;

/**
 * Sends a forgotten password's new value (with the phone number whose SMS code was checked).
 * The reply's status 1 with flag 1 (changed) or 3 (same as the old one) is a success, flag 2 an
 * unbound phone, another flag a failure; anything else an error.
 */
public class ResetPasswordPresenter implements BasePresenter {
    public Context context;
    public StateListener view;

    public ResetPasswordPresenter(Context context, StateListener view) {
        this.context = context;
        this.view = view;
    }

    public void resetPassword(String request) {
        post(ApiConfig.modifyPwdUrl, request, this);
    }

    /** The reply of modifypwd, told to the view; subclasses read its flags their own way. */
    public void onReply(String status, String flag) {
        if (!TextUtils.equals(status, "1")) {
            view.onError();
        } else if (TextUtils.equals(flag, "1") || TextUtils.equals(flag, "3")) {
            view.onSuccess();
        } else if (TextUtils.equals(flag, "2")) {
            view.onPhoneUnbound();
        } else {
            view.onFailure();
        }
    }

    static void post(final String url, final String request, final ResetPasswordPresenter presenter) {
        if (TextUtils.isEmpty(request)) {
            presenter.view.onError();
            return;
        }
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                final String result = HttpUtil.postAuto(url, request);
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject reply = new JSONObject(result);
                            presenter.onReply(reply.optString("status"), reply.optString("flag"));
                        } catch (Exception e) {
                            presenter.view.onError();
                        }
                    }
                });
            }
        });
    }
}
