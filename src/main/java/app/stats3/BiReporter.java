/*
 * Builds analytics events and hands each one to BiLoader.reportBiEvent under a fixed event name.
 * Most map-based reporters first pass the caller's map through addCommonParams or
 * addCommonParamsObject. These add the shared current page and an __items JSON built from the game
 * and node fields, so the caller's map is changed in place. currentPage and exposeArea are
 * process-wide statics, and a report only carries the values set before it was called. The push
 * and connection reporters build their JSONObject field by field inside a try block, so any
 * exception there is logged and that event is not sent.
 */
package app.stats3;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.push.core.DeeplinkInfo;
import com.android.socket.Command;
import com.android.socket.NotificationInfo;
import com.galtenor.kxqp.statistics.item.ItemInfo;
import common.PushPlatform;
import app.info.DeviceInfo;
import logging.Logger;
import permission.PermissionChecker;
import app.push2.ZMPush;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * currentPage and exposeArea start as empty strings, so reports made before any setter call carry
 * empty current_page and expose_banner_area values; enterGamePageCount starts at 0.
 */
public class BiReporter {

    /* 调试时只拼接调试信息，不输出 */
    public static final Boolean debug = Logger.isDebug;
    /* 当前页面 */
    public static String currentPage = "";

    /* 横幅区域 */
    public static String exposeArea = "";
    /* 当前设备进入游戏页面的次数 */
    public static int enterGamePageCount = 0;

    /**
     * The map is mutated before sending, so reusing the same map for another report carries over
     * current_page and __items.
     */
    public static void reportPageView(HashMap<String, String> map) {
        addCommonParams(map);
        BiLoader.reportBiEvent("page_view", new JSONObject(map));
        if (debug) new StringBuilder().append("reportPageView: ").append(map);
    }

    /**
     * Object-valued twin of addCommonParams. The game_packagename and node_IP values are cast to
     * String, so a non-String value there throws ClassCastException out of the reporter, and none
     * of these callers catch it.
     */
    public static void addCommonParamsObject(HashMap<String, Object> map) {
        // An existing current_page wins, so a caller can report for a page other than the current
        // one.
        if (!map.containsKey("current_page")) {
            map.put("current_page", currentPage);
        }
        // __items is built at most once; a map that already has __items is left alone. Example:
        // {game_packagename=a} gives __items with only a game entry, and adding node_IP=n adds the
        // node entry as well.
        if (map.containsKey("game_packagename") && !map.containsKey("__items")) {
            ItemInfo info = new ItemInfo();
            info.set__items("game", (String) map.get("game_packagename"));
            if (map.containsKey("node_IP")) {
                info.set__items("node", (String) map.get("node_IP"));
            }
            map.put("__items", info.getJsonString());
        }
    }

    /**
     * Only changes the static and sends no event; later reports whose map lacks current_page pick
     * up this value.
     */
    public static void setCurrentPage(String pageName) {
        currentPage = pageName;
        if (debug) new StringBuilder().append("setCurrentPage: ").append(currentPage);
    }

    /**
     * Same steps as addCommonParamsObject for String maps; the ItemInfo JSON is stored as a String
     * value under __items, not as a nested object.
     */
    public static void addCommonParams(HashMap<String, String> map) {
        if (!map.containsKey("current_page")) {
            map.put("current_page", currentPage);
        }
        if (map.containsKey("game_packagename") && !map.containsKey("__items")) {
            ItemInfo info = new ItemInfo();
            info.set__items("game", map.get("game_packagename"));
            if (map.containsKey("node_IP")) {
                info.set__items("node", map.get("node_IP"));
            }
            map.put("__items", info.getJsonString());
        }
    }

    public static String getCurrentPage() {
        return currentPage;
    }

    /**
     * The value is read by the content exposure, content click, blue button and load reports.
     */
    public static void setExposeArea(String area) {
        exposeArea = area;
        if (debug) new StringBuilder().append("setExposeArea: ").append(area);
    }

    public static String getExposeArea() {
        return exposeArea;
    }

    /**
     * 每次进入游戏页面时计数加一
     */
    public static void recordEnterGamePage() {
        // Pre-increment, so the first call publishes "1" and the second "2". The count is a static
        // int, so it starts again at 0 in each new process, and no event is sent here.
        BiLoader.setPublicPresetParam("enter_game_page", "" + ++enterGamePageCount);
    }

