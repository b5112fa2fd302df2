/*
 * Reuses LoginPresenter's request, decryption and timestamp check, and replaces only
 * handleResponse. It logs the decrypted reply, then dispatches flags 1, 2 and 3 as the base does,
 * while flag 33 goes to onError instead of onFinish.
 */
package login.presenter;

import android.content.Context;

import account.dialog.AppLogger;

import app.callback2.TaskListener;

import org.json.JSONObject;

public class PwdLoginPresenter extends LoginPresenter{
    public PwdLoginPresenter(Context context, TaskListener view) {
        super(context, view);
    }

    @Override
    public void handleResponse(String json) {
        try {
            JSONObject obj = new JSONObject(json);

            AppLogger.debug("PresenterLoginWithPwd", "handleResponse/decrypt:" + json);
            int flag = obj.optInt("flag");
            //首充
            int firstPay = obj.optInt("firstPay");
            //钻石
            int diamond = obj.optInt("diamond");

            // Parse errors, and a missing flag read as 0, end in onError through the catch or the
            // else branch.
            if (flag == 1) {
                view.onLoaded(obj.toString());
            } else if (flag == 2) {
                view.onAccountNotRegistered();
            } else if (flag == 3) {
                view.onCancel();
            } else if (flag == 33) {
                view.onError();
            } else {
                view.onError();
            }
        } catch (Exception e) {
            e.printStackTrace();
            view.onError();
        }
    }
}
