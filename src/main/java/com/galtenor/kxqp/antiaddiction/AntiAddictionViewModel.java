/*
 * Runs two server requests for a game on a single background looper thread and publishes the
 * results through two observable live-data holders. requestAntiAddictionInfo sends the package,
 * device id and rid as JSON and turns the reply's "data" object into an AntiAddictionInfo tagged
 * with the game. verifyRealName submits name, ID card and image through a Retrofit service,
 * records the outcome on the GameInfo and in shared preferences, then posts that GameInfo. Because
 * both tasks share one Handler, they run one at a time in the order they were posted. The thread
 * lives until onCleared quits its looper.
 */
package com.galtenor.kxqp.antiaddiction;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.ViewModel;

import retrofit2.Response;

import com.android.app.util.device.AndroidIdUtil;
import com.mibelor.na.R;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ObservableLiveData;
import com.galtenor.kxqp.gs.util.SpUtils;
import com.galtenor.kxqp.statistics.BiTracker;
import com.galtenor.kxqp.support.oaid.OaidHelper;
import com.galtenor.kxqp.ui.data.model.GameInfo;
import com.galtenor.kxqp.util.GameInfoUtil;
import com.galtenor.kxqp.util.NetUtils;
import com.galtenor.kxqp.util.ServerUrls;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.user.account.data.RealNameInfo;
import com.galtenor.user.account.data.ResponseData;
import com.galtenor.user.account.network.ApiManager;
import com.galtenor.user.account.util.UrlConfig;
import com.galtenor.user.account.util.UserInfoStore;

import app.stats3.BiLoader;

import java.util.HashMap;

import org.json.JSONObject;

public class AntiAddictionViewModel extends ViewModel {

    private final ObservableLiveData<AntiAddictionInfo> antiAddictionInfoLiveData = new ObservableLiveData<>();
    private final ObservableLiveData<GameInfo> gameInfoLiveData = new ObservableLiveData<>();
    /**
     * Bound to a dedicated background thread, so the blocking network calls below never run on the
     * caller's thread.
     */
    private final Handler workHandler;

    public AntiAddictionViewModel() {
        // Background priority keeps this worker from competing with the UI thread for CPU.
        HandlerThread workHandlerThread = new HandlerThread("LaunchWorkThread", Process.THREAD_PRIORITY_BACKGROUND);
        workHandlerThread.start();
        this.workHandler = new Handler(workHandlerThread.getLooper());
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Quitting the looper ends the HandlerThread; queued tasks that have not started are
        // dropped, and later posts are not run.
        workHandler.getLooper().quit();
    }

    public ObservableLiveData<AntiAddictionInfo> getAntiAddictionLiveData() {
        return antiAddictionInfoLiveData;
    }

    public ObservableLiveData<GameInfo> getGameInfoLiveData() {
        return gameInfoLiveData;
    }