    /**
     * 内容区曝光
     */
    public static void reportContentExposure(HashMap<String, String> map) {
        addCommonParams(map);
        // Fills the area only when absent, whereas reportClickBlueButton and reportLoadEvent
        // always overwrite it.
        if (!map.containsKey("expose_banner_area")) {
            map.put("expose_banner_area", exposeArea);
        }
        BiLoader.reportBiEvent("content_exposure", new JSONObject(map));
        if (debug) new StringBuilder().append("reportContentExposure: ").append(map);
    }

    /**
     * 内容区点击
     */
    public static void reportContentClick(HashMap<String, String> map) {
        addCommonParams(map);
        if (!map.containsKey("expose_banner_area")) {
            map.put("expose_banner_area", exposeArea);
        }
        BiLoader.reportBiEvent("content_click", new JSONObject(map));
        if (debug) new StringBuilder().append("reportContentClick: ").append(map);
    }

    public static void reportClickBlueButton(HashMap<String, String> map) {
        addCommonParams(map);
        // Overwrites any expose_banner_area the caller passed.
        map.put("expose_banner_area", exposeArea);
        BiLoader.reportBiEvent("click_blue_button", new JSONObject(map));
        if (debug) new StringBuilder().append("reportClickBlueBtn: ").append(map);
    }

    public static void reportClickEvent(HashMap<String, String> map) {
        addCommonParams(map);
        BiLoader.reportBiEvent("click_event", new JSONObject(map));
        if (debug) new StringBuilder().append("reportClickEvent: ").append(map);
    }

    public static void reportLogin(HashMap<String, String> map) {
        addCommonParams(map);
        BiLoader.reportBiEvent("login_99", new JSONObject(map));
        if (debug) new StringBuilder().append("reportLogin: ").append(map);
    }

    public static void reportFeedbackApp(HashMap<String, String> map) {
        addCommonParams(map);
        BiLoader.reportBiEvent("feedback_app", new JSONObject(map));
        if (debug) new StringBuilder().append("reportFeedbackApp: ").append(map);
    }

    /**
     * 错误事件
     */
    public static void reportCrash(HashMap<String, String> map) {
        addCommonParams(map);
        BiLoader.reportBiEvent("crash", new JSONObject(map));
        if (debug) new StringBuilder().append("reportCrash: ").append(map);
    }

    public static void reportCfTest(HashMap<String, Object> map) {
        addCommonParamsObject(map);
        BiLoader.reportBiEvent("cf_test", new JSONObject(map));
        if (debug) new StringBuilder().append("reportCfTest: ").append(map);
    }

    /**
     * 购买事件
     */
    public static void reportPurchase(HashMap<String, String> map) {
        addCommonParams(map);
        BiLoader.reportBiEvent("purchase", new JSONObject(map));
        if (debug) new StringBuilder().append("reportPurchase: ").append(map);
    }

    /**
     * 弹框展示
     */
    public static void reportDialogShow(HashMap<String, String> map) {
        addCommonParams(map);
        BiLoader.reportBiEvent("dialog_show", new JSONObject(map));
        if (debug) new StringBuilder().append("reportDialogShow: ").append(map);
    }

    public static void reportHanzify(HashMap<String, Object> map) {
        addCommonParamsObject(map);
        BiLoader.reportBiEvent("hanzify", new JSONObject(map));
        if (debug) new StringBuilder().append("reportHanzify: ").append(map);
    }

    public static void reportDeviceId(String deviceId, boolean getFromCache, String errMsg) {
        // An empty or null id sends nothing. errMsg may be null, and org.json put with a null
        // value removes the key, so te-situation is then left out.
        if (TextUtils.isEmpty(deviceId)) return;
        try {
            JSONObject object = new JSONObject();
            object.put("te-did", deviceId);
            // te-from records whether the id came from the cache or from the service.
            object.put("te-from", getFromCache ? "cache" : "service");
            object.put("te-situation", errMsg);
            BiLoader.reportBiEvent("cb_device", object);
            if (debug) new StringBuilder().append("reportDeviceId: ").append(object);
        } catch (Exception e) {
            Log.e("BiAction", "reportDeviceId: " + e);
        }
    }

    public static void reportLoadEvent(HashMap<String, Object> map) {
        addCommonParamsObject(map);
        map.put("expose_banner_area", exposeArea);
        BiLoader.reportBiEvent("load_event", new JSONObject(map));
        if (debug) new StringBuilder().append("reportLoadEvent: ").append(map);
    }

