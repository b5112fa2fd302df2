package account.presenter;

import android.text.TextUtils;

import com.galtenor.kxqp.gs.thpool.ThreadPool;

import org.json.JSONObject;

import account.dialog.ApiConfig;
import account.dialog.HttpUtil;
import app.callback2.CompletionListener;
import app.callback2.StringListener;

/**
 * Asks the server to delete the account (its rid and phone, after the SMS code was checked).
 * The reply's code 0 is a deletion; another code is reported as it is, and an empty request, no
 * reply or one that is not JSON as 0.
 */
public class DestroyPresenter implements StringListener {
    public CompletionListener view;

    public DestroyPresenter(CompletionListener view) {
        this.view = view;
    }

    @Override
    public void onResult(final String request) {
        if (TextUtils.isEmpty(request)) {
            view.onError(0);
            return;
        }
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                final String reply = HttpUtil.postPlain(ApiConfig.accountDelUrl, request);
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int code = new JSONObject(reply).optInt("code");
                            if (code != 0) {
                                view.onError(code);
                            } else {
                                view.onSuccess();
                            }
                        } catch (Exception e) {
                            view.onError(0);
                        }
                    }
                });
            }
        });
    }
}