    /**
     * Returns at once. The result arrives later on antiAddictionInfoLiveData, or a server-error
     * toast is shown on any failure.
     */
    public void requestAntiAddictionInfo(GameInfo gameInfo, Context context) {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject requestBody = new JSONObject();
                    requestBody.put("pkg", gameInfo.packageName);
                    requestBody.put("aid", DeviceInfo.getDeviceId(context));
                    requestBody.put("rid", UserInfoStore.getRid(context));
                    Log.d("AccelerateViewModel", "subscribe: requestBody:" + requestBody);
                    String request = NetUtils.post(ServerUrls.antiAddicUrl, requestBody.toString());
                    Log.d("AccelerateViewModel", "run: response:" + request);
                    // A null or empty reply skips parsing and falls through to the toast.
                    if (!TextUtils.isEmpty(request)) {
                        JSONObject response = new JSONObject(request);
                        // optJSONObject returns null when "data" is absent or is not an object.
                        // data.toString then throws, and the catch below leads to the toast.
                        JSONObject data = response.optJSONObject("data");
                        AntiAddictionInfo antiAddictionInfo = GameInfoUtil.getGson().fromJson(data.toString(), AntiAddictionInfo.class);
                        if (antiAddictionInfo != null) {
                            // Attaches the requesting game so observers can tell which request
                            // this answer belongs to.
                            antiAddictionInfo.gameInfo = gameInfo;
                            antiAddictionInfoLiveData.postData(antiAddictionInfo);
                            // Returning here is the only way to skip the error toast, so the toast
                            // marks every failed path.
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached after an exception, an empty reply or a null parse result.
                ToastUtil.showToast(context, R.string.server_error);
            }
        });
    }


    /**
     * 实名认证
     */
    public void verifyRealName(Activity activity, String name, String idCard, String imgUrl, GameInfo gameInfo) {
        // Results are written onto the passed gameInfo (userVerifyMsg, userVerifySuccess), and
        // that same object is posted. If an exception is thrown, it is logged and a failed
        // verification is posted.
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> reqBody = new HashMap<String, String>();
                    reqBody.put("name", name);
                    reqBody.put("idCard", idCard);
                    reqBody.put("img", imgUrl);
                    // aid and rid are built the same way as in requestAntiAddictionInfo, so both
                    // calls describe the same device and user.
                    reqBody.put("aid", DeviceInfo.getDeviceId(activity));
                    reqBody.put("rid", UserInfoStore.getRid(activity));
                    // Device identifiers are handed to the service factory separately from the
                    // form fields, together with 15-second timeouts.
                    JSONObject deviceInfo = new JSONObject();
                    deviceInfo.put("ssid", BiTracker.getSsid());
                    deviceInfo.put("deviceId", BiLoader.getDidOrDefault());
                    deviceInfo.put("oaid", OaidHelper.getOaid(activity));
                    Response<ResponseData<RealNameInfo>> response = ApiManager.getInstance().createApiServiceWithParams(activity, 15 * 1000L, 15 * 1000L, deviceInfo, UrlConfig.apiBaseUrl)
                            .verifyRealName(reqBody).execute();
                    // Requires HTTP success and a non-null body. Otherwise the else branch reports
                    // account_server_exception.
                    if (response != null && response.isSuccessful() && response.body() != null) {
                        ResponseData<RealNameInfo> responseData = response.body();
                        int code = responseData.code;
                        String msg = responseData.msg;
                        boolean success = true;
                        // Verification counts as successful only when code is 0, data is present
                        // and realNameSuccess() is true. For example, code 0 with null data gives
                        // success false. The server's msg is stored in every case.
                        if (code == 0) {
                            if (responseData.data != null && responseData.data.realNameSuccess()) {
                                success = true;
                            } else {
                                success = false;
                            }
                        } else {
                            success = false;
                        }
                        gameInfo.userVerifyMsg = msg;
                        gameInfo.userVerifySuccess = success;
                        if (success) {
                            // The flag goes under the account key when logged in and under the
                            // device key otherwise, so each identity keeps its own state.
                            if (UserInfoStore.isLoggedIn(activity)) {
                                SpUtils.getInstance(activity, "sp_total_info").putBoolean("SP_KEY_ACCOUNT_REAL_NAME_STATE", true);
                            } else {
                                SpUtils.getInstance(activity, "sp_total_info").putBoolean("SP_KEY_DEV_REAL_NAME_STATE", true);
                            }
                            // The shared sp_config status key receives one of two fixed strings,
                            // chosen only by the outcome and not by login state.
                            SpUtils.getInstance(activity, "sp_config").commitString("sp_key_real_name_auth_status", "\u6210\u5e74\u4eba");
                        } else {
                            if (UserInfoStore.isLoggedIn(activity)) {
                                SpUtils.getInstance(activity, "sp_total_info").putBoolean("SP_KEY_ACCOUNT_REAL_NAME_STATE", false);
                            } else {
                                SpUtils.getInstance(activity, "sp_total_info").putBoolean("SP_KEY_DEV_REAL_NAME_STATE", false);
                            }
                            SpUtils.getInstance(activity, "sp_config").commitString("sp_key_real_name_auth_status", "\u672a\u5b9e\u540d");
                        }
                        gameInfoLiveData.postData(gameInfo);
                    } else {
                        // When the HTTP call fails or has no body, the local resource message
                        // replaces any server text.
                        String error = activity.getString(R.string.account_server_exception);
                        gameInfo.userVerifyMsg = error;
                        gameInfo.userVerifySuccess = false;
                        gameInfoLiveData.postData(gameInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil2.i("AccelerateViewModel", "run: " + Log.getStackTraceString(e));
                    // Exceptions also post a failed result, so observers of gameInfoLiveData
                    // always receive exactly one update per call.
                    gameInfo.userVerifyMsg = activity.getString(R.string.account_server_exception);
                    gameInfo.userVerifySuccess = false;
                    gameInfoLiveData.postData(gameInfo);
                }
            }
        });
    }
}
