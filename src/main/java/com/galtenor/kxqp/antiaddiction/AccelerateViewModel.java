/*
 * Fetches a game's anti-addiction info and submits real-name verification to a remote service,
 * running both requests on one background HandlerThread created in the constructor. Each request
 * builds a JSON body from either the package or the entered name and ID card, adds the device's
 * Android ID and the user's rid, posts it, and delivers the outcome through a SingleEventLiveData
 * that the UI observes. The verification result is also stored as a boolean flag in the
 * sp_total_info preferences. That flag uses an account key when the user is logged in and a device
 * key otherwise. onCleared quits the thread's looper, which ends the queued work.
 */
package com.galtenor.kxqp.antiaddiction;

import static android.os.Process.THREAD_PRIORITY_BACKGROUND;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.lifecycle.ViewModel;

import com.mibelor.na.R;
import com.galtenor.kxqp.gs.util.SingleEventLiveData;
import com.galtenor.kxqp.gs.util.SpUtils;
import com.galtenor.kxqp.ui.data.model.GameInfo;
import com.galtenor.kxqp.util.GameInfoUtil;
import com.galtenor.kxqp.util.NetUtils;
import com.galtenor.kxqp.util.info.PhoneInfo;
import com.galtenor.user.account.util.UserUtil;

import org.json.JSONObject;

public class AccelerateViewModel extends ViewModel {
    private static final String TAG = "AccelerateViewModel";
    public static final int SUCCESS_RESULT = 0;//实名验证成功
    public static final int FAILED_RESULT = 1;//实名验证失败
    /**
     * Carries parsed anti-addiction info to observers, with the requesting GameInfo attached; it
     * is posted from the worker thread via postValue.
     */
    private final SingleEventLiveData<AntiAddictionInfo> mInfoMutableLiveData;
    private final SingleEventLiveData<GameInfo> mRealNameVerifyResultData;


    /**
     * Handler on a dedicated background looper; both network calls in this class are posted here,
     * so they stay off the main thread.
     */
    private final Handler mWorkHandler;


    public AccelerateViewModel() {

        mInfoMutableLiveData = new SingleEventLiveData<>();
        mRealNameVerifyResultData = new SingleEventLiveData<>();

        HandlerThread handlerThread = new HandlerThread("LaunchWorkThread", THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        mWorkHandler = new Handler(handlerThread.getLooper());
    }


    public SingleEventLiveData<AntiAddictionInfo> getInfoMutableLiveData() {
        return mInfoMutableLiveData;
    }


    public SingleEventLiveData<GameInfo> getRealNameVerifyResultData() {
        return mRealNameVerifyResultData;
    }

    /**
     * Queues the anti-addiction lookup for the package of data. On success the result's gameInfo
     * is set to data before posting. An empty response or any exception, including a response
     * without a data object, skips the post and shows the server error toast instead.
     */
    public void getAniAddictionInfo(GameInfo data, Context context) {
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("pkg", data.packageName);
                    jsonObject.put("aid", PhoneInfo.getAndroidId(context));
                    jsonObject.put("rid", UserUtil.getRid(context));
                    Log.d(TAG, "subscribe: requestBody:" + jsonObject);
                    String response = NetUtils.postNoerpt("https://api.boost-service.example/boost/anti-addic", jsonObject.toString());
                    Log.d(TAG, "run: response:" + response);
                    if (!TextUtils.isEmpty(response)) {
                        jsonObject = new JSONObject(response);
                        JSONObject infoObj = jsonObject.optJSONObject("data");
                        AntiAddictionInfo antiAddictionInfo = GameInfoUtil.getGson().fromJson(infoObj.toString(), AntiAddictionInfo.class);
                        if (antiAddictionInfo != null) {
                            antiAddictionInfo.gameInfo = data;
                            mInfoMutableLiveData.postValue(antiAddictionInfo);
                            // Returning here is what skips the error toast below; every other path
                            // reaches it.
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(context, R.string.server_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Queues verification of the given name and ID card. The result both updates a stored
     * real-name flag and posts to mRealNameVerifyResultData. Which flag is written depends on the
     * login status read when the response arrives.
     */
    public void requestForRealNameAuthentication(Activity context, String userName, String cardId, GameInfo gameInfo) {
        mWorkHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean isSuccess = false;
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("name", userName);
                    jsonObject.put("idCard", cardId);
                    jsonObject.put("aid", PhoneInfo.getAndroidId(context));
                    jsonObject.put("rid", UserUtil.getRid(context));
                    String response = NetUtils.postNoerpt("https://api.boost-service.example/boost/verify", jsonObject.toString());
                    Log.d(TAG, "run: response:" + response);
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject topObj = new JSONObject(response);
                        // Only code 0 counts as success. optInt yields 0 when code is absent or
                        // not numeric, so such a response is also treated as success, while an
                        // empty response leaves isSuccess false.
                        isSuccess = 0 == topObj.optInt("code");
                    }
                    if (isSuccess) {
                        // Logged-in users get the account-level flag and others the device-level
                        // one.
                        if (UserUtil.getLoginStatus(context)) {
                            SpUtils.getInstance(context, "sp_total_info").putBoolean("SP_KEY_ACCOUNT_REAL_NAME_STATE", true);
                        } else {
                            SpUtils.getInstance(context, "sp_total_info").putBoolean("SP_KEY_DEV_REAL_NAME_STATE", true);
                        }
                        // Observers receive gameInfo on success and null on failure. An exception
                        // before this point also posts null.
                        mRealNameVerifyResultData.postValue(gameInfo);
                    } else {
                        // A failed check writes false, which overwrites any earlier true for the
                        // same key.
                        if (UserUtil.getLoginStatus(context)) {
                            SpUtils.getInstance(context, "sp_total_info").putBoolean("SP_KEY_ACCOUNT_REAL_NAME_STATE", false);
                        } else {
                            SpUtils.getInstance(context, "sp_total_info").putBoolean("SP_KEY_DEV_REAL_NAME_STATE", false);
                        }
                        mRealNameVerifyResultData.postValue(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    mRealNameVerifyResultData.postValue(null);
                }
            }
        });
    }

    @Override protected void onCleared() {
        super.onCleared();
        // Quitting the looper lets the HandlerThread finish; tasks still queued are dropped and
        // later posts do not run.
        mWorkHandler.getLooper().quit();
    }
}
