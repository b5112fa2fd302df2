/*
 * Runs as a started Android service that handles intents by action: one action fetches the app
 * type list from the server and caches it in shared preferences, and another checks that cache
 * and, if it is empty, restarts this same service with the fetch action. Network and cache work
 * runs on ThreadPool.io tasks, which end the service with stopSelf using the start id saved in
 * onStartCommand. Static helpers read the cached list back (decoded through XorCipher, then parsed
 * as JSON), map a region id to a city name, and pick a saved high-speed node for a game through
 * ProxyConfigUtil and NodeManager.
 */
package com.galtenor.kxqp.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.SpUtils;
import com.galtenor.kxqp.gs.util.XorCipher;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.ui.data.model.CityBean;
import com.galtenor.kxqp.ui.data.model.GameInfo;
import com.galtenor.kxqp.ui.data.model.NodeBeanWrapper;
import com.galtenor.kxqp.ui.data.model.NodeManager;
import com.galtenor.kxqp.ui.data.model.ReginsBean;

import app.util.GameInfoUtil;
import app.util.NetworkUtils;
import app.util.ProxyConfigUtil;
import app.util.ServerUrls;

import java.util.ArrayList;
import java.util.List;

import log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import app.download5.GameInfoCache;

public class ProxyDelayService extends Service {

    /**
     * Fixed set of package names, filled once in the static block below; it is a public mutable
     * ArrayList, so any caller can change it for the whole process.
     */
    public static final List<String> videoPackages = new ArrayList<>();
    /**
     * Latest start id from onStartCommand; stopSelf(int) stops the service only when this id is
     * still the newest start, so a later start keeps it running.
     */
    public int startId;