    /**
     * 权限事件
     */
    public static void reportPermissionEvent(String currentPage, String permissionType, boolean isSucceed) {
        try {
            JSONObject object = new JSONObject();
            // The currentPage parameter shadows the static field, so this event carries the
            // caller's page, and no common params or __items are added.
            object.put("current_page", currentPage);
            object.put("permission_type", permissionType);
            // is_succeed is sent as a text label, not as a boolean.
            object.put("is_succeed", isSucceed ? "成功" : "失败");
            BiLoader.reportBiEvent("permission_event", object);
            if (debug) new StringBuilder().append("reportPermissionEvent: ").append(object);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("BiAction", "reportPermissionEvent: " + e);
        }
    }

    public static void reportStartGame(HashMap<String, String> map) {
        // __items is built here only when both game and node are present, and addCommonParams then
        // sees it and skips its own build. With only game_packagename, addCommonParams builds a
        // game-only entry instead.
        if (map.containsKey("game_packagename") && map.containsKey("node_IP")) {
            ItemInfo info = new ItemInfo();
            info.set__items("game", map.get("game_packagename"));
            info.set__items("node", map.get("node_IP"));
            map.put("__items", info.getJsonString());
        }
        addCommonParams(map);
        BiLoader.reportBiEvent("start_game", new JSONObject(map));
        if (debug) new StringBuilder().append("reportStartGame: ").append(map);
    }

    public static void reportEndGame(HashMap<String, Object> map) {
        addCommonParamsObject(map);
        BiLoader.reportBiEvent("end_game", new JSONObject(map));
        if (debug) new StringBuilder().append("reportEndGame: ").append(map);
    }

    public static void reportGameNetData(HashMap<String, Object> map) {
        addCommonParamsObject(map);
        BiLoader.reportBiEvent("game_net_data", new JSONObject(map));
        if (debug) new StringBuilder().append("reportGameNetData: ").append(map);
    }

    /**
     * No common params are added, so this event, scan_uid and te_event carry no current_page or
     * __items unless the caller supplies them.
     */
    public static void reportGameAcceleration(HashMap<String, String> map) {
        BiLoader.reportBiEvent("game_acceleration", new JSONObject(map));
        if (debug) new StringBuilder().append("reportGameAcc: ").append(map);
    }

    public static void reportScanUid(HashMap<String, String> map) {
        BiLoader.reportBiEvent("scan_uid", new JSONObject(map));
        if (debug) new StringBuilder().append("reportScanUid: ").append(map);
    }

    public static void reportBiRequestAdPage(HashMap<String, String> map) {
        addCommonParams(map);
        BiLoader.reportBiEvent("ad_page_request", new JSONObject(map));
        if (debug) new StringBuilder().append("reportBiRequestAdPage: ").append(map);
    }

    public static void reportSendContent(HashMap<String, String> map) {
        addCommonParams(map);
        BiLoader.reportBiEvent("send_content", new JSONObject(map));
        if (debug) new StringBuilder().append("reportSendContent: ").append(map);
    }


    public static void reportSearch(HashMap<String, String> map) {
        addCommonParams(map);
        BiLoader.reportBiEvent("search", new JSONObject(map));
        if (debug) new StringBuilder().append("reportSearch: ").append(map);
    }

    public static void reportTe(JSONObject jsonObject) {
        // The caller's JSONObject is passed straight through; nothing is added to it.
        BiLoader.reportBiEvent("te_event", jsonObject);
        if (debug) new StringBuilder().append("reportTe: ").append(jsonObject);
    }

    public static void reportPageOpen(HashMap<String, String> map) {
        addCommonParams(map);
        BiLoader.reportBiEvent("page_open", new JSONObject(map));
        if (debug) new StringBuilder().append("reportPageOpen: ").append(map);
    }


    public static void reportCallbackClick(HashMap<String, String> map) {
        addCommonParams(map);
        BiLoader.reportBiEvent("callback_click", new JSONObject(map));
        if (debug) new StringBuilder().append("reportCallbackClick: ").append(map);
    }

    /**
     * 新用户事件
     */
    public static void reportNewUser(HashMap<String, Object> map) {
        addCommonParamsObject(map);
        BiLoader.reportBiEvent("app_new_user", new JSONObject(map));
        if (debug) new StringBuilder().append("reportEndGame: ").append(map);
    }

