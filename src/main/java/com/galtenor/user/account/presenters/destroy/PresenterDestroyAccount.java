/*
 * Sends an account-deletion request and reports the result to the view. destroy posts the request
 * body on the io pool and then reads the reply on the main thread. A blank input, an empty reply
 * or unparsable JSON each gives onError(0). A non-zero "code" is passed to onError, and code 0
 * gives onDestroySuccess.
 */
package com.galtenor.user.account.presenters.destroy;

import android.text.TextUtils;
import android.util.Log;

import com.galtenor.user.account.ContractUser;
import com.galtenor.user.account.util.NetUtils;
import com.galtenor.user.account.util.ThreadPool;

import org.json.JSONObject;

public class PresenterDestroyAccount implements ContractUser.IPresenterDestroyAccount {
    private ContractUser.IViewDestroyAccount mView;

    public PresenterDestroyAccount(ContractUser.IViewDestroyAccount mView) {
        this.mView = mView;
    }

    @Override
    public void initData() {

    }

    @Override
    public void destroy(String requestParams) {
        // A blank body fails at once with code 0, and no request is made.
        if (TextUtils.isEmpty(requestParams)){
            mView.onError(0);
            return;
        }

        // 发起注销
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                String response = NetUtils.postNoerpt("https://api.boost.example/boost/account-del",
                        requestParams);

                // The view is called only from the main thread, after the network call has
                // finished on the io thread.
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(response)){
                            mView.onError(0);
                        }else {
                            try {
                                Log.d(TAG, "run: rawResponse = " + response);
                                JSONObject jsonObject = new JSONObject(response);
                                // optInt returns 0 for a missing or non-numeric "code", so such a
                                // reply counts as success.
                                int code = jsonObject.optInt("code");
                                if (code != 0){
                                    Log.d(TAG, "run: error code = " + code);
                                    mView.onError(code);
                                }else {
                                    // 注销成功
                                    mView.onDestroySuccess();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A parse failure reports 0, the same value as an empty reply.
                                mView.onError(0);
                            }
                        }
                    }
                });
            }
        });
    }

    private static final String TAG = "PresenterDestroyAccount";
}
