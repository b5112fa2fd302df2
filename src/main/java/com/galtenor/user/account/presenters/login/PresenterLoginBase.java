/*
 * Runs a login request on a background thread and turns the server's encrypted reply into one view
 * callback. login posts the request, decrypts the Base64 reply with AES and runs it through
 * verification together with the caller's time; a reply that fails the check is dropped as if it
 * were empty. The result goes back to the main thread, where handleResponse reads the numeric flag
 * and picks the matching IViewLogin method. Subclasses override handleResponse to change that
 * mapping, while the network, decryption and check steps stay here.
 */
package com.galtenor.user.account.presenters.login;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.user.account.ContractUser;
import com.galtenor.user.account.data.LoginResponse;
import com.galtenor.user.account.util.AES;
import com.galtenor.user.account.util.LogUtil;
import com.galtenor.user.account.util.NetUtils;
import com.galtenor.user.account.util.ThreadPool;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

public class PresenterLoginBase implements ContractUser.IPresenterLogin {
    protected ContractUser.IViewLogin iView;
    protected Context context;
    /**
     * Return codes of verification; only VERRI_ERROR makes login discard the reply.
     */
    public static final int VERRI_SUCCESS = 0;
    public static final int VERRI_ERROR = 1;

    public static final String TAG = "PresenterLoginBase";

    /**
     * Created lazily by getGson and then reused for every verification call.
     */
    private Gson mGson;

    public PresenterLoginBase(Context context, ContractUser.IViewLogin iView) {
        this.context = context;
        this.iView = iView;
    }

    @Override
    public void initData() {

    }

    @Override
    public void login(String request, final long time) {
        // A null request reports an error at once, without starting any network work.
        if (request == null) {
            iView.onError();
            return;
        }
        final String json = request;
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = "https://sdk.account.example/boost/login.php";
                    String result = NetUtils.post(url, json);
                    final String result1 = AES.decryptFromBase64(result, AES.mKey);
                    LogUtil.d(TAG, "login/result decrypt:" + result1);
                    final String response;
                    // Setting response to null here makes the main-thread step below treat a reply
                    // that fails verification exactly like an empty one, so the view gets onError.
                    if (verification(result1, time) == VERRI_ERROR) {
                        response = null;
                    } else {
                        response = result1;
                    }

                    // Callbacks for a posted request reach the view on the main thread, both for
                    // the result here and for the failure path below.
                    ThreadPool.mainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (TextUtils.isEmpty(response)) {
                                iView.onError();
                            } else {
                                handleResponse(response);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Failures on this path are logged and reported to the view on the main
                    // thread.
                    e.printStackTrace();
                    LogUtil.e(TAG, "UpdateManager/getWePlayData:" + e.toString());
                    ThreadPool.mainThread(new Runnable() {
                        @Override
                        public void run() {
                            iView.onError();
                        }
                    });
                }
            }
        });
    }

    protected void handleResponse(String result) {
        try {
            JSONObject resultJson = new JSONObject(result);
            int flag = resultJson.optInt("flag");//1、登录成功 2、账号未注册 3、账号密码不符
            int firstPay = resultJson.optInt("firstPay");
            int diamond = resultJson.optInt("diamond");
            // Flag 33 maps to onVerifyCodeExpired; any other value, including 0 when "flag" is
            // missing or not numeric (the optInt default), ends in onError.
            if (flag == 1) {
                iView.onLoginSuccess(resultJson.toString());
            } else if (flag == 2) {
                iView.onAccountNotExist();
            } else if (flag == 3) {
                iView.onCredentialError();
            } else if (flag == 33) {//验证码过期
                iView.onVerifyCodeExpired();
            } else {
                iView.onError();
            }
        } catch (Exception e) {
            e.printStackTrace();
            iView.onError();
        }
    }

    private Gson getGson() {
        if (mGson == null) {
            mGson = new Gson();
        }
        return mGson;
    }

    /**
     * Parses data as LoginResponse and rejects it only when the user info has vip above 0 and its
     * veriStr is more than 60,000 ahead of time; with time 1,000,000 a veriStr of 1,070,000 gives
     * 70,000 and VERRI_ERROR, while 1,050,000 passes. Empty data, a parse failure, missing
     * mLoginUserInfo or vip of 0 all return VERRI_SUCCESS.
     */
    public int verification(String data, long time) {
        LogUtil.d(TAG, "verification data: " + data + " time:" + time);
        if (!TextUtils.isEmpty(data)) {
            LoginResponse response = null;
            try {
                response = getGson().fromJson(data, new TypeToken<LoginResponse>() {
                }.getType());
            } catch (Exception e) {
                // A parse failure is only logged; response stays null, so the reply passes the
                // check and goes on to handleResponse.
                e.printStackTrace();
                LogUtil.d(TAG, "verification ex: " + e.getMessage());
            }

            if (response != null && response.mLoginUserInfo != null) {
                // 判断有效期
                if (response.mLoginUserInfo.vip > 0) {
                    if (response.mLoginUserInfo.veriStr - time > 60 * 1000) {
                        return VERRI_ERROR;
                    }
                }
            }
        }

        return VERRI_SUCCESS;
    }
}
