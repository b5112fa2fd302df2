/*
 * Fetches an on/off switch from a server on a background thread and stores it in shared
 * preferences. setParams supplies the request body and URL. pullSwitch starts a thread that runs
 * syncSwitch and then passes the resulting string to the statistics hook. syncSwitch posts up to
 * three times, saves a parsed "true" or "false" under the key switcher and reports it to the
 * registered callback. unRegisterCallBack stops further work, and getSwitch builds a JSON request
 * body.
 */
package com.galtenor.kxqp.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视图开关
 * 向服务器请求开关状态，并保存到本地缓存
 */
public class ViewSwitcher {
    private static final String TAG = "ViewSwitcher";
    private static final boolean DEBUG = true;

    //视图开关缓存字符串
    private String SWITCHER = "switcher";
    //视图开关
    public static boolean mSwitch;
    private String mSwitcher = "false";
    //同步网络请求
    private String mParam = "";
    private String mUrl;
    private Thread mSwitchThread;
    private CallBack mCallBack = null;
    //统计接口
    private StatisticsAction mStatisticsAction = null;
    //停止数据同步标志
    private boolean stop = false;

    private Context mContext;

    public ViewSwitcher(Context mContext) {
        // This holds the cached switch value as "true"/"false". Because it is
        // non-empty, the retry loop in syncSwitch is driven by the response alone until a reply is
        // parsed.
        mSwitcher = "" + ViewSwitcher.getCacheSwitch(mContext);
        this.mContext = mContext;
    }

    /**
     * 接口：刷新开关接口
     */
    public interface CallBack {
        void refreshSwitcher(boolean bolSwitch);
    }

    /**
     * 接口：统计开关信息接口
     */
    public interface StatisticsAction {
        void upload(String switchState);
    }

    /**
     * Call this before pullSwitch, because syncSwitch posts mParam to mUrl on every attempt.
     */
    public void setParams(String params, String url) {
        mParam = params;
        mUrl = url;
    }

    /**
     * Does nothing when NetworkStateUtils reports no usable network. The upload still runs after a
     * failed sync and sends whatever mSwitcher holds then, such as the constructor's "false", or
     * "" after an unparsable reply.
     */
    public void pullSwitch() {
        if (NetworkStateUtils.ifNetUsable(mContext)) {
            mSwitchThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    syncSwitch();
                    if (mStatisticsAction != null) {
                        mStatisticsAction.upload(mSwitcher);
                    }
                }
            });
            mSwitchThread.start();
        }
    }

    private void syncSwitch() {
        if (stop) {
            return;
        }

        String result = null;
        int tryCount = 3;
        //尝试三次
        while ((TextUtils.isEmpty(result) || TextUtils.isEmpty(mSwitcher)) && (tryCount > 0)) {
            result = NetUtils.post(mUrl, mParam);

            if (DEBUG) Log.w(TAG, "result: " + result);

            if (!TextUtils.isEmpty(result)) {
                //返回内容
                mSwitcher = result.contains("true") ? "true" : result.contains("false") ? "false" : "";
                if (!TextUtils.isEmpty(mSwitcher)) {
                    if (mContext != null) {
                        // This local int shadows the field, so the string is written through
                        // ViewSwitcher.this.mSwitcher. HONEYCOMB and later also get
                        // MODE_MULTI_PROCESS.
                        int mSwitcher = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : (Context
                                .MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
                        mContext.getSharedPreferences(SWITCHER, mSwitcher).edit().putString(SWITCHER,
                                ViewSwitcher.this.mSwitcher).apply();
                    }

                    // Copied to a local so that a concurrent unRegisterCallBack clearing mCallBack
                    // cannot null it between the check and the call.
                    CallBack callBack = mCallBack;
                    if (callBack != null) {
                        callBack.refreshSwitcher(Boolean.valueOf(mSwitcher));
                    }
                    break;
                }

            }
            // An interrupt from unRegisterCallBack ends the 100 ms wait and the whole sync, and
            // the thread's interrupt flag stays set.
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            tryCount--;
        }
    }

    public void registerCallBack(CallBack callBack) {
        mCallBack = callBack;
    }

    public void setStatisticsAction(StatisticsAction statisticsAction) {
        mStatisticsAction = statisticsAction;
    }

    /**
     * stop is only checked when syncSwitch begins, so a sync that is already running ends through
     * the interrupt instead.
     */
    public void unRegisterCallBack() {
        stop = true;
        if (mSwitchThread != null) {
            mSwitchThread.interrupt();
            mSwitchThread = null;
        }
        if (mCallBack != null) {
            mCallBack = null;
        }
    }

    public static String getSwitch(Context context) {
        int firstVersion = context.getSharedPreferences("hello", Build.VERSION.SDK_INT < Build.VERSION_CODES
                .HONEYCOMB ? Context.MODE_PRIVATE : (Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS)).getInt
                ("first_version", 0);
        int version = 0;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // For example, a stored first_version of 0 (nothing saved) and a versionCode of 120 give
        // oldman "1". If the package lookup fails, version stays 0 and oldman is "0".
        int oldMan = version > firstVersion ? 1 : 0;

        //返回的开关字串
        JSONObject jObject = new JSONObject();
        try {
            GameInfoUtil.fillCommParm(context, jObject);
            jObject.put("key", "switch");
            jObject.put("oldman", oldMan == 1 ? "1" : "0");
            jObject.put("productId", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jObject.toString();
    }

    /**
     * Returns false for every context, so each new instance starts with mSwitcher set to "false".
     */
    public static boolean getCacheSwitch(Context context) {
        return false;
    }
}
