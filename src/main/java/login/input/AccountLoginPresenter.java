package login.input;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.gs.thpool.ThreadPool;

import org.json.JSONObject;

import account.dialog.AesCipher;
import account.dialog.ApiConfig;
import account.dialog.AppLogger;
import account.dialog.HttpUtil;
import app.callback2.LifecycleListener;
import ui.base.BasePresenter;

/**
 * Asks the server about the typed account before login (the request carries the account and a
 * dummy password) and sends the account input to the next step: flag 2 unregistered (register),
 * 3 registered with a password (password login) or without one (code login), 4 a VIP account on a
 * new device; 1 and anything else are errors.
 */
public class AccountLoginPresenter implements BasePresenter {
    public Context context;
    public LifecycleListener view;

    public AccountLoginPresenter(Context context, LifecycleListener view) {
        this.context = context;
        this.view = view;
    }

    public void handleResponse(final String request) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                String json = null;
                try {
                    String reply = HttpUtil.postAuto(ApiConfig.loginUrl, request);
                    if (!TextUtils.isEmpty(reply)) {
                        json = AesCipher.decryptBase64(reply, AesCipher.aesKey);
                    }
                } catch (Exception e) {
                    AppLogger.error("AccountLoginPresenter", "account check: " + e);
                }
                final String result = json;
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        dispatch(result);
                    }
                });
            }
        });
    }

    public void dispatch(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            switch (obj.optInt("flag")) {
                case 2:
                    view.onResume2();
                    return;
                case 3:
                    if (obj.optInt("isset_pwd") == 0) {
                        view.onStop2();
                    } else {
                        view.onPause2();
                    }
                    return;
                case 4:
                    view.onCreate();
                    return;
                default:
                    view.onError();
            }
        } catch (Exception e) {
            view.onError();
        }
    }
}
