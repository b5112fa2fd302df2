/*
 * Routes push-related intents on top of PushUser: actions the superclass leaves unhandled are
 * matched against four actions prefixed with the app's package name. Arrived and resolved messages
 * are parsed by jsonToPushItem, which also stores the item and may broadcast a new-message signal,
 * then flagged in shared preferences and marked shown and read. Resolved messages are also
 * dispatched through handleManufacturePushInfo to the callback for their type. Subclasses supply
 * the fallback activity, report upload and click handling, while getSp exposes the preference file
 * holding the flags and report timestamp.
 */
package com.galtenor.kxqp.push.use.control;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.android.airpush.AirPushDBHelper;
import com.android.airpush.PushItem;
import com.android.airpush.control.PushUser;
import com.android.airpush.hanlde.callBack.MessageCallBack;
import com.android.airpush.hanlde.callBack.NewsCallBack;
import com.android.airpush.hanlde.callBack.OfficalActivityCallBack;
import com.android.airpush.hanlde.callBack.SkipTicketCallBack;
import com.android.airpush.hanlde.callBack.ThirdAppCallBack;
import com.android.airpush.hanlde.callBack.UpdateCallBack;
import com.android.airpush.hanlde.callBack.VipCallBack;
import com.galtenor.kxqp.push.bean.PushBean;

import java.io.Serializable;
import java.util.List;

public abstract class PushInfoUser extends PushUser {
    /**
     * Appended to the package name to form the click action matched in handle.
     */
    public static final String ACTION_PUSH_CLICK = ".action_push_click";
    /**
     * Prefix for per-item flags: index 42 gives key "pushId_42", set to 1 when that push arrives
     * or is resolved.
     */
    public  static final String KEY_PUSH_SOURCE = "pushId_";
    public static final String SP_PUSH_CONFIG = "push_config";
    /**
     * 推送上报“上一次”执行的时间点
     */
    public static final String KEY_LAST_TIME_REPORT_PUSH_INFO = "last_time_report_push_info";
    private static final String TAG = "PushInfoUser";

