/*
 * Turns alarm intents into push work. onCreate builds the AirPushService that the other calls
 * delegate to. setHandle walks a chain of notification handlers and indexes their callbacks by
 * type. handle maps three package-prefixed alarm actions to a background server pull, an alarm
 * reset, or a background pass down the handler chain. Pulls and notification passes each run on a
 * new Thread, so handle returns at once. onCreate must run before handle, start or
 * mockPushDetailData, since those use mContext or mAirPushService; onDestroy nulls the service.
 */
package com.android.airpush.control;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.android.airpush.AirPushMustData;
import com.android.airpush.AirPushPreferences;
import com.android.airpush.AirPushService;
import com.android.airpush.hanlde.BaseNotificationHandle;
import com.android.airpush.hanlde.callBack.PushCallBack;

import java.util.HashMap;

/**
 * 面向用户
 */
public class PushUser {

    protected static final String TAG = "PushControl";

    protected Context mContext;

    /**
     * Wall-clock time when the PULL_INFO_ALARM branch last started a pull. It starts at 0, so the
     * first such alarm while ENABLE is set passes the one-hour gate.
     */
    protected long lastPullInfoTime;


    protected AirPushService mAirPushService;

    /**
     * Head of the handler chain; each notification pass starts here and follows getNext.
     */
    protected BaseNotificationHandle baseHandle;

    /**
     * 回调
     */
    protected final HashMap<String, PushCallBack> callBackMap = new HashMap<>();

    /**
     * Only stores the context and creates the service; handlers are registered separately through
     * setHandle.
     */
    public void onCreate(Context context, AirPushMustData mustData) {
        this.mContext = context;
        mAirPushService = new AirPushService(context, mustData);

    }

    public void mockPushDetailData(String appInfo) {
        mAirPushService.mockPushDetailData(appInfo);
    }

    public void start(Intent intent, int startId) {
        mAirPushService.onStart(intent, startId);
    }

    /**
     * 处理响应
     */
    public boolean handle(Intent intent, String action) {
        // An explicit action argument wins; the intent's own action is used only when the argument
        // is null or empty.
        if (TextUtils.isEmpty(action)) {
            action = intent.getAction();
        }
        if (action == null) {
            Log.d(TAG, "handle: ");
            return false;
        }
        boolean result = true;
        // The full string is compared, host package name included, so an action whose suffix
        // matches but whose package prefix differs falls through to the final else.
        if (action.equals(mContext.getPackageName() + ".action.PULL_INFO_ALARM")) {
            Log.d(TAG, "pull info");
            if (AirPushService.ENABLE) {
                //打开
                long diff = System.currentTimeMillis() - lastPullInfoTime;
                Log.d(TAG, "diffTime = " + diff);
                // This branch pulls at most once per hour. If the last pull was 30 minutes ago,
                // diff is 1,800,000 ms, below 3,600,000, so nothing happens. Math.abs also lets a
                // clock moved back by more than an hour trigger a pull.
                if (Math.abs(diff) > 3600 * 1000) {
                    //1小时
                    pushInfoFromServer();
                    // Stamped when the pull thread is started, not when it finishes, so the hour
                    // is counted from the start of the attempt whatever its outcome.
                    lastPullInfoTime = System.currentTimeMillis();
                }
            }
        } else if (action != null && action.equals(mContext.getPackageName() + ".action.RESET_TIME_ALARM")) {
            //重置时间Alarm
            if (AirPushService.ENABLE) {
                Log.d(TAG, "reset alarm");
                mAirPushService.resetPushAlarm();
            }
            //弹出通知
            handlePushInfo();

            if (AirPushService.ENABLE) {
                // Read from preferences rather than from lastPullInfoTime, so this two-hour gate
                // is separate from the one-hour gate above and neither updates the other.
                long lastAirPushTime = AirPushPreferences.getAirPushTimeTick(mContext);
                long diff = System.currentTimeMillis() - lastAirPushTime;
                // Converts milliseconds to hours. 9,000,000 ms / 1000 / 60 / 60 = 2.5, which
                // passes the check below; 7,000,000 ms gives about 1.94, which does not. Math.abs
                // means a stored time two or more hours in the future also triggers a pull.
                double s = diff * 1.0 / 1000.0 / 60.0 / 60.0;

                float more = (float) s;

                Log.d(TAG, "hourDiff = " + more);

                if (Math.abs(more) >= 2.0) {
                    //2小时都没有获取到服务器的信息，则进行获取。
                    pushInfoFromServer();
                }
            }

        } else if (action != null && action.equals(mContext.getPackageName() + ".action.SAVE_DB_OVER_ALARM")) {
            Log.d(TAG, "db write over");
            //保存本地成功以后
            handlePushInfo();
        } else {
            // Any other action reports false, the same result as a missing action above.
            result = false;
        }
        return result;
    }

    /**
     * Keeps the head for later notification passes. It registers each link's non-null callback
     * under its getType key, so a later link with the same type replaces an earlier entry. The map
     * is only added to, so a second call keeps entries left from the first chain.
     */
    public void setHandle(BaseNotificationHandle handle) {
        baseHandle = handle;
        while (handle != null) {
            PushCallBack callBack = handle.getCallBack();
            if (callBack != null) {
                callBackMap.put(callBack.getType(), callBack);
            }

            handle = handle.getNext();
        }
        Log.d(TAG, "setHandle: end");
    }

    private void handlePushInfo() {
        //进行弹出通知
        if (AirPushService.ENABLE) {
            // Multi-process mode is used from Honeycomb up so values written by other processes
            // are read. A missing key counts as true, so nothing is shown until false has been
            // stored under it.
            boolean gameCenterFirstStart = mContext.getSharedPreferences("extractInfo", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS).getBoolean("gameCenterFirstStart", true);
            Log.d(TAG, "gameCenterFirstStart = " + gameCenterFirstStart);
            if (!gameCenterFirstStart) {

                //是否在第一次启动
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The null check runs inside the thread, so a pass made before setHandle
                        // does nothing instead of throwing.
                        if (baseHandle != null)
                            baseHandle.notification(mContext);
                    }
                }).start();

            }

        }
    }

    private void pushInfoFromServer() {
        Log.d(TAG, "pushInfoFromServer");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Copied to a local first, so onDestroy nulling the field between the check and
                // the call cannot cause a null dereference.
                AirPushService service = mAirPushService;
                if (service != null)
                    service.pushDetailData();
            }
        }).start();
    }

    /**
     * After this, pull threads see the null service and skip their work; onCreate must run again
     * before start or mockPushDetailData is used.
     */
    public void onDestroy() {
        if (mAirPushService != null) {
            mAirPushService.onDestroy();
            mAirPushService = null;
        }
    }
}
