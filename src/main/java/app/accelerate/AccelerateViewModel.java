/*
 * Runs anti-addiction lookups and real-name verification on a private background HandlerThread and
 * reports the results through two single-event LiveData streams. Each request method posts a
 * Runnable to launchHandler. That Runnable builds a request from the device id and user id, makes
 * a blocking network call and posts the outcome: fetchAntiAddictionInfo reports on
 * antiAddictionLiveData, and verifyRealName reports on gameInfoLiveData. Both share one worker
 * thread, so requests run one at a time in the order they were posted. onCleared quits that
 * thread's looper.
 */
package app.accelerate;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.ViewModel;

import com.mibelor.na.R;
import com.galtenor.kxqp.antiaddiction.AntiAddictionInfo;
import com.galtenor.kxqp.gs.util.GsonUtils;
import com.galtenor.kxqp.gs.util.SingleEventLiveData;
import com.galtenor.kxqp.gs.util.SpUtils;
import com.galtenor.kxqp.network.Api;
import com.galtenor.kxqp.ui.data.model.GameInfo;
import com.galtenor.user.account.data.RealNameInfo;
import com.galtenor.user.account.data.ResponseData;

import account.dialog.ApiConfig;
import account.dialog.UserManager;

import com.galtenor.user.account.network.ApiManager;

import app.info.DeviceInfo;
import app.util.GameInfoUtil;
import app.util.NetworkUtils;
import app.util.ServerUrls;

import retrofit2.Response;

import java.util.HashMap;
import java.util.Map;

import logging.Logger;

import org.json.JSONObject;

public class AccelerateViewModel extends ViewModel {

    public final SingleEventLiveData<AntiAddictionInfo> antiAddictionLiveData = new SingleEventLiveData<>();
    public final SingleEventLiveData<GameInfo> gameInfoLiveData = new SingleEventLiveData<>();
    /**
     * Bound to the worker thread's looper; every network task of this class is queued here and
     * never runs on the caller's thread.
     */
    public final Handler launchHandler;

    public AccelerateViewModel() {
        // The thread must be started before getLooper, because getLooper returns a looper only
        // once the thread is running.
        HandlerThread launchWorkThread = new HandlerThread("LaunchWorkThread",Process.THREAD_PRIORITY_BACKGROUND);
        launchWorkThread.start();
        launchHandler = new Handler(launchWorkThread.getLooper());
    }

    public SingleEventLiveData<AntiAddictionInfo> getAntiAddictionLiveData() {
        return antiAddictionLiveData;
    }

    public SingleEventLiveData<GameInfo> getGameInfoLiveData() {
        return gameInfoLiveData;
    }