    static {
        videoPackages.add("com.exce.wv");
        videoPackages.add("com.android.vending");//谷歌商店
        videoPackages.add("com.google.android.gms");//谷歌商店服务
        videoPackages.add("com.mibelor.android.vending");
        videoPackages.add("com.mibelor.gspace.vip");//GSpace VIP
        videoPackages.add("com.mibelor.gspace.google.card");//绑卡
        videoPackages.add("com.mibelor.gspace.google.account");//登录
        videoPackages.add("com.google.android.play.games");//Play game
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.d("ProxyDelayService", "onStartCommand: startId:" + startId);
        this.startId = startId;
        // A null intent can arrive when the system restarts the service, and then no action is
        // handled.
        if (intent != null) {
            String action = intent.getAction();
            // Runs for every non-null intent, before the action is dispatched.
            LogUtil2.disableDebugLogging();
            Logger.d("ProxyDelayService", "action:" + action);
            // This action is accepted but nothing is done here, so nothing here calls stopSelf for
            // it.
            if ("com.mibelor.gspace.check_local_proxy_delay".equals(action)) {
                //本地代理延时检测不在此处理
            } else if ("com.mibelor.gspace.game_server_delay_config".equals(action)) {
                handleDelayConfig(intent);
            } else if ("com.mibelor.gspace.check_app_video_type".equals(action)) {
                //查询视频类型列表
                checkAppType();
            }
        }
        // Returns the default Service start mode rather than choosing one.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 查询应用类型列表
     */
    public final void checkAppType() {
        // Runs off the main thread because postAuto does network I/O. If it throws, the error is
        // printed and the service still stops itself.
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    GameInfoUtil.fillCommonParams(getApplicationContext(), jsonObject);
                    // The body is a JSON object holding only the common params that
                    // fillCommonParams adds.
                    String response = NetworkUtils.postAuto(ServerUrls.APP_TYPE_URL, jsonObject.toString());
                    Logger.d("ProxyDelayService", "checkAppType response:" + response);
                    Logger.d("ProxyDelayService", "------------------应用类型列表（如果包名包含在内，那么该应用是视频类应用）-----------------");
                    Logger.d("ProxyDelayService", "------------------end-----------------");
                    // The response string is stored unchanged; getAppTypeList reads it back
                    // through XorCipher.xorDecodeUtf8 and expects a data.video array inside.
                    saveAppTypeList(getApplicationContext(), response);
                    stopSelf(getStartId(ProxyDelayService.this));
                } catch (Exception e) {
                    e.printStackTrace();
                    stopSelf(getStartId(ProxyDelayService.this));
                }
            }
        });
    }

    /**
     * 应用类型列表为空时发起查询，收到 pkgs 后结束服务
     */
    public final void handleDelayConfig(Intent intent) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // With an empty cache this sends the check_app_video_type intent to this service,
                // which runs checkAppType on a separate pool task; this task does not wait for it.
                if (getAppTypeList(getApplicationContext()).isEmpty()) {
                    startAppTypeCheck(getApplicationContext());
                }
                String pkgs = intent.getStringExtra("pkgs");
                // When pkgs is missing or empty the task returns without stopSelf, so the service
                // stays started.
                if (TextUtils.isEmpty(pkgs)) {
                    return;
                }
                stopSelf(getStartId(ProxyDelayService.this));
            }
        });
    }

    /**
     * Static accessor used from the anonymous Runnables to read the saved start id.
     */
    public static int getStartId(ProxyDelayService proxyDelayService) {
        return proxyDelayService.startId;
    }


    public static void startAppTypeCheck(Context context) {
        Intent appTypeCheckIntent = new Intent("com.mibelor.gspace.check_app_video_type");
        // Explicit component in the caller's own package, so only this service receives the
        // intent.
        appTypeCheckIntent.setComponent(new ComponentName(context.getPackageName(), ProxyDelayService.class.getName()));
        try {
            context.startService(appTypeCheckIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the cached city list and returns the name of the first city whose id or region id
     * equals reginId; for a stored city with id "12" and name "Tokyo", getCityName(ctx, "12")
     * gives "Tokyo". With no parsed list or no match, reginId itself is returned.
     */
    public static String getCityName(Context context, String reginId) {
        SpUtils spUtils = SpUtils.getInstance(context, "sp_city_config");
        String string = spUtils.getString("sp_city_config", "");
        List<CityBean> cityBeans = ProxyConfigUtil.parseCityList(string);
        if (cityBeans == null) {
            return reginId;
        }
        for (CityBean item : cityBeans) {
            if (item.getId().equals(reginId)
                    || item.getReginId().equals(reginId)) {
                return item.getName();
            }
        }
        return reginId;
    }

    /**
     * item must not be null, since item.packageName is read at once; getOptimalNodeForGame passes
     * the cache result in directly.
     */
    public static NodeBeanWrapper getVipNodeForGame(Context context, GameInfo item) {
        // Saved region for this package, read through the AES-decrypting helper from the
        // sp_vip_related prefs; it is "" when nothing was saved.
        String regin = SpUtils.getStringSPValueWithAesDecript(SpUtils.getInstance(context, "sp_vip_related").getSp(),
                "SP_KEY_VIP_SELECTED_HIGH_SPEED_LINE_" + item.packageName, "");
        Logger.d("ProxyDelayService", "get saved highSpeedRegin: " + regin);

        // Region config is fetched before NodeManager is asked for the region. getNodes below
        // likewise comes before getNode.
        ProxyConfigUtil.getRegins(context, item.packageName);
        NodeManager nodeManager = NodeManager.INSTANCE;
        ReginsBean.Region region = nodeManager.getRegion(item.packageName, regin);
        // Returns null only when no usable region is found.
        if (region == null || TextUtils.isEmpty(region.getRegion())) {
            Log.e("ProxyDelayService", "getVipReginBeanForGame: get region failed");
            return null;
        }

        ProxyConfigUtil.getNodes(context, item.packageName, region);
        NodeBeanWrapper optimalNode = nodeManager.getNode(item.packageName, region.getRegion());
        // A null or invalid node is only logged and still returned, so callers must check it and
        // call isValidate themselves.
        if(optimalNode == null || !optimalNode.isValidate()) {
            Log.e("ProxyDelayService", "getVipReginBeanForGame: get node failed");
        }
        return optimalNode;
    }

    /**
     * 获取游戏的节点
     */
    public static NodeBeanWrapper getOptimalNodeForGame(Context context, String packageName) {
        GameInfo gameInfo = GameInfoCache.Companion.getGameInfo(context, packageName);
        Logger.d("ProxyDelayService", "getOptimalReginBeanForGame, gameInfo=" + gameInfo);
        return getVipNodeForGame(context, gameInfo);
    }

    /**
     * 获取视频类型列表
     */
    public static List<String> getAppTypeList(Context context) {
        String xorString = SpUtils.getInstance(context, "sp_proxy_delay_config").getString("sp_key_app_type_list", "");
        String deXor = XorCipher.xorDecodeUtf8(xorString, "utf-8");
        List<String> result = new ArrayList<>();
        if (!TextUtils.isEmpty(deXor)) {
            try {
                JSONObject jsonObject = new JSONObject(deXor);
                JSONObject data = jsonObject.optJSONObject("data");
                JSONArray video = data.optJSONArray("video");
                for (int i = 0; i < video.length(); i++) {
                    String string = video.getString(i);
                    result.add(string);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * 保存应用类型列表
     */
    public static void saveAppTypeList(Context context, String appTypeList) {
        // Overwrites the previous value with the raw string, with no decoding or checking.
        SpUtils.getInstance(context, "sp_proxy_delay_config").putString("sp_key_app_type_list", appTypeList);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is used only through startService.
        return null;
    }
}