    /**
     * Records a long-connection notification as arrived. push_situation is fixed to the arrival
     * label whatever the permission state, which is still reported in its own field, and the
     * payload is logged through Logger.d.
     */
    public static void reportPushArrival(Context context, NotificationInfo notificationInfo) {
        try {
            JSONObject object = new JSONObject();
            object.put("push_id", notificationInfo.getId());
            object.put("push_title", notificationInfo.getTitle());
            object.put("push_content", notificationInfo.getDesc());
            // putOpt skips null values, so a notification without a deeplink sends no
            // push_to_page.
            object.putOpt("push_to_page", notificationInfo.getDeeplink());
            object.putOpt("push_type", "长连接");
            String brand = ZMPush.currentBrand();
            boolean brandErr = TextUtils.isEmpty(brand);
            // Falls back to the device brand when ZMPush reports no brand. The other push
            // reports do the same.
            object.putOpt("push_channel", brandErr ? DeviceInfo.getBrand() : brand);
            object.putOpt("push_instruct", "通知栏消息");
            //是否有通知权限
            object.putOpt("push_permission", PermissionChecker.hasPermission(context, "android.permission.NOTIFICATION_SERVICE") ? "是" : "否");
            object.putOpt("push_situation", "消息到达");
            BiLoader.reportBiEvent("push_show_event", object);
            Logger.d("BiAction", "reportPushShowEvent: " + object);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("BiAction", "reportPushShowEvent: " + e);
        }
    }

    public static void reportPushShowEvent(Context context, NotificationInfo notificationInfo, String errMsg) {
        try {
            JSONObject object = new JSONObject();
            object.put("push_id", notificationInfo.getId());
            object.put("push_title", notificationInfo.getTitle());
            object.put("push_content", notificationInfo.getDesc());
            object.putOpt("push_to_page", notificationInfo.getDeeplink());
            object.putOpt("push_type", "长连接");
            String brand = ZMPush.currentBrand();
            boolean brandErr = TextUtils.isEmpty(brand);
            object.putOpt("push_channel", brandErr ? DeviceInfo.getBrand() : brand);
            object.putOpt("push_instruct", "通知栏消息");
            //是否有通知权限
            boolean hasPermission = PermissionChecker.hasPermission(context, "android.permission.NOTIFICATION_SERVICE");
            object.putOpt("push_permission", hasPermission ? "是" : "否");
            // Success needs both a granted permission and an empty errMsg; every other case is a
            // failure. Example: no permission with errMsg null gives failure with the
            // permission-not-enabled reason, while permission granted with errMsg "x" gives
            // failure with reason "x".
            if (hasPermission && TextUtils.isEmpty(errMsg)) {
                object.putOpt("push_situation", "展示成功");
            } else {
                if (!hasPermission && TextUtils.isEmpty(errMsg)) {
                    errMsg = "未打开通知权限";
                }
                object.putOpt("push_situation", "展示失败");
                object.putOpt("push_err_reason", errMsg);
            }
            BiLoader.reportBiEvent("push_show_event", object);
            if (debug) new StringBuilder().append("reportPushShowEvent: ").append(object);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("BiAction", "reportPushShowEvent: " + e);
        }
    }

    /**
     * Command pushes send only id, type, channel and the command text as push_instruct, with no
     * title, content, permission or situation.
     */
    public static void reportCommandPushShow(Command command) {
        try {
            JSONObject object = new JSONObject();
            object.put("push_id", command.getId());
            object.putOpt("push_type", "长连接");
            String brand = ZMPush.currentBrand();
            boolean brandErr = TextUtils.isEmpty(brand);
            object.putOpt("push_channel", brandErr ? DeviceInfo.getBrand() : brand);
            object.putOpt("push_instruct", command.getCommand());
            BiLoader.reportBiEvent("push_show_event", object);
            if (debug) new StringBuilder().append("reportPushShowEvent: ").append(object);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("BiAction", "reportPushShowEvent: " + e);
        }
    }

    public static void reportPushClickEvent(DeeplinkInfo deeplinkInfo) {
        try {
            JSONObject object = new JSONObject();
            object.put("push_id", deeplinkInfo.getId());
            object.put("push_title", deeplinkInfo.getTitle());
            object.put("push_content", deeplinkInfo.getDesc());
            object.putOpt("push_to_page", deeplinkInfo.getDeeplink());
            String from = deeplinkInfo.getFrom();
            // An empty or null from value falls back to the vendor-push label as push_type.
            from = TextUtils.isEmpty(from) ? "厂商推送" : from;
            object.putOpt("push_type", from);
            String brand = ZMPush.currentBrand();
            boolean brandErr = TextUtils.isEmpty(brand);
            object.putOpt("push_channel", brandErr ? DeviceInfo.getBrand() : brand);
            object.putOpt("push_instruct", "通知栏消息");
            BiLoader.reportBiEvent("push_click_event", object);
            if (debug) new StringBuilder().append("reportPushClickEvent: ").append(object);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("BiAction", "reportPushClickEvent: " + e);
        }
    }

