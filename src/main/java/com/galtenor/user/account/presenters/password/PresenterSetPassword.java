/*
 * Sends a password change request and reports the outcome to an IViewSetPassword, with the same
 * threading and status check as PresenterResetPwdNewPwd. The flag mapping differs: "3" leads to
 * onSetFailed, and a flag other than "1", "2" or "3" leads to onError.
 */
package com.galtenor.user.account.presenters.password;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.user.account.ContractUser;
import com.galtenor.user.account.util.NetUtils;
import com.galtenor.user.account.util.ThreadPool;

import org.json.JSONObject;

public class PresenterSetPassword implements ContractUser.IPresenterSetPassword {
    private ContractUser.IViewSetPassword iView;
    private Context context;

    public PresenterSetPassword(Context context, ContractUser.IViewSetPassword iView) {
        this.context = context;
        this.iView = iView;
    }

    @Override
    public void initData() {

    }

    @Override
    public void setPassword(final String request) {
        // A null or empty request reports onError without any network call.
        if (TextUtils.isEmpty(request)) {
            iView.onError();
            return;
        }
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // The raw reply is parsed as plain JSON; nothing is decrypted or time-checked.
                final String result = NetUtils.post("https://sdk.account.example/boost/modifypwd.php", request);
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null or empty reply becomes onError before any parsing is tried.
                        if (TextUtils.isEmpty(result)) {
                            iView.onError();
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                String status = jsonObject.optString("status");//1.成功 2.失败
                                String flag = jsonObject.optString("flag");
                                //1.修改成功，2.号码无绑定，3.新密码和旧密码相同
                                if (TextUtils.equals(status, "1")) {
                                    if (TextUtils.equals(flag, "1")) {
                                        iView.onSetSuccess();
                                    } else if (TextUtils.equals(flag, "2")) {
                                        iView.onPhoneUnbind();
                                    } else if (TextUtils.equals(flag, "3")) {
                                        iView.onSetFailed();
                                    } else {
                                        iView.onError();
                                    }
                                } else {
                                    iView.onError();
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
}
