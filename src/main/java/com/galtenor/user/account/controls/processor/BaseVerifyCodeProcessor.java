/*
 * Requests an SMS verification code for a phone number and routes the server reply to a
 * VerifyCodeChecker. sendCode builds the JSON body on the caller's thread and posts it on an I/O
 * thread. It then returns to the main thread, where an empty reply calls checker.onError and any
 * other reply goes to the subclass's handleResponse. Subclasses choose the scenario through
 * getMode, which is sent as position and also decides whether the logged-in user's rid is
 * attached.
 */
package com.galtenor.user.account.controls.processor;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.user.account.controls.VerifyCodeChecker;
import com.galtenor.user.account.util.NetUtils;
import com.galtenor.user.account.util.ThreadPool;
import com.galtenor.user.account.util.UserUtil;

import org.json.JSONObject;

import processor.VerifyCodeProcessor;

public abstract class BaseVerifyCodeProcessor implements VerifyCodeProcessor {

    private static final String TAG = "BaseVerifyCodeProcessor";

    /**
     * Scenario codes sent as the position field; getMode in each subclass returns one of them.
     */
    public static final int REGISTER = 1;
    public static final int GET_BACK_PWD = 2;
    public static final int BOUND_PHONE = 3;
    public static final int BOUND_NEW_PHONE = 5;
    public static final int CODE_LOGIN = 6;
    public static final int WX_BIND_PHONE = -1;

    @Override
    public void sendCode(String phoneNum, VerifyCodeChecker checker) {
        // Built before leaving the calling thread, so the checker's context is read here and not
        // on the I/O thread.
        String params = getParams(phoneNum, checker.getContext());
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "run: sending code request");
                String rawResponse = NetUtils.post("https://sdk.sample-host.example/boost/sendmsgnew.php", params);
                Log.d(TAG, "run: response received:" + !TextUtils.isEmpty(rawResponse));
                // Both outcomes reach the checker from the main thread, so checker calls made on
                // this path run there.
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(rawResponse)) {
                            handleResponse(checker, rawResponse);
                        } else {
                            checker.onError();
                        }
                    }
                });
            }
        });
    }

    private String getParams(String phoneNum, Context context) {
        String params = "";
        try {
            JSONObject postary = new JSONObject();
            postary.put("phoneNum", phoneNum);
            postary.put("position", getMode());
            // Only the bind-phone and password-recovery scenarios carry rid. Even then, a context
            // must be given, the user must be logged in, and the rid must be neither empty nor
            // "0". Example: mode GET_BACK_PWD with rid 123 yields phoneNum, position 2 and rid
            // "123".
            if (getMode() == BOUND_PHONE || getMode() == GET_BACK_PWD) {
                if (context != null && UserUtil.getLoginStatus(context)) {
                    String rid = UserUtil.getRid(context);
                    if(!TextUtils.isEmpty(rid) && !TextUtils.equals(rid, "0")) {
                        postary.put("rid", rid);
                    }
                }
            }
            params = postary.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Called on the main thread, and only with a non-empty reply.
     */
    abstract void handleResponse(VerifyCodeChecker checker, String rawResponse);

    /**
     * 子类实现返回type，用于格式化json生成
     */
    abstract int getMode();
}