    /**
     * Returns at once. Observers later get one value: the parsed AntiAddictionInfo with gameInfo
     * attached, or null on an empty response, a null parse result or any exception.
     */
    public void fetchAntiAddictionInfo(GameInfo gameInfo, Context context){
        launchHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("pkg", gameInfo.packageName);
                    jsonObject.put("aid", DeviceInfo.getDeviceId(context));
                    jsonObject.put("rid", UserManager.getUserId(context));

                    new StringBuilder().append("subscribe: requestBody:").append(jsonObject);


                    // Blocks the worker thread until the server answers; the body is the JSON with
                    // pkg, aid and rid.
                    String response = NetworkUtils.postPlain(ServerUrls.ANTI_ADDICTION_INFO, jsonObject.toString());

                    new StringBuilder().append("run: response:").append(response);
                    if (!TextUtils.isEmpty(response)){
                        JSONObject jsonResp = new JSONObject(response);
                        JSONObject content = jsonResp.optJSONObject("data");
                        // Only the "data" object is mapped by Gson. Any parse failure is caught
                        // below and ends in the null post.
                        AntiAddictionInfo antiInfo = GameInfoUtil.gson().fromJson(content.toString(),AntiAddictionInfo.class);
                        if (antiInfo != null) {
                            antiInfo.gameInfo = gameInfo;
                            antiAddictionLiveData.postValue(antiInfo);
                            // Returning here skips the null post below, so each call posts exactly
                            // once.
                            return;
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Reached on an empty response, a null parse result or a caught exception.
                antiAddictionLiveData.postValue(null);
            }
        });

    }


    /**
     * Writes userVerifyMsg and userVerifySuccess into the caller's gameInfo and posts that same
     * instance on gameInfoLiveData; every branch, including the catch, ends with that post.
     */
    public void verifyRealName(Activity activity,String name,String idCard,String img,GameInfo gameInfo){
        launchHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String,Object> infoMap = new HashMap<>();
                    infoMap.put("name",name);
                    infoMap.put("idCard", idCard);
                    infoMap.put("img", img);
                    infoMap.put("aid", DeviceInfo.getDeviceId(activity));
                    infoMap.put("rid", UserManager.getUserId(activity));
                    // Synchronous Retrofit call with two 15000 ms timeout values; the map is
                    // turned to JSON and wrapped by Api.createEncryptBody before sending.
                    Response<ResponseData<RealNameInfo>> verifyResp = ApiManager.getInstance()
                            .createApiService(activity, 15000L, 15000L, ApiConfig.baseUrl)
                            .verifyRealName(Api.createEncryptBody(GsonUtils.toJson(infoMap))).execute();
                    if (verifyResp != null && verifyResp.isSuccessful() && verifyResp.body() != null){
                        ResponseData<RealNameInfo> response = verifyResp.body();
                        final int code = response.code;
                        final String msg = response.msg;
                        // Success needs all three checks. For example, code 0 with data null
                        // counts as failure, yet the server's msg is still passed on.
                        boolean isSuccess = code ==0 && response.data!=null&& response.data.realNameSuccess();
                        gameInfo.userVerifyMsg = msg;
                        gameInfo.userVerifySuccess = isSuccess;
                        if (isSuccess) {
                            // The stored flag key depends on login state: the account key for a
                            // logged-in user, the device key otherwise.
                            if (UserManager.isLoggedIn(activity)) {
                                SpUtils.getInstance(activity, "sp_total_info")
                                        .putBoolean("SP_KEY_ACCOUNT_REAL_NAME_STATE", true);
                            } else {
                                SpUtils.getInstance(activity, "sp_total_info")
                                        .putBoolean("SP_KEY_DEV_REAL_NAME_STATE", true);
                            }
                            // Besides the boolean flag, a fixed status string is stored in a
                            // second preferences file.
                            SpUtils.getInstance(activity, "sp_config").commitString("sp_key_real_name_auth_status", "成年人");
                        } else {
                            if (UserManager.isLoggedIn(activity)) {
                                SpUtils.getInstance(activity, "sp_total_info")
                                        .putBoolean("SP_KEY_ACCOUNT_REAL_NAME_STATE", false);
                            } else {
                                SpUtils.getInstance(activity, "sp_total_info")
                                        .putBoolean("SP_KEY_DEV_REAL_NAME_STATE", false);
                            }
                            SpUtils.getInstance(activity, "sp_config").commitString("sp_key_real_name_auth_status", "未实名");
                        }
                        gameInfoLiveData.postValue(gameInfo);
                    }else {
                        // An HTTP error or an empty body replaces the server message with the
                        // generic server-exception text.
                        gameInfo.userVerifyMsg = activity.getString(R.string.account_server_exception);
                        gameInfo.userVerifySuccess = false;
                        gameInfoLiveData.postValue(gameInfo);
                    }
                } catch (Exception exception){
                    // An exception is reported as a failed verification, like an HTTP failure.
                    exception.printStackTrace();
                    Logger.i("AccelerateViewModel", "run: " + Log.getStackTraceString(exception));
                    gameInfo.userVerifyMsg = activity.getString(R.string.account_server_exception);
                    gameInfo.userVerifySuccess = false;
                    gameInfoLiveData.postValue(gameInfo);
                }
            }
        });

    }

    @Override
    public void onCleared() {
        super.onCleared();
        // Quitting drops any tasks still queued; a task already running finishes, and its
        // postValue still goes out.
        launchHandler.getLooper().quit();
    }
}