    @Override
    public boolean handle(Intent intent, String action) {
        Log.d(TAG, "handle: action = " + action);
        // Only actions the superclass leaves unhandled (result false) reach the branches below, so
        // each branch's return !result yields true.
        boolean result = super.handle(intent, action);
        if (!result) {
            if ((mContext.getPackageName() + ".action.resolve_push_message").equals(action)) {
                String jsonMsg = intent.getStringExtra("messageJson");
                PushItem pushItem = jsonToPushItem(jsonMsg);
                if (pushItem != null) {
                    // commit writes synchronously, so the flag is persisted before the callback or
                    // activity launch that follows.
                    getSp(mContext).edit().putInt(KEY_PUSH_SOURCE + pushItem.getIndex(), 1).commit();
                }

                // A null item still reaches this call: on first start it returns true and nothing
                // is marked, otherwise it returns false and the default activity opens.
                if (handleManufacturePushInfo(pushItem)) {
                    //state  points out read or not
                    // type 为 指代 上面的推送类型
                    if (pushItem != null) {
                        AirPushDBHelper.getInstance(mContext).updateShowOrRead(pushItem.getType(), pushItem.getIndex(), "show", 1);
                        AirPushDBHelper.getInstance(mContext).updateShowOrRead(pushItem.getType(), pushItem.getIndex(), "read", 1);
                    }
                    return !result;
                } else {//跳转到默认页面
                    // Fallback when no callback handled the item; NEW_TASK is required because
                    // mContext may not be an Activity.
                    Intent mainIntent = new Intent(mContext, getManufacturerDefaultActivity());
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(mainIntent);
                    return !result;
                }
            } else if ((mContext.getPackageName() + ".action.push_message_arrived").equals(action)) {
                String jsonMsg = intent.getStringExtra("messageJson");
                PushItem pushItem = jsonToPushItem(jsonMsg);
                if (pushItem != null) {
                    getSp(mContext).edit().putInt(KEY_PUSH_SOURCE + pushItem.getIndex(), 1).commit();

                    //state  points out read or not
                    // type 为 指代 上面的推送类型
                    AirPushDBHelper.getInstance(mContext).updateShowOrRead(pushItem.getType(), pushItem.getIndex(), "show", 1);
                    AirPushDBHelper.getInstance(mContext).updateShowOrRead(pushItem.getType(), pushItem.getIndex(), "read", 1);
                }
                return !result;
            } else if ((mContext.getPackageName() + ".action.report_push_info").equals(action)) {
                long lastExecuteTime = getSp(mContext).getLong(KEY_LAST_TIME_REPORT_PUSH_INFO, 0);
                long currentTimeMillis = System.currentTimeMillis();
                // Runs at most once per 28,800,000 ms (8 hours) unless it has never run: with
                // lastExecuteTime 1,000,000 and now 28,900,000, the gap of 27,900,000 is too short
                // and the report is skipped.
                if (currentTimeMillis - lastExecuteTime >= 28800000 || lastExecuteTime == 0 ) {//每8小时一次
                    try {
                        // The extra must be a PushBean; other or missing values are ignored, and
                        // failures while reading or reporting are only printed.
                        Serializable pushInfo = intent.getSerializableExtra("pushInfo");
                        if (pushInfo instanceof PushBean) {
                            reportPushInfo((PushBean) pushInfo);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return !result;
            } else if ((mContext.getPackageName() + ACTION_PUSH_CLICK).equals(action)) {
                Parcelable event = intent.getParcelableExtra("event");
                // The clicked intent travels as the "event" parcelable; anything else is logged
                // with its type and not dispatched.
                if (event instanceof Intent) {
                    handleClick(mContext, intent.getStringExtra("type"), (Intent) event);
                } else {
                    Log.e(TAG, "handle: push click error " + intent.getStringExtra("type"));
                }
                return !result;
            }
        }
        return result;
    }


    /**
     * Parses the JSON with PushItem.generate and keeps only the first item; a null or empty
     * string, a null list or an empty list gives null.
     */
    public PushItem jsonToPushItem(String json) {
        Log.d(TAG, "jsonToPushItem: json = " + json);
        if (!TextUtils.isEmpty(json)) {
            StringBuffer restStr = new StringBuffer();
            List<PushItem> items = PushItem.generate(json, restStr);
            if (items != null) {
                Log.d(TAG, "jsonToPushItem: size = " + items.size());
                if (items.size() >= 1) {
                    PushItem pushItem = items.get(0);
                    try {
                        // A failed database insert is logged and the item is still returned.
                        AirPushDBHelper.getInstance(mContext).writePushItemToDB(pushItem);
                    } catch (Exception e) {
                        Log.e(TAG, "insert fail.", e);
                    }
                    // Third-party app messages skip the hasNewPushMsg broadcast; every other type
                    // triggers it.
                    if (!PushItem.TYPE_MESSAGE_FOR_THIRD_APP.equals(pushItem.getType())) {
                        mContext.sendBroadcast(new Intent(mContext.getPackageName()+".hasNewPushMsg"));
                    }
                    return pushItem;
                }
            }
        }
        return null;
    }

    /**
     * Activity opened when handleManufacturePushInfo returns false for a resolved message.
     */
    public abstract Class getManufacturerDefaultActivity();

    public abstract void reportPushInfo(PushBean pushBean);

    /**
     * Called for click actions with the "type" extra and the unwrapped event intent.
     */
    protected abstract void handleClick(Context mContext, String type, Intent intent);

    /**
     * Returns true without dispatching while "gameCenterFirstStart" in "extractInfo" is true or
     * absent; otherwise looks up callBackMap by the item's type, casts to the matching callback
     * class and returns its simulateClick result, and null items, unknown types or types with no
     * registered callback give false.
     */
    public boolean handleManufacturePushInfo(PushItem pushItem) {
        Log.d(TAG, "handleManufacturePushInfo: ");
        boolean firstStart = mContext.getSharedPreferences("extractInfo", Context.MODE_PRIVATE).getBoolean("gameCenterFirstStart", true);

        Log.d(TAG, "firstStart = " + firstStart);
        if (firstStart) {
            return true;
        }
        if (pushItem != null) {
            String type = pushItem.getType();
            int index = pushItem.getIndex();
            Log.d(TAG, "handleManufacturePushInfo: " + type);
            if (PushItem.TYPE_VIP.equals(type)) {
                if (callBackMap.get(type) != null && pushItem != null) {
                    //通过该 callBack 调用 模拟点击事件
                    return ((VipCallBack) callBackMap.get(type)).simulateClick(pushItem, 1, 1);
                }
            } else if (PushItem.TYPE_OFFICALACTIVITY.equals(type)) {
                if (callBackMap.get(type) != null && pushItem != null) {
                    return ((OfficalActivityCallBack) callBackMap.get(type)).simulateClick(pushItem, 1, 1);
                }
            } else if (PushItem.TYPE_NEWS.equals(type)) {// 资讯
                if (callBackMap.get(type) != null && pushItem != null) {
                    return ((NewsCallBack) callBackMap.get(type)).simulateClick(pushItem, 1, 1);
                }
            } else if (PushItem.TYPE_UPDATE.equals(type)) {//更新
                if (callBackMap.get(type) != null && pushItem != null) {
                    return ((UpdateCallBack) callBackMap.get(type)).simulateClick(pushItem, 1, 1);
                }
            } else if (PushItem.TYPE_MESSAGE_BATCH.equals(type) || PushItem.TYPE_MESSAGE_TARGET.equals(type)) {
                if (callBackMap.get(type) != null && pushItem != null) {
                    return ((MessageCallBack) callBackMap.get(type)).simulateClick(pushItem, 1, 1);
                }
            } else if (PushItem.TYPE_MESSAGE_SKIP_TARGET.equals(type)) {
                if (callBackMap.get(type) != null) {
                    return ((SkipTicketCallBack) callBackMap.get(type)).simulateClick(pushItem, 1, 1);
                }
            } else if (PushItem.TYPE_MESSAGE_FOR_THIRD_APP.equals(type)) {//第三方定制，　　回调处理
                if (callBackMap.get(type) != null)
                    return ((ThirdAppCallBack) callBackMap.get(type)).simulateClick(pushItem, 1, 1);
            }
        }
        return false;
    }

    public static SharedPreferences getSp(Context mContext) {
        // Below Honeycomb private mode is used; later versions use multi-process mode, which
        // rereads the file if another process changed it.
        return mContext.getSharedPreferences(SP_PUSH_CONFIG, Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
    }
}
