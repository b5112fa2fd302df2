/*
 * Checks an account before login in two ways. Each posts on the io pool and reports to the view on
 * the main thread. tryLogin posts the body, decrypts the reply as AES over Base64 and branches on
 * "flag": 2 means the account is not found, 3 means an existing account with or without a password
 * according to "isset_pwd", 4 means a new device, and any other value is an error. tryWxLogin
 * posts an openid check, decrypts the reply with NetworkUtil and branches on "code": 0 passes the
 * "data" object's JSON to onWxLoginSuccess, 5 passes open_id and the nickname when open_id is
 * present, and any other value is an error.
 */
package com.galtenor.user.account.presenters.entrance;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.user.account.ContractUser;
import com.galtenor.user.account.util.AES;
import com.galtenor.user.account.util.NetUtils;
import com.galtenor.user.account.util.NetworkUtil;
import com.galtenor.user.account.util.ThreadPool;

import org.json.JSONObject;

public class PresenterInputAccount implements ContractUser.IPresenterTryLogin {
    private ContractUser.IViewTryLogin iView;
    private Context context;

    public PresenterInputAccount(Context context, ContractUser.IViewTryLogin iTryLogin) {
        this.iView = iTryLogin;
        this.context = context;
    }

    @Override
    public void initData() {

    }

    @Override
    public void tryLogin(String body) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                try {
                    //获取用戶可能登陆需要的參數
                    String data= NetUtils.post("https://sdk.boost.example/boost/login.php", body);
                    Log.d(TAG, "run: rawResponse::" + data);
                    // An exception from the post or from decryption goes to the outer catch, which
                    // reports onError on the main thread. An empty decrypted result is handled in
                    // the main-thread block.
                    String decrypt = AES.decryptFromBase64(data, AES.mKey);
                    ThreadPool.mainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (TextUtils.isEmpty(decrypt)){
                                iView.onError();
                            }else {
                                try {
                                    Log.d(TAG, "tryLogin/decrypt:" + decrypt);
                                    JSONObject jsonObject = new JSONObject(decrypt);

                                    // optInt returns 0 for a missing or non-numeric flag, and 0
                                    // falls through to the default error branch.
                                    int flag = jsonObject.optInt("flag");
                                    Log.d(TAG, "run: flag:" + flag);
                                    // A missing "isset_pwd" reads as 0, so for flag 3 it is
                                    // treated as no password set.
                                    int pwd = jsonObject.optInt("isset_pwd");

                                    switch (flag){
                                        // Flag 1 is reported the same way as an unknown flag.
                                        case 1:
                                            iView.onError();
                                            break;

                                        // 未注册账号
                                        case 2:
                                            iView.onAccountNotExist();
                                            break;

                                        // 账号已存在
                                        case 3:
                                            if (pwd == 0){
                                                // 未设置密码
                                                iView.onAccountWithNoPwd();
                                            }else {
                                                // 已设置密码
                                                iView.onAccountHasPwd();
                                            }

                                            break;

                                        // 新设备
                                        case 4:
                                            iView.onVipAccountNewDevice();
                                            break;
                                        default:
                                            iView.onError();
                                            break;
                                    }
                                } catch (Exception e) {
                                    // This catch turns both JSON parse failures and exceptions
                                    // thrown from the view callbacks above into onError.
                                    e.printStackTrace();
                                    iView.onError();
                                }

                            }
                        }
                    });
                } catch (Exception e) {
                    // Failures in the request or in decryption are logged and reported to the
                    // view as an error on the main thread.
                    e.printStackTrace();
                    Log.e(TAG, "UpdateManager/getWePlayData:"+e.toString());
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

    @Override
    public void tryWxLogin(String requestParams) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                String rawResponse = NetUtils.post("https://api.boost.example/user/openid-check",
                        requestParams);

                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty raw reply is reported as an error, and decryption is not
                        // attempted.
                        if (TextUtils.isEmpty(rawResponse)){
                            iView.onError();
                        }else {
                            try {
                                // Here decryption and parsing run on the main thread, while
                                // tryLogin decrypts on the io thread.
                                String response = NetworkUtil.decrypt(rawResponse);
                                Log.d(TAG, "tryWxLogin: rawResponse = " + response);
                                JSONObject reponseObj = new JSONObject(response);
                                int code = reponseObj.optInt("code");
                                // optJSONObject returns null when "data" is missing or not an
                                // object. In cases 0 and 5 that null then throws a
                                // NullPointerException, which the catch below turns into onError.
                                JSONObject data = reponseObj.optJSONObject("data");

                                switch (code){
                                    // 已绑定
                                    case 0:
                                        iView.onWxLoginSuccess(data.toString());
                                        break;

                                    case 5:
                                        // 未绑定
                                        String openId = data.optString("open_id");
                                        String wxNickname = data.optString("wx_nickname");
                                        // optString returns an empty string when open_id is
                                        // missing, so a reply without an id leads to onError
                                        // instead of onWxNotBind.
                                        if (!TextUtils.isEmpty(openId)){
                                            iView.onWxNotBind(openId, wxNickname);
                                        }else {
                                            Log.d(TAG, "tryWxLogin:微信登陆失败  open_id = " + openId);
                                            iView.onError();
                                        }
                                        break;

                                    // Codes 1 to 4 only add a log line, then fall through into
                                    // default and report onError.
                                    case 1:
                                    case 2:
                                    case 3:
                                    case 4:
                                        Log.d(TAG, "tryWxLogin:微信登陆失败  code = " + code);
                                    default:
                                        iView.onError();
                                        break;
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                iView.onError();
                            }
                        }
                    }
                });
            }
        });
    }

    public static final String TAG = "PresenterInputAccount";
}
