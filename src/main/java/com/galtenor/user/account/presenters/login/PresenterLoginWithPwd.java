/*
 * Reuses the base login flow but maps the server flag differently: flag 33, which the base class
 * sends to onVerifyCodeExpired, here ends in onError like any unknown flag, and the decrypted
 * reply is logged before dispatch.
 */
package com.galtenor.user.account.presenters.login;

import android.content.Context;

import com.galtenor.user.account.ContractUser;
import com.galtenor.user.account.util.LogUtil;

import org.json.JSONObject;

public class PresenterLoginWithPwd extends PresenterLoginBase {
    public static final String TAG = "PresenterLoginWithPwd";

    public PresenterLoginWithPwd(Context context, ContractUser.IViewLogin iView) {
        super(context, iView);
    }

    @Override
    protected void handleResponse(String result) {
        try {
            // A reply that is not JSON throws here and is caught below as onError.
            JSONObject resultJson = new JSONObject(result);
            LogUtil.d(TAG, "handleResponse/decrypt:" + result);
            int flag = resultJson.optInt("flag");//1、登录成功 2、账号未注册 3、账号密码不符
            int firstPay = resultJson.optInt("firstPay");
            int diamond = resultJson.optInt("diamond");
            if (flag == 1) {
                iView.onLoginSuccess(resultJson.toString());
            } else if (flag == 2) {
                iView.onAccountNotExist();
            } else if (flag == 3) {
                iView.onCredentialError();
            } else if (flag == 33) {//验证码过期
                iView.onError();
            } else {
                iView.onError();
            }
        } catch (Exception e) {
            e.printStackTrace();
            iView.onError();
        }
    }
}
