/*
 * Drives a login request. onProgress posts the prepared payload on an IO thread and decrypts the
 * reply. It drops the reply when checkVerification reports a failed timestamp check, then hops
 * back to the main thread to report to the TaskListener. handleResponse maps the reply's flag to
 * one listener callback, and subclasses override it to change that mapping. A null payload,
 * request or decrypt exceptions, a failed check, an empty reply and unparseable JSON each end in
 * view.onError.
 */
package login.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.user.account.data.LoginResponse;
import com.galtenor.user.account.data.LoginUserInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import account.dialog.AesCipher;
import account.dialog.ApiConfig;
import account.dialog.AppLogger;
import account.dialog.HttpUtil;

import app.callback2.ProgressListener;
import app.callback2.TaskListener;

import org.json.JSONObject;

public class LoginPresenter implements ProgressListener {
    public Context context;
    public TaskListener view;
    /**
     * Created lazily by getGson; it stays null until checkVerification first needs it.
     */
    public Gson gson;

    public LoginPresenter(Context context, TaskListener view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onProgress(String data, long time) {
        // A null payload is rejected on the caller's thread before any request is started.
        if (data == null) {
            view.onError();
            return;
        }

        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs off the main thread: the network post and the decryption block here,
                    // and the listener is only touched inside the mainThread runnables below.
                    String returnData = HttpUtil.postAuto(ApiConfig.loginUrl, data);
                    String json = AesCipher.decryptBase64(returnData, AesCipher.aesKey);
                    AppLogger.debug("PresenterLoginBase", "login/result decrypt:" + json);

                    String finalData = null;
                    // Example: with time 1000 and a VIP reply whose veriStr is 62001, the gap is
                    // 61001 > 60000. The result is 1, finalData stays null, and the main thread
                    // calls onError.
                    int result = checkVerification(json,time);
                    if(result == 1) {
                        //校验时间戳失败，返回data无效
                    } else {
                        finalData = json;
                    }

                    // Copied into a final local so the anonymous Runnable can capture it.
                    final String valid = finalData;

                    ThreadPool.mainThread(new Runnable() {
                        @Override
                        public void run() {
                            // An empty decrypted reply also lands here as onError, even though
                            // checkVerification returned 0 for it.
                            if(TextUtils.isEmpty(valid)) {
                                view.onError();
                            } else {
                                handleResponse(valid);
                            }
                        }
                    });
                }catch(Exception e){
                    // Request or decrypt failures are logged and reported to the view as onError.
                    e.printStackTrace();
                    AppLogger.error("PresenterLoginBase", "UpdateManager/getWePlayData:" + e.toString());
                    ThreadPool.mainThread(new Runnable() {
                        @Override
                        public void run() {
                            view.onError();
                        }
                    });
                }
            }
        });
    }

    public final Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    public void handleResponse(String json) {
        try {
            // Malformed JSON throws into the catch and reports onError. A missing flag reads as 0
            // and reaches the final else.
            JSONObject obj = new JSONObject(json);
            int flag = obj.optInt("flag");
            //首充
            int firstPay = obj.optInt("firstPay");
            //钻石
            int diamond = obj.optInt("diamond");

            // Flag 1 passes the re-serialized JSON to onLoaded, 2 calls onAccountNotRegistered, 3 onCancel, 33
            // onFinish, and anything else onError.
            if (flag == 1) {
                view.onLoaded(obj.toString());
            } else if (flag == 2) {
                view.onAccountNotRegistered();
            } else if (flag == 3) {
                view.onCancel();
            } else if (flag == 33) {
                view.onFinish();
            } else {
                view.onError();
            }
        } catch (Exception e) {
            e.printStackTrace();
            view.onError();
        }
    }

    /**
     * 检验
     */
    public int checkVerification(String data, long time) {
        AppLogger.debug("PresenterLoginBase", "verification data: " + data + " time:" + time);
        // Only a parsed reply whose user info has vip > 0 can fail: the result becomes 1 when
        // veriStr minus the given time exceeds 60000 ms. Non-VIP users, null user info, Gson
        // failures and empty data all return 0.
        int result = 0;//0:通过，1为验证耗时长

        String verification = data;


        if (!TextUtils.isEmpty(verification)) {
            LoginResponse info = null;
            try {
                // Parse errors are logged and swallowed, leaving info null so the check passes
                // with 0.
                info = getGson().fromJson(verification, new TypeToken<LoginResponse>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
                AppLogger.debug("PresenterLoginBase", "verification ex: " + e.getMessage());
            }

            if (info != null) {
                LoginUserInfo loginUserInfo = info.mLoginUserInfo;
                if (loginUserInfo != null && loginUserInfo.vip > 0) {
                    long nativeTime = time;
                    long currentTime = loginUserInfo.veriStr;
                    long consum = currentTime - nativeTime;
                    if (consum > 60 * 1000) {
                        result = 1;
                    }
                }
            }
        } else {
            //验证信息为空
            result = 0;
        }
        return result;
    }
}
