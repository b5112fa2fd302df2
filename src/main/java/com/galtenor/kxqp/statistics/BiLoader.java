/*
 * Sets up the AppLog analytics SDK and feeds it shared state. init builds the SDK config and
 * starts the SDK, then pushes public header fields and the user id. It then installs a Reporter
 * callback that forwards the event name and JSON it receives to AppLog.onEventV3. The remaining
 * static helpers wrap AppLog calls for header fields, user profile fields and the user unique id.
 * init expects the Application and must run before those AppLog wrappers are used.
 */
package com.galtenor.kxqp.statistics;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.UriConfig;
import com.bytedance.mpaas.IEncryptor;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.GameUtilBuild;
import com.galtenor.kxqp.gs.util.SDCardUtil;
import com.galtenor.kxqp.gs.util.SpUtils;
import com.galtenor.kxqp.proxy.TimeUtils;
import com.galtenor.kxqp.util.info.PhoneInfo;
import com.galtenor.user.account.util.UserUtil;
import com.zero.support.reporter.ReportCallback;
import com.zero.support.reporter.Reporter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BiLoader {
    private static final String TAG = "BiLoader";
    private static final String APPID = "YOUR_APP_ID";
    private static final String REPORT_BASE_URL = "https://applog.example";

    public static void init(Application application){
        int mainChId = GameUtilBuild.getMainChId(application);
        int subChId = GameUtilBuild.getSubChId(application);
        // The channel label joins the main and sub channel ids with an underscore; for example,
        // main 3 and sub 12 give "3_12".
        final String channel = mainChId + "_" + subChId;
        //1.配置采集信息
        InitConfig config = new InitConfig(APPID, channel);

        //填写数据接收服务器地址
        config.setUriConfig(UriConfig.createByDomain(REPORT_BASE_URL, null));
        //开启AB Test数据请求功能
        config.setAbEnable(true);
        //关闭运营调试日志的输出
        config.setLogEnable(false);
        //添加自定义日志打印接口,用来接收SDK的日志
        config.setLogger((ILogger) (s, throwable) -> {
            // SDK log lines reach Logcat only when BiAction.DEBUG is true; with it fixed at false,
            // they are discarded.
            if (BiAction.DEBUG) {
                Log.d(TAG, "byteLog:" + s + ", throwable:" + throwable);
            }
        });
        //事件自动采集
        config.setAutoTrackEnabled(true);

        // 数据加密
        config.setEncryptor((IEncryptor) (bytes, i) -> {
            // Encryption of outgoing payloads is delegated to BiAesUtil.encrypt with both
            // arguments the SDK supplies, and its result is returned unchanged.
            byte[] encryptedBytes = BiAesUtil.encrypt(bytes, i);
            return encryptedBytes;
        });
        // Called, like every config setting above, before AppLog.init, so the SDK is started with
        // them.
        AppLog.setEncryptAndCompress(true);
        config.setAutoStart(true);
        //2.初始化SDK，采集开始
        AppLog.init(application,config);
        //初始化公共字段
        setBiParams(application);
        //判断是否登录用户 更新uuid
        if (UserUtil.getLoginStatus(application)) {
            setUserParams(application);
        } else {
            setUUID(null);
        }
        // Forwards each event name and its JSON unchanged to AppLog.onEventV3.
        Reporter.setReportCallback(new ReportCallback() {
            @Override
            public void report(String event, JSONObject params) {
                AppLog.onEventV3(event, params);
                if (BiAction.DEBUG) {
                    Log.d(TAG, "Reporter->ReportCallback.report, event=" + event + ", json=" + params);
                }
            }

            @Override
            public String getAttrValue(String key, Object defValue) {
                // Attribute lookups always answer null, whatever key or defValue is given.
                return null;
            }
        });
    }

    /**
     * Sends androidId first through its own call, then collects the other public fields in one
     * HashMap and sends them with a single setHeaderInfo call. Channel ids and the version are
     * sent as decimal strings.
     */
    private static void setBiParams(Context context) {
        setAndroidId(PhoneInfo.getAndroidId(context));
        Map<String, Object> map = new HashMap<>();
        map.put(BiConstant.PublicEventParams.app_int_channel, "" + GameUtilBuild.getMainChId(context));
        map.put(BiConstant.PublicEventParams.app_sub_channel, "" + GameUtilBuild.getSubChId(context));
        map.put(BiConstant.PublicEventParams.app_int_version, "" + GameUtil.getApkVersion(context, context.getPackageName()));
        // The stored time is read before it is overwritten just below, so last_activation_date
        // reports the launch before this one. A stored 0, the default when nothing was saved,
        // leaves the key out.
        long lastActivationDate = SpUtils.getInstance(context, "sp_total_info").getLong("SP_KEY_LAST_ACTIVATION_DATE", 0L);
        if (lastActivationDate != 0) {
            map.put(BiConstant.PublicEventParams.last_activation_date, TimeUtils.getTime(lastActivationDate, "yyyy-MM-dd HH:mm:ss"));
        }
        // Records this launch's time, for the next init to read.
        SpUtils.getInstance(context, "sp_total_info").putLong("SP_KEY_LAST_ACTIVATION_DATE", System.currentTimeMillis());
        map.put(BiConstant.PublicEventParams.is_99_login, UserUtil.getLoginStatus(context) ? BiConstant.ReportValue.YES : BiConstant.ReportValue.NO);
        // Counts as registered if the sp_config flag is set or the user is logged in now, so a
        // logged-in user always reports YES here.
        boolean has99Register = SpUtils.getInstance(context, "sp_config")
                .getBoolean("SP_KEY_HAS_REGISTERED", false) || UserUtil.getLoginStatus(context);
        map.put(BiConstant.PublicEventParams.is_99_register, has99Register ? BiConstant.ReportValue.YES : BiConstant.ReportValue.NO);
        setPublicPresetParam(map);
    }

    /**
     * Sets the unique id to the user's rid first, then the profile fields. Registration version,
     * both channels and the first-start time go through profileSetOnce. Free storage and the
     * stored game count go through profileSet on each call.
     */
    public static void setUserParams(Context context) {
        setUUID(UserUtil.getRid(context));
        setUserPresetParamOnce(BiConstant.UserProfileParams.regVer, "" + GameUtil.getApkVersion(context, context.getPackageName()));
        setUserPresetParamOnce(BiConstant.UserProfileParams.app_reg_channel, "" + GameUtilBuild.getMainChId(context));
        setUserPresetParamOnce(BiConstant.UserProfileParams.app_reg_sub_channel, "" + GameUtilBuild.getSubChId(context));
        String time  =TimeUtils.getTime(System.currentTimeMillis(),"yyyy-MM-dd HH:mm:ss");
        setUserPresetParamOnce(BiConstant.UserProfileParams.start_first_time, time);
        setUserPresetParam(BiConstant.UserProfileParams.data_storage, "" + SDCardUtil.getSDCardAvailableSpace());
        setUserPresetParam(BiConstant.UserProfileParams.overseas_game_num, "" + SpUtils.getInstance(context, "sp_total_info").getInt("SP_KEY_ACC_GAME_COUNT", 0));
    }

    public static void setUUID(String uuid) {
        // Logs at debug level regardless of BiAction.DEBUG, including when uuid is null.
        Log.d(TAG, "setUUID : " + uuid);
        AppLog.setUserUniqueID(uuid);
    }

    public static void setAndroidId(String androidId) {
        // Null or empty ids are skipped, so no androidId header is set in that case.
        if (!TextUtils.isEmpty(androidId)) {
            Log.d(TAG, "setAID : " + androidId);
            setPublicPresetParam(BiConstant.PublicEventParams.androidId, androidId);
        }
    }


    public static <T> void setPublicPresetParam(String key, T value) {
        if (BiAction.DEBUG) {
            Log.d(TAG, "setPublicPresetParam key:" + key + " value:" + value);
        }
        Map<String, Object> presetParams = new HashMap<>();
        presetParams.put(key, value);
        // The cast holds because presetParams was created as a HashMap just above.
        AppLog.setHeaderInfo((HashMap<String, Object>) presetParams);
    }

    public static void setPublicPresetParam(Map<String, Object> params) {
        if (BiAction.DEBUG) {
            Log.d(TAG, "setPublicPresetParam map:" + params);
        }
        // The argument must be a HashMap at runtime, or the cast throws ClassCastException;
        // setBiParams passes a HashMap.
        AppLog.setHeaderInfo((HashMap<String, Object>) params);
    }

    public static void setUserPresetParam(String key, String value) {
        if (BiAction.DEBUG) {
            Log.d(TAG, "setUserPresetParam key:" + key + " value:" + value);
        }
        // 创建用户静态属性信息
        JSONObject profile = new JSONObject();
        // If put throws, the trace is printed and an empty profile is still passed to
        // AppLog.profileSet.
        try {
            profile.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 设置用户静态属性信息
        AppLog.profileSet(profile);
    }

    private static void setUserPresetParamOnce(String key, String value) {
        if (BiAction.DEBUG) {
            Log.d(TAG, "setUserPresetParamOnce key:" + key + " value:" + value);
        }
        JSONObject profile = new JSONObject();
        try {
            profile.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Differs from setUserPresetParam only in calling profileSetOnce instead of profileSet.
        AppLog.profileSetOnce(profile);
    }
}
