/*
 * Runs a polling push client for the host app. On the first onStart it posts a handshake message
 * to its handler, and that handshake re-arms an hourly alarm that restarts the host service.
 * pushDetailData collects app, device and account fields, plus a Base64 JSON of the newest stored
 * index for each type. It sends them with an HTTP GET on a new thread and parses the reply into
 * PushItems. handleCheckerSaveToDB then writes those items to the database, broadcasts when there
 * is news, and starts the save-over action. The constructor must run first, because it sets the
 * URL, the static host class name and the handler.
 */
package com.android.airpush;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.galtenor.kxqp.network.cathttp.CatHttpClient;
import com.galtenor.kxqp.network.cathttp.Request;
import com.galtenor.kxqp.network.cathttp.Response;
import com.galtenor.kxqp.network.cathttp.Util;
import com.galtenor.kxqp.util.info.DualaidApkInfo;
import com.galtenor.kxqp.util.info.PhoneInfo;
import com.android.spush.NetworkStateReceiverHelper;

import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class AirPushService extends FakeServiceHelper {

    static final String TAG = "AirPushService";

    /**
     * Gates the verbose logs and the debug toast.
     */
    public static boolean DEBUG = false;
    public static boolean ENABLE = true;
    /**
     * Replaced in the constructor by the URL that AirPushMustData returns.
     */
    private String URL_PUSH = "http://push.example/pushmess.php";
    public static final int MSG_REQUEST_PUSH_SHAKEHAND = 1;
    public static final int MSG_REQUEST_PUSH_DETAIL = 2;
    public static final int MSG_REQUEST_PUSH_SAVETODB = 3;

    private Context mContext;
    /**
     * Queue of parsed items waiting to be saved. The constructor swaps in a LinkedList, and
     * handleCheckerSaveToDB empties it on every call.
     */
    private List<PushItem> mPushItems = new ArrayList<>(5);
    /**
     * Holds the period text of the last parsed reply; generate clears and refills this same buffer
     * in place, so the reference stays valid.
     */
    private StringBuffer mPeriod = new StringBuffer();

    private ServiceHandler mServiceHandler;
    /**
     * Read and cleared only through isFirst and setNoFirst.
     */
    private boolean first = true;
    public boolean isFirst() {
        return first;
    }
    public void setNoFirst(){
        first = false;
    }

    /**
     * Removing any queued message with the same code first means repeated calls leave a single
     * pending message, due delay milliseconds from now.
     */
    public void scheduleLocalMsg(Context context, int what, int delay) {
        if (DEBUG) Log.i(TAG, "scheduleLocalMsg nMsg=" + what + ", time = " + delay);
        mServiceHandler.removeMessages(what);
        Message lMsg = mServiceHandler.obtainMessage(what);
        lMsg.arg2 = 1;
        mServiceHandler.sendMessageDelayed(lMsg, delay);
    }

    /**
     * Created without a Looper argument, so it runs on the looper of the thread that constructs
     * the service. Only the handshake code does work; the detail and save codes just log.
     */
    private final class ServiceHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REQUEST_PUSH_SHAKEHAND:
                    if(DEBUG) Log.e(TAG, "MSG_REQUEST_PUSH_SHAKEHAND");
                    handleCheckerShakehandRequest();
                    break;
                case MSG_REQUEST_PUSH_DETAIL:
                    if(DEBUG) Log.e(TAG, "MSG_REQUEST_PUSH_DETAIL");
                    break;
                case MSG_REQUEST_PUSH_SAVETODB:
                    if(DEBUG) Log.e(TAG, "MSG_REQUEST_PUSH_SAVETODB");
                    break;
            }
        }
    }

    /**
     * Makes only the first onStart schedule a handshake; later starts do nothing.
     */
    private boolean once = true;

    public void onStart(Intent startId, int i) {
        if (once) {
            once = false;
            Log.d(TAG, "");
            scheduleLocalMsg(mContext, MSG_REQUEST_PUSH_SHAKEHAND, 0);
        }
    }

    /**
     * Detatch the broadcast receiver for internet event which was attached to
     * start this service
     */
    public void onDestroy() {
        if (DEBUG) Log.e(TAG, "onDestroy###");
        NetworkStateReceiverHelper.unregisterNwkStateListener(mContext);
        // Dropping every queued message here stops a pending handshake from re-arming the alarm
        // after teardown.
        mServiceHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Creates the helper and registers the network state listener.
     *
     * @param context context of the application
     */
    public AirPushService(Context context, AirPushMustData airPushMustData) {
        super(context);
        // Assigned before the next two lines, which read the URL and host class name from it.
        mAirPushMustData = airPushMustData;
        URL_PUSH = mAirPushMustData.getUrlPush(context);
        // The name is stored statically and targets every intent built by resetPushAlarm and
        // AirPushUtils, so it must be set before any of them runs.
        AirPushUtils.setHostClassName(mAirPushMustData.getHostClassName(context));
        mContext = context;
        if (DEBUG) Log.e(TAG, "onCreate###");
        mServiceHandler = new ServiceHandler();
        mPushItems = new LinkedList<>();
        NetworkStateReceiverHelper.registerNwkStateListener(mContext);
    }

    /**
     * Builds an intent whose action is the package name plus the reset suffix and targets the host
     * class. Cancelling before setting replaces any earlier alarm for the same PendingIntent, so
     * one alarm stays pending. For example, a call at 10:15 fires at 11:15; the RTC type does not
     * wake the device.
     */
    public void resetPushAlarm() {
        Log.d(TAG, "resetPushAlarm");
        Intent resetIntent =
                new Intent(mContext.getPackageName() + AirPushUtils.ACTION_PUSH_RESET_TIME_ALARM);
        resetIntent.setClassName(mContext, AirPushUtils.getHostClassName());
        PendingIntent pi = PendingIntent.getService(mContext, 0, resetIntent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);
        // 1*60*60*1000 = 3,600,000 ms, one hour from now.
        am.set(AlarmManager.RTC, System.currentTimeMillis() + 1*60*60*1000, pi);
    }

    private void handleCheckerShakehandRequest() {
        Log.d(TAG, "");
            resetPushAlarm();
    }
    /**
     * Takes a reply string directly and runs the same parse-and-save path as the network request,
     * but on the caller's thread.
     */
    public void mockPushDetailData(String result) {
        if (result != null) {
            Log.d(TAG, "mockPushDetailData result = " + result);
            mPushItems.addAll(PushItem.generate(result, mPeriod));
            handleCheckerSaveToDB();
        } else {
            Log.d(TAG, "mockPushDetailData handleCheckerShakehandRequest: error");
        }

    }

    /**
     * Returns with no effect when offline. The last push time is stamped before the request
     * starts, so it is updated even if the request later fails.
     */
    public void pushDetailData() {
        if (!PhoneInfo.isNetworkConnected(mContext)) {
            return;
        }
        if (DEBUG) Toast.makeText(mContext, "pushDetailData", Toast.LENGTH_SHORT).show();
        final HashMap<String, Object> params = new HashMap<String, Object>();
        AirPushPreferences.setLastPushTimeTick(mContext);
        // The whole request runs on a newly started thread, so the network call never blocks the
        // caller. The parameter map is filled only inside it.
        Runnable task = new Runnable() {

            public void run() {
                params.put("chid", DualaidApkInfo.getMainChId(mContext));
                params.put("subchid", DualaidApkInfo.getSubChId(mContext));
                params.put("pkg", mContext.getPackageName());
                params.put("", DualaidApkInfo.getApkVersion(mContext));
                params.put("mainver", DualaidApkInfo.getCurrentMainVersion(mContext));
                params.put("compver", mAirPushMustData.getCompVersion(mContext));
                params.put("", DualaidApkInfo.getApkVersionName(mContext));
                params.put("api", Build.VERSION.SDK_INT);
                params.put("sdkV", Build.VERSION.RELEASE);
                String brand = PhoneInfo.getBrand();
                // Spaces are removed and the text is lowercased, so a brand of "Foo Bar" is sent
                // as "foobar". The same applies to the model.
                params.put("brand", brand.replace(" ", "").toLowerCase().trim());
                String model = PhoneInfo.getModel();
                params.put("model", model.replace(" ", "").toLowerCase().trim());
                params.put("", PhoneInfo.getAndroidId(mContext));

                // getPackageInfo throws when that fixed package is not installed; the catch just
                // logs, and its version keys are left out.
                PackageManager pm = getPackageManager();
                try {
                    PackageInfo packageInfo = pm.getPackageInfo("com.tencent.mm", 0);
                    params.put("wxCode", packageInfo.versionCode);
                    params.put("", packageInfo.versionName);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG,"exception = "+e.getMessage());
                }
                // uid is sent only while logged in, and ouid only when a user id exists.
                if (mAirPushMustData.isLoginStatus(mContext)) {
                    params.put("uid", mAirPushMustData.getRid(mContext));
                }

                String userId = mAirPushMustData.getUserId(mContext);
                if (userId != null) {
                    params.put("ouid", userId);

                }
                params.put("issl", "1");

                // The newest-index JSON is Base64-encoded with the URL-safe alphabet and then
                // URL-encoded. If URL encoding throws, the plain Base64 string is still sent.
                JSONObject dataJson = PushItem.getAllIndex(mContext);
                Log.d(TAG, "dataJson = " + dataJson);
                String data = Base64.encodeToString(dataJson.toString().getBytes(),
                        Base64.URL_SAFE);
                try {
                    data = URLEncoder.encode(data, "UTF-8");
                    if (DEBUG)
                        Log.v(TAG, "ver encode:" + new String(Base64.decode(URLDecoder.decode(data,"UTF-8"), Base64.URL_SAFE)));
                    Log.v(TAG, data + "");
                } catch (Exception e1) {
                    e1.printStackTrace();
                    Log.e(TAG, "Exception " + e1.getMessage());
                }
                params.put("data", data);
                //Add interface to add parameters...
                fillParm(params);
                String result = get(
                        Util.splitUrl(URL_PUSH, params), 15 * 1000, 15 * 1000);
                try {
                    if (result != null) {
                        Log.d(TAG, "result = " + result);
                        // Parsed items are queued and saved at once. Any exception from parsing or
                        // saving is caught here, so the thread ends without crashing.
                        mPushItems.addAll(PushItem.generate(result, mPeriod));
                        handleCheckerSaveToDB();
                    } else {
                        Log.d(TAG, "handleCheckerShakehandRequest: error");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        Thread thread = new Thread(task);
        thread.start();

    }
    private AirPushMustData mAirPushMustData;
    public void fillParm(HashMap<String, Object> params) {
        // Does nothing when no AirPushMustData was supplied.
        if (mAirPushMustData != null) {
            mAirPushMustData.fillParm(params);
        }
    }

    private void handleCheckerSaveToDB() {
        Log.d(TAG, "handleCheckerSaveToDB");
        // Copying and then clearing the queue means each queued item is written once per call.
        List<PushItem> tempPushItems = new ArrayList<>();
        List<PushItem> notificationPushItems = new ArrayList<>();
        tempPushItems.addAll(mPushItems);
        mPushItems.clear();
        // every item is stored; only non third-app items trigger the refresh broadcast
        for (PushItem lPushItem : tempPushItems) {
            AirPushDBHelper.getInstance(mContext).writePushItemToDB(lPushItem);
            if (lPushItem.getType() != PushItem.TYPE_MESSAGE_FOR_THIRD_APP) {
                notificationPushItems.add(lPushItem);
            }
        }
        // The refresh broadcast, with action package name plus ".hasNewPushMsg", is sent only when
        // at least one item counts as a notification.
        if (notificationPushItems.size() > 0) {
            Intent in = new Intent(getPackageName() + ".hasNewPushMsg");
            sendBroadcast(in);
        }
        if (DEBUG) {
            Log.i(TAG, "Asking LBService to impl pushes");
        }
        // Called even when nothing was queued, so the host service is always told the save step
        // finished.
        AirPushUtils.startDbOver(mContext);
    }

    /***
     * Sending the HTTP GET request.
     *
     * @param Url Request URL which has the request.
     * @param SocketTimeOut HTTPSocket timeout
     * @param ConnectionTimeOut HTTPConnection timeout
     * @return the response body, or null when the status is not 200.
     */
    public static String get(String Url, int SocketTimeOut, int ConnectionTimeOut) {
        // Builds a new client for each call. Only HTTP 200 returns the body; any other status
        // returns null, which pushDetailData logs as an error.
        Response mResponse = null;
        mResponse = new CatHttpClient.Builder()
                .connTimeOut(ConnectionTimeOut)
                .readTimeOut(SocketTimeOut)
                .build()
                .newCall(new Request.Builder().url(Url).build())
                .execute();

        if (mResponse.code() == HttpURLConnection.HTTP_OK) {
            return mResponse.body().string();
        } else
            return null;
    }
}
