/*
 * Posts a registration request on a background thread and, on the main thread, turns the JSON
 * reply into onRegisterSuccess with the returned rid, onRegisterFailed with the server message, or
 * onError when the reply is empty or not JSON.
 */
package com.galtenor.user.account.presenters.register;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.user.account.ContractUser;
import com.galtenor.user.account.util.NetUtils;
import com.galtenor.user.account.util.ThreadPool;

import org.json.JSONObject;

public class PresenterRegister implements ContractUser.IPresenterRegister {
    private ContractUser.IViewRegister iView;
    private Context context;

    private static final String TAG = "PresenterRegister";


    public PresenterRegister(Context context, ContractUser.IViewRegister iView) {
        this.context = context;
        this.iView = iView;
    }

    @Override
    public void initData() {

    }

    @Override
    public void register(final String request) {
        // A null or empty request reports onError without any network call.
        if (TextUtils.isEmpty(request)) {
            iView.onError();
            return;
        }
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                final String result = NetUtils.post("https://sdk.account.example/boost/register.php", request);
                // The raw reply is logged before it is checked, even when it is null.
                Log.d(TAG, "run: response::" + result);
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null == result || result.isEmpty()) {
                            iView.onError();
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // The default of -1 makes a missing or non-numeric flag count as a
                                // failure, not a success.
                                int flag = jsonObject.optInt("flag", -1);
                                if (flag == 1) {
                                    // A success reply without "rid" reaches the view as 0.
                                    int rid = jsonObject.optInt("rid");
                                    iView.onRegisterSuccess(rid);
                                } else {
                                    // Without a "msg" key the view gets an empty reason, never
                                    // null.
                                    String reason = "";
                                    if (jsonObject.has("msg")) {
                                        reason = jsonObject.optString("msg");
                                    }
                                    iView.onRegisterFailed(reason);
                                }
                            } catch (Exception e) {
                                Log.d(TAG, "run: JSONException:" + e.toString());
                                e.printStackTrace();
                                iView.onError();
                            }
                        }
                    }
                });
            }
        });
    }
}