    public static void reportPushInitEvent(String uqid, PushPlatform pushPlatform) {
        try {
            JSONObject object = new JSONObject();
            object.putOpt("push_type", "厂商推送");
            // hasToken is true when the token is empty. That case is reported as an init failure,
            // and push_err_reason is added only when the platform gives a non-empty reason.
            boolean hasToken = TextUtils.isEmpty(pushPlatform.getToken());
            object.putOpt("push_situation", hasToken ? "初始化失败" : "初始化成功");
            if (hasToken) {
                if (!TextUtils.isEmpty(pushPlatform.getReason())) {
                    object.putOpt("push_err_reason", pushPlatform.getReason());
                }
            }
            String name = pushPlatform.getName();
            // An unnamed platform is reported under the in-app channel label; otherwise
            // ZMPush.localizeBrand maps the name.
            object.putOpt("push_channel", TextUtils.isEmpty(name) ? "应用内" : ZMPush.localizeBrand(name));
            // putOpt leaves push_token out when the token is null, but an empty token is still
            // sent.
            object.putOpt("push_token", pushPlatform.getToken());
            object.putOpt("uqid", uqid);
            BiLoader.reportBiEvent("push_connect", object);
            if (debug) new StringBuilder().append("reportPushInitEvent: ").append(object);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("BiAction", "reportPushInitEvent: " + e);
        }
    }

    /**
     * Shares the push_connect event name with reportPushInitEvent; the two are told apart by
     * push_type.
     */
    public static void reportSocketInitEvent(boolean isSuccess, String msg) {
        try {
            JSONObject object = new JSONObject();
            object.putOpt("push_type", "长连接");
            if (isSuccess) {
                object.putOpt("push_situation", "建连成功");
                if (!TextUtils.isEmpty(msg)) {
                    // On success a non-empty msg must be JSON. A parse failure throws
                    // JSONException, which the catch logs, and no event is sent. optString reads
                    // missing keys as empty strings, so a missing manufacturer yields the in-app
                    // label.
                    JSONObject sub = new JSONObject(msg);
                    String manufacturer = sub.optString("manufacturer");
                    object.putOpt("push_channel", TextUtils.isEmpty(manufacturer) ? "应用内" : ZMPush.localizeBrand(manufacturer));
                    object.putOpt("push_token", sub.optString("push_id"));
                    object.putOpt("uqid", sub.optString("uqid"));
                } else {
                    // Success with no msg is recorded with a waiting-for-vendor-init reason and no
                    // channel or token.
                    object.putOpt("push_err_reason", "等待厂商推送初始化完成");
                }
            } else {
                object.putOpt("push_situation", "建连失败");
                // On failure msg is sent as plain error text and is not parsed.
                object.putOpt("push_err_reason", msg);
            }
            BiLoader.reportBiEvent("push_connect", object);
            Logger.d("BiAction", "reportSocketInitEvent: " + object);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("BiAction", "reportSocketInitEvent: " + e);
        }
    }

    /** The names other callers use for the reports above. */
    public static void reportClick(HashMap<String, String> map) {
        reportClickEvent(map);
    }

    public static void reportButtonClick(HashMap<String, String> map) {
        reportClickEvent(map);
    }

    public static void showDialog(HashMap<String, String> map) {
        reportDialogShow(map);
    }

    public static void reportPageExposure(HashMap<String, String> map) {
        reportPageOpen(map);
    }

    public static void reportPageResume(String page) {
        // Only sets the current page; no event is sent.
        setCurrentPage(page);
    }

    public static void reportEnterGamePage() {
        recordEnterGamePage();
    }

    public static void trackEvent(JSONObject jsonObject) {
        reportTe(jsonObject);
    }

    /**
     * Sends the same hanzify event as reportHanzify; nothing marks it as a failure unless the
     * caller's map does.
     */
    public static void reportHanzifyFailed(HashMap<String, Object> map) {
        reportHanzify(map);
    }

    /**
     * Object-map counterpart of reportBiRequestAdPage, sending under the same ad_page_request
     * event name.
     */
    public static void reportAdPageRequest(HashMap<String, Object> map) {
        addCommonParamsObject(map);
        BiLoader.reportBiEvent("ad_page_request", new JSONObject(map));
        if (debug) new StringBuilder().append("reportAdPageRequest: ").append(map);
    }
}
