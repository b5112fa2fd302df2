/*
 * Wraps one named Android SharedPreferences file in chainable typed read and write methods, and
 * declares a long list of public string constants for preference entries. getInstance opens the
 * file through the Context. If the Context is null, the handle stays null: every write then does
 * nothing and returns the same object, and every read returns the caller's default. Writes come in
 * two forms. apply variants update memory at once and save to disk in the background. commit
 * variants save synchronously. putNewVersionInfo and getNewVersionInfo form a pair that saves an
 * update record under private keys and reads it back into a Bundle.
 */
package com.galtenor.user.account.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Map;
import java.util.Set;

/**
 * Nothing is cached here; getInstance builds a new object on every call. All methods read or write
 * through the one SharedPreferences handle. Setter methods return this so several writes can be
 * chained, for example getInstance(ctx, name).putInt(a, 1).putString(b, "x"). Each chained call
 * opens its own editor and applies it separately, so chaining does not batch the writes.
 */
public class SpUtils {
    /**
     * Set once in the constructor and never reassigned in this class. It is null only when the
     * constructor received a null Context. Every method tests it first, so a null Context turns
     * all writes into no-ops and all reads into default values rather than throwing.
     */
    private SharedPreferences sp;
    /**
     * Every public static final String here is a compile-time constant, so Java copies its value
     * into each class that references it. A changed value reaches a caller only after that caller
     * is recompiled. Data already saved under the old string is no longer found under the new one.
     * Preference keys are matched exactly and case-sensitively, so the spelling inside each value
     * is part of the stored key.
     */
    public static final String SP_CONFIG = "sp_config";

    public static final String SP_KEY_HAS_SHOWED_MY_GAME_LIFE = "sp_key_has_showed_my_game_life";
    public static final String SP_KEY_BOUGHT_GOOGLE_ACCOUNT = "sp_key_bought_google_account";
    public static final String SP_KEY_BOUGHT_GOOGLE_ACCOUNT_DOWN = "sp_key_bought_google_account_down";
    public static final String SP_ADD_NATIVE_GAME_DIALOG = "sp_add_native_game_dialog";
    public static final String SP_GOOGLE_ACCOUNT_SELL_QQ = "google_account_sell_qq";
    public static final String SP_GOOGLE_ACCOUNT_SELL_QQ_KEY = "google_account_sell_qq_qgk";
    public static final String SP_KEY_HAS_SAVED = "has_saved_before";
    /**
     * The value contains a capital L ("Launched"); because lookups are case-sensitive, a
     * hand-typed lowercase variant would address a different entry.
     */
    public static final String SP_KEY_HAS_LAUNCHED_GAME = "sp_key_has_Launched_game";
    public static final String SP_NEW_USR_GUIDE = "sp_new_usr_guide";
    public static final String SP_TODAY_RECOMMEND = "sp_today_recommend_data";

    public static final String SP_KEY_VIDEO_TUTORIAL_DIALOG_SHOW = "sp_key_video_tutorial_dialog_show";

    public static final String SP_KEY_LAUNCH_GAME_ICON_CLICKED = "sp_key_launch_game_icon_clicked";

    public static final String SP_KEY_START_APP_TIME_EVERY_DAY = "sp_key_start_app_time_every_day";
    public static final String SP_KEY_START_APP_NEED_ASSISTANT = "sp_key_start_app_need_assistant";
    public static final String SP_KEY_START_APP_NEED_OP_ACCELERATOR = "sp_key_start_app_need_accelerator";
    public static final String SP_KEY_AWARD_TIME = "sp_key_award_time";

    public static final String SP_KEY_UNINSTALL_NEED_NATIVE_VPN_AND_BK = "sp_key_uninstall_need_native_vpn_and_bk";
    public static final String SP_KEY_UNINSTALL_NEED_NATIVE_VPN_AND_BK_SWITCH = "sp_key_uninstall_need_native_vpn_and_bk_switch";
    public static final String SP_KEY_EXPENSE_SWITCH = "sp_key_expense_switch";

    public static final String SP_CONNECT_VPN_REGIN_ID = "sp_config_vpn_regin_id";


    public static final String SP_CONFIG_VPN_IP_AND_PORT = "sp_key_config_vpn_ip_and_port";
    public static final String SP_CONFIG_VPN_IP_AND_PORT_IN_LB = "sp_key_config_vpn_ip_and_port_in_lb";
    /**
     * The stored string reads "id_and_port" even though the constant's name says IP. Callers
     * should always go through the constant rather than retyping the text.
     */
    public static final String SP_CONFIG_VPN_IP_AND_PORT_FOR_GP = "sp_key_config_vpn_id_and_port_for_gp";
    public static final String SP_CONFIG_VPN_IP_AND_PORT_FOR_GP_IN_LB = "sp_key_config_vpn_id_and_port_for_gp_in_lb";
    /**
     * This value is identical to SP_CONFIG_VPN_IP_AND_PORT_IN_LB above. Within the same
     * preferences file, both constants read and write the same entry, and a write through one is
     * visible through the other.
     */
    public static final String SP_CONFIG_DL_VPN_IP_AND_PORT_IN_LB = "sp_key_config_vpn_ip_and_port_in_lb";
    public static final String SP_CONFIG_VPN_SPECIAL_ALL_INFO = "sp_key_config_vpn_special_all_info";
    public static final String SP_CONFIG_VPN_GAME_ALL_INFO = "sp_key_config_vpn_game_all_info";
    public static final String SP_KEY_CONFIG_VPN_AVAILABLE_REGIN_ID = "sp_key_config_vpn_available_regin_id";

    public static final String SP_KEY_LASET_PREPAREENVIRONMENT_STATE = "laset_prepareenvironment_state";
    public static final String SP_KEY_LASET_ASSISTANCE_APK_STATE = "laset_assistance_apk_state";
    public static final String SP_KEY_SHOWED_PERMISSION_PROP = "showed_permission_prop";

    public static final String SP_KEY_IGNORE_PERMISSION_PROP = "ignore_permission_prop";


    public static final String SP_KEY_MAIN_ONCREATE = "main_activty_oncreate";
    public static final String SP_KEY_SHOW_FLOW_JK_TIPS = "sp_key_show_flow_jk_tips";

    public static final String SP_KEY_IGNORE_ASSISTANCE_PROP = "ignore_assistance_prop";
    public static final String SP_KEY_SHOWED_ASISTANCE_PROP = "showed_asistance_prop";

    public static final String SP_KEY_SHOW_ACTIVITY_ICON = "sp_key_switch_get_activity_icon";
    public static final String SP_KEY_DIALOG_ADVERTISEMENT_DETAIL_JSON = "sp_key_dialog_advertisement_detail_json";
    public static final String SP_KEY_SPLASH_ADVERTISEMENT_DETAIL_JSON = "sp_key_splash_advertisement_detail_json";
    public static final String SP_KEY_FLOATING_BALL_GUIDE_MSG = "sp_key_floating_ball_guide_msg";
    public static final String SP_KEY_ACTIVITY_ICON_INFO = "sp_key_activity_icon_info";
    public static final String SP_KEY_LAST_SHOW_DIALOG_ADVERTISEMENT_TIME = "sp_key_last_show_dialog_advertisement_time";
    public static final String SP_KEY_LAST_SHOW_SPLASH_ADVERTISEMENT_TIME = "sp_key_last_show_splash_advertisement_time";
    public static final String SP_KEY_FIRST_TIME_OPEN_WINDOW = "sp_key_first_time_open_window";
    public static final String SP_KEY_LAST_GET_ACTIVITY_ICON_TIME = "sp_key_last_get_activity_icon_time";

    public static final String SP_KEY_SUPPORT_NEW_DATA_ISOLATION = "sp_key_support_new_data_isolation";
    public static final String SP_KEY_REWRITE_DL_FLAG_FOR_VENDING = "sp_key_write_dl_flag_for_vending";
    public static final String SP_KEY_NEW_COMER_GUIDE_FLAG = "sp_key_new_comer_guide_flag";
    public static final String SP_KEY_FIRST_TIME_GET_ACTIVITY_ICON = "sp_key_first_time_get_activity_icon";
    public static final String SP_KEY_NEWYEAR_ACTION_GIFT_VALUE_DIALOG_SHOW = "sp_key_newyear_action_gift_value_dialog_show";
    public static final String SP_KEY_NOVICE_INTEREST_GUIDE = "sp_key_novice_interest_guide";
    public static final String SP_KEY_NEW_YEAR_SHARE_APP_INVITE_TIPS_IS_SHOW = "sp_key_new_year_share_app_invite_tips_is_show";
    public static final String SP_KEY_NEW_YEAR_SHARE_APP_TIPS = "sp_key_new_year_share_app_tips";
    public static final String SP_KEY_NEW_YEAR_LOTTERY_TIPS = "sp_key_new_year_lottery_tips";
    public static final String SP_NOTIFICATION_FORBIDDEN="sp_notification_forbidden";
    public static final String SP_YOUTOBE_FORBIDDEN="sp_youtobe_forbidden";
    public static final String KEY_MARKET_OFFER_VIP_DILOG_SHOW = "market_offer_vip_dialog_show";
    public static final String SP_KEY_GOOGLE_GIFT_CARD_NOTICE = "sp_key_google_gift_card_notice";
    public static final String KEY_MARKET_OFFER_VIP_IS_SHOW_VIP_TAB = "market_offer_vip_is_show_vip_tab";

    public static final String KEY_GUIDE_VIDEO_URL = "KEY_GUIDE_VIDEO_URL";

    /**
     * Saves an update record in a single synchronous commit. The eight private keys declared below
     * the reader are used. If sp is null, nothing is written and this is returned. The boolean b64
     * is stored as a real boolean, while getNewVersionInfo later exposes it as a short.
     */
    public SpUtils putNewVersionInfo(String verName, String serverVersionCode, String apkUrl,
            String showDialog, String content, String size, String type, boolean b64) {
        if (sp == null) {
            return this;
        }
        // A single editor collects every field so one commit writes them together. On Android,
        // passing null to Editor.putString removes the key instead of saving null. For example, a
        // null apkUrl deletes the previous URL, and getNewVersionInfo then reports "" for it.
        SharedPreferences.Editor editor = sp.edit()
                .putString(SP_KEY_VERSION_NAME, verName)
                .putString(SP_KEY_SERVER_VERSION_CODE, serverVersionCode)
                .putString(SP_KEY_APK_URL, apkUrl)
                .putString(SP_KEY_CONTENT, content)
                .putBoolean(SP_KEY_B64, b64)
                .putString(SP_KEY_TYPE, type);
        // showDialog is written only when it is non-null and non-empty. An empty or null argument
        // therefore leaves any earlier saved showDialog value unchanged rather than clearing it.
        // This differs from the other string fields, which are always written.
        if (!TextUtils.isEmpty(showDialog)) {
            editor.putString(SP_KEY_SHOW_DIALOG, showDialog);
        }
        // A null or empty size skips the size entry entirely, so the previously saved size, or the
        // 0.0 default on read, remains.
        if (size != null && size.length() > 0) {
            try {
                // The text must parse as a decimal int. The int is then widened to float for
                // storage, for example "2048" becomes 2048.0. Text such as "12.5" or "2,048"
                // throws NumberFormatException. The catch prints the stack trace and drops only
                // the size, and the remaining fields are still committed. Widening int to float is
                // exact only up to 16777216: "16777217" is stored as 16777216.0.
                editor.putFloat(SP_KEY_SIZE, Integer.parseInt(size));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // commit writes to disk on the calling thread before returning. Its boolean success result
        // is not checked, and the method returns this whatever the outcome.
        editor.commit();
        return this;
    }

    /**
     * Rebuilds the record saved by putNewVersionInfo into a new Bundle, using the same key strings
     * as the Bundle keys. Each field goes through this class's getters, so a null sp or a missing
     * key yields the defaults: "" for strings, 0.0f for size and 0 for b64. A record never saved
     * gives a Bundle whose fields all hold these defaults, not an empty Bundle.
     */
    public Bundle getNewVersionInfo() {
        Bundle bundle = new Bundle();
        bundle.putString(SP_KEY_VERSION_NAME, getString(SP_KEY_VERSION_NAME, ""));
        bundle.putString(SP_KEY_SERVER_VERSION_CODE, getString(SP_KEY_SERVER_VERSION_CODE, ""));
        bundle.putString(SP_KEY_APK_URL, getString(SP_KEY_APK_URL, ""));
        bundle.putString(SP_KEY_SHOW_DIALOG, getString(SP_KEY_SHOW_DIALOG, ""));
        bundle.putString(SP_KEY_CONTENT, getString(SP_KEY_CONTENT, ""));
        // getFloat returns a boxed Float that Bundle.putFloat unboxes; the 0.0F default keeps it
        // non-null here.
        bundle.putFloat(SP_KEY_SIZE, getFloat(SP_KEY_SIZE, 0.0F));
        bundle.putString(SP_KEY_TYPE, getString(SP_KEY_TYPE, ""));
        // The stored boolean is turned into a short, 1 for true and 0 for false. Readers of the
        // Bundle must call getShort for this key, not getBoolean.
        bundle.putShort(SP_KEY_B64, (short) (getBoolean(SP_KEY_B64, false) ? 1 : 0));
        return bundle;
    }

    /**
     * These private keys are referenced only by the version-info pair in this class. They are
     * plain words such as "content", "size" and "type", so any other code that writes the same
     * literal strings into the same preferences file overwrites this record's fields.
     */
    private static final String SP_KEY_VERSION_NAME = "verName";
    private static final String SP_KEY_SERVER_VERSION_CODE = "serverVersionCode";
    private static final String SP_KEY_APK_URL = "apkUrl";
    private static final String SP_KEY_SHOW_DIALOG = "showDialog";
    private static final String SP_KEY_CONTENT = "content";
    private static final String SP_KEY_SIZE = "size";
    private static final String SP_KEY_TYPE = "type";
    private static final String SP_KEY_B64 = "b64";


    public static final String SP_USR_INTEREST = "SP_USR_INTEREST";
    public static final String SP_USR_TAGS = "SP_USR_TAGS";
    public static final String SP_USR_TAGS_TIME = "SP_USR_TAGS_TIME";

    public static final String SP_USR_BANNER = "SP_USR_BANNER";
    public static final String SP_USR_BANNER_TIME = "SP_USR_BANNER_TIME";

    public static final String SP_KEY_SHARED_APP_TO_RANKDETAIL = "sp_key_share_app_to_rankdetail";
    public static final String SP_DEAULT_RANKING_TAB = "SP_DEAULT_RANKING_TAB";
    public static final String SP_KEY_KCP_LIB_CURRENT_INFO = "sp_key_kcp_lib_current_info";
    public static final String SP_KEY_OBB_DATA = "request_obb_update_data";
    /**
     * This value is the same string as SP_DOWNLOAD further down ("download_sp"), so the two
     * constants are interchangeable wherever they are used.
     */
    public static final String SP_DOWNLOAD_SP = "download_sp";
    public static final String SP_HELLO = "hello";
    public static final String SP_EXTRAINFO = "extractInfo";
    public static final String SP_ID_AUTH = "idAuth";
    public static final String SP_SWITCHER = "switcher";
    public static final String SP_NEW_VERSION_INFO = "sp_new_version_info";
    public static final String SP_DISCONNECTIOIN = "sp_disconnectioin";

    public static final String SP_GAME_TYPE = "sp_game_type_time_out";
    public static final String SP_FIRST_REKEASE = "firstReleaseApp";


    public static final String SP_LOGIN_GOOGLE_ACCOUNT_SUCCESS = "login.success.account";
    public static final String SP_REPOST_NATIVE_GOOGLE_ACCOUNT_STAMP = "SP_REPOST_NATIVE_GOOGLE_ACCOUNT_stamp";

    public static final String SP_APK_UPDATE_CONTENT = "SP_APK_UPDATE_CONTENT";
    public static final String SP_APK_UPDATE_VERSION_CODE = "SP_APK_UPDATE_VERSION_CODE";

    public static final String SP_MONEY_INFO = "sp_money_info";

    public static final String SP_SHARED_PACKAGE_INFO = "sharePackageInfo";
    public static final String SP_KEY_SHARED_DOWNLOAD_APP = "markShareAppAlreadyDownload";

    public static final String SP_SHOW_OR_HIDE_GAME_AFFIX = ".sp.show.game.affix";
    public static final String SP_REGISTER_UI_EVENT = "sp_register_ui_event";

    public static final String SP_KEY_NEED_TO_SHOW_GOOGLE_ACCOUNT_INTRODUCTION = "sp_key_need_to_show_google_account_introduction";

    public static final String SP_LAST_APP_AND_COUNT = "last_app_and_count";

    public static final String SP_CITY_LIST = "sp_city_config";
    public static final String SP_KEY_PLUGIN_DOWNLOAD_SWITCH_STATE = "sp_key_plugin_download_switch_state";

    public static final String SP_FILTERED = "sp_filtered";

    public static final String SP_USER_BACK_COUNT_FOR_SHOW_APPEAL
            = ".user.back.count";

    public static final String SP_DOWNLOADER_MANAGER_INFO = ".downloader.manager.info";

    public static final String SP_CLEAR_REGISTER_INFO_ = "sp_clear_register_info_";

    public static final String SP_PRE_ACCOUNT_CONFIG = "sp_pre_account_config";

    public static final String SP_GAME_PROXY_BIND_INFO = "sp_game_proxy_bind_info";

    public static final String SP_KEY_DOWNLOADED_APP_RECORD = "sp_key_downloaded_app_record";

    public static final String SP_APP_BIND_PROXY = "last_app_bind_proxy";

    public static final String SP_KEY_PRESTART_GOOGLE_PLUGIN_FIRST = "sp_key_prestart_google_plugin_first";
    public static final String SP_PRE_SETTING = "sp_movies_pre_setting";
    public static final String SP_PRE_SETTING_VERSION = "sp_movies_pre_setting_version";

    public static final String SP_READ_APK_NOTES_ = "SP_READ_APK_NOTES_";

    public static final String SP_INITIAL_GAME = "sp_initial_game";

    public static final String SP_KEY_NEW_NOVICE_GUIDE_FLAG = "sp_key_novice_guide_flag";

    public static final String SP_KEY_USRE_GUIDE_FLAG = "sp_key_usre_guide_flag";

    public static final String SP_DOWNLOAD_CONFIG_INFO = "sp_download_config_info";

    public static final String SP_FLOW_PLUGIN_VERSION = "sp_flow_plugin_version";

    public static final String SP_FIVE_DAY_SIGN_INFO = "sp_five_day_sign_info";
    public static final String SP_COMBINE_RECOMMEND = "sp_combine_recommend";
    public static final String SP_KEY_FIVE_DAY_SIGN_SWITCH = "sp_key_five_day_sign_switch";
    public static final String SP_KEY_PLUGIN_PAGE_FEATURES = "sp_key_plugin_page_features";
    public static final String SP_KEY_GOOGLE_CARD_TOTAL_COUNT = "sp_key_google_card_total_count";
    public static final String SP_KEY_PLUGIN_FIRST_DOWNLOAD_TIME = "sp_key_plugin_first_download_time";
    public static final String SP_KEY_PLUGIN_FIRST_INSTALL_TIME = "sp_key_plugin_first_install_time";

    public static final String SP_KEY_EN_COMPLETE = "encomplete";
    public static final String SP_KEY_MODIFY_GOOGLE_ACCOUNT_IS_SHOW = "sp_key_modify_google_account_is_show";

    public static final String SP_KEY_LOGIN_GOOGLE_ACCOUNT_GIFT_GET = "sp_key_login_google_account_gift_get";
    public static final String SP_KEY_LOGIN_GOOGLE_ACCOUNT_FIRST_UPLOAD = "sp_key_login_google_account_first_upload";
    public static final String SP_KEY_LOGIN_GOOGLE_ACCOUNT_FIRST_INFO = "sp_key_login_google_account_first_upload_info";
    public static final String SP_KEY_LOGIN_GOOGLE_ACCOUNT_UPLOAD = "sp_key_login_google_account_upload";
    public static final String SP_KEY_LOGIN_GOOGLE_ACTION_OVER = "sp_key_login_google_action_over";
    public static final String SP_KEY_BUY_GOOGLE_ACCOUNT_GIFT_GET = "sp_key_buy_google_account_gift_get";
    public static final String SP_KEY_SHARED_DOWNLOAD_APP_ACTION_DOWN = "sp_key_shared_download_app_action_down";
    public static final String SP_TOU_TIAO_ACTION_IS_UPLOAD = "sp_tou_tiao_action_is_upload";
    public static final String SP_KEY_JUST_BUY_ONE_DAY_VIP = "sp_key_just_buy_one_day_vip";
    public static final String SP_KEY_YUEDONG_SWITCH = "sp_key_yuedong_switch";

    public static final String SP_KEY_CIRCLE_LIKE_FIRST_TIME = "sp_circle_like_first_time";
    public static final String SP_KEY_CIRCLE_FOLLOW_FIRST_TIME = "sp_circle_like_follow_time";
    public static final String SP_KEY_CIRCLE_COMMENT_FIRST_TIME = "sp_circle_comment_first_time";
    public static final String SP_KEY_CIRCLE_SUBMIT_FIRST_TIME = "sp_circle_submit_first_time";
    public static final String SP_KEY_CIRCLE_REPLY_FIRST_TIME = "sp_circle_reply_first_time";

    public static final String SP_KEY_VIVO_INVISIBLE_DOWNLOAD_UPLOAD = "sp_key_vivo_invisible_download_upload";
    public static final String SP_KEY_NEWYEAR_ACTION_OPEN = "sp_key_newyear_action_open";
    public static final String SP_KEY_NEWYEAR_ACTION_FRIEND_RID_UPLOAD = "sp_key_newyear_action_friend_rid_upload";

    public static final String SP_KEY_GOOGLE_ACCOUNT_BIND_NEED_REQUEST = "sp_key_google_account_bind_need_request";
    public static final String SP_KEY_RIOT_ACCOUNT_BIND_NEED_REQUEST = "sp_key_riot_account_bind_need_request";

    public static final String SP_KEY_PHONE_API_LEVEL_INT = "phone_api_level";

    public static final String SP_GAMECENTERFIRSTSTART = "gameCenterFirstStart";

    public static final String SP_KEY_FORCE_INSTALL_32_START = "sp_key_force_install_32_start";
    public static final String SP_KEY_FORCE_INSTALL_32 = "sp_key_force_install_32";

    //游戏通知
    public static final String SP_KEY_GAME_PUSH_FROM_SERVER_CONTENT = "sp_key_game_push_from_server_content";

    public static final String SP_KEY_NATIVE_VPN_INFO = "sp_key_native_vpn_info";
    public static final String SP_KEY_NATIVE_VPN_OR_OP_UNABLE_STARTED = "sp_key_native_vpn_and_op_unable_started_";
    public static final String SP_KEY_CAN_RESUME_PROXY = "sp_key_can_resume_proxy";
    public static final String SP_SHOW_GP_ACCOUNT_LOGIN_ALERT = "SP_SHOW_GP_ACCOUNT_LOGIN_ALERT";

    public static final String SP_KEY_FREE_PWD_LOGIN_STATUS = "sp_key_free_pwd_login_status";


    public static final String SP_KEY_GAME_MISSIONS_NOTIFY_RELEVANT = "sp_key_game_missions_notify_relevant";

    public static final String SP_KEY_FIRST_TIME_SEND_NEWS = "sp_key_first_time_send_news";
    public static final String SP_KEY_FIRST_TIME_SHOW_GAME_MALL = "sp_key_first_time_show_game_mall";
    public static final String SP_KEY_FIRST_TIME_ENTER_FORUM = "sp_key_first_time_enter_forum";

    public static final String SP_KEY_IMPORT_LOCAL_SORT_LIST = "sp_key_import_local_sort_list";

    //用户在GP登录的账号列表
    public static final String SP_KEY_CURRENT_GP_ACCOUNT_LIST = "current_gp_account_list";

    public static final String SP_KEY_GUIDE_TO_RANK_OR_ADD = "sp_key_guide_to_rank_or_add";

    public static final String SP_KEY_GUIDE_IMPORT_READY = "sp_key_guide_import_ready";


    public static final String SP_KEY_OPEN_MIUI_NOTICE = "sp_key_open_miui_notice";
    public static final String SP_KEY_CURRENT_OAID = "sp_key_current_oaid";

    public static final String SP_KEY_PLUGIN_PAUSE_TIME = "sp_key_plugin_pause_time";
    public static final String KEY_LAST_TIME_REPORT_PUSH_INFO = "last_time_report_push_info";
    public static final String SP_KEY_PRIVACY_VC = "sp_key_privacy_vc";

    public static final String SP_KEY_SET_GE_TUI_ALIAS = "sp_key_set_ge_tui_alias";

    public static final String SP_KEY_CUSTOMIZATION_GAME = "game";

    public static final String SP_KEY_CUSTOMIZATION_AD = "ad";

    public static final String SP_KEY_CUSTOMIZATION_PUSH = "push";

    public static final String SP_BASIC_ICON_SHOW_STATE = ".basic.icon.show.state";

    public static final String SP_KEY_IS_APPLY_FOR_ACCOUNT_CHANGE = "sp_key_is_apply_for_account_change";

    /**
     * Private, so instances come only from getInstance. A null Context returns early and leaves sp
     * null, which every method below treats as "no storage". The file name is passed through
     * unchanged, with no check for null or empty.
     */
    private SpUtils(Context context, String fileName) {
        if (context == null) {
            return;
        }
        // MODE_PRIVATE keeps the file readable only by this app's own user ID. Android caches
        // SharedPreferences objects by name within a process. As a result, separate SpUtils
        // instances over the same file name see each other's applied writes immediately, even
        // though each getInstance call returns a new wrapper.
        sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * 获取实例
     *
     * @param context  上下文
     * @param fileName 名字
     * @return
     */
    public static SpUtils getInstance(Context context, String fileName) {
        // Returns a fresh wrapper on each call; creating wrappers repeatedly is cheap because the
        // underlying SharedPreferences object is cached by name, as noted in the constructor.
        return new SpUtils(context, fileName);
    }

    /**
     * Uses apply, so the new value is visible to readers at once while the disk write happens in
     * the background with no error reported. It behaves exactly like applyInt.
     */
    public SpUtils putInt(String key, int value) {
        if (sp == null) {
            return this;
        }
        sp.edit().putInt(key, value).apply();
        return this;
    }

    /**
     * Same write as putInt, but commit blocks the calling thread until the disk write finishes.
     * The success flag it returns is discarded.
     */
    public SpUtils commitInt(String key, int value) {
        if (sp == null) {
            return this;
        }
        sp.edit().putInt(key, value).commit();
        return this;
    }

    /**
     * Identical in effect to putInt: one editor, one int, applied asynchronously.
     */
    public SpUtils applyInt(String key, int value) {
        if (sp == null) {
            return this;
        }
        sp.edit().putInt(key, value).apply();
        return this;
    }


    /**
     * The second argument is the default, returned unchanged when sp is null or the key is absent.
     */
    public int getInt(String key, int value) {
        if (sp == null) {
            return value;
        }
        // SharedPreferences throws ClassCastException if the key exists but holds another type.
        // For example, a key saved through putString cannot be read back here.
        return sp.getInt(key, value);
    }

    /**
     * Asynchronous write of a long via apply; behaves the same as applyLong.
     */
    public SpUtils putLong(String key, long value) {
        if (sp == null) {
            return this;
        }

        sp.edit().putLong(key, value).apply();
        return this;
    }

    /**
     * Synchronous variant: the calling thread waits for the disk write, and the result flag is
     * ignored.
     */
    public SpUtils commitLong(String key, long value) {
        if (sp == null) {
            return this;
        }
        sp.edit().putLong(key, value).commit();
        return this;
    }

    /**
     * Same behaviour as putLong; both end in apply.
     */
    public SpUtils applyLong(String key, long value) {
        if (sp == null) {
            return this;
        }
        sp.edit().putLong(key, value).apply();
        return this;
    }

    /**
     * The default is a boxed Long that is unboxed on both paths, so callers must pass a non-null
     * value. The returned primitive is either the stored long or that default.
     */
    public long getLong(String key, Long value) {
        if (sp == null) {
            return value;
        }
        return sp.getLong(key, value);
    }

    /**
     * Asynchronous float write. A float keeps about seven significant decimal digits, so larger
     * integers lose their low digits when stored through this method.
     */
    public SpUtils putFloat(String key, float value) {
        if (sp == null) {
            return this;
        }
        sp.edit().putFloat(key, value).apply();
        return this;
    }

    /**
     * Synchronous float write on the calling thread; the commit result is not returned to the
     * caller.
     */
    public SpUtils commitFloat(String key, float value) {
        if (sp == null) {
            return this;
        }
        sp.edit().putFloat(key, value).commit();
        return this;
    }

    /**
     * Returns a boxed Float. When sp is null, the default is handed back exactly as passed.
     * Otherwise the default is unboxed for SharedPreferences.getFloat and the result is boxed
     * again.
     */
    public Float getFloat(String key, Float value) {
        if (sp == null) {
            return value;
        }
        return sp.getFloat(key, value);
    }

    /**
     * Asynchronous boolean write via apply.
     */
    public SpUtils putBoolean(String key, boolean value) {
        if (sp == null) {
            return this;
        }
        sp.edit().putBoolean(key, value).apply();
        return this;
    }

    /**
     * Synchronous boolean write; blocks until saved, and the success flag is dropped.
     */
    public SpUtils commitBoolean(String key, boolean value) {
        if (sp == null) {
            return this;
        }
        sp.edit().putBoolean(key, value).commit();
        return this;
    }

    /**
     * Returns a boxed Boolean built from the primitive default or the stored value, so it is never
     * null.
     */
    public Boolean getBoolean(String key, boolean value) {
        if (sp == null) {
            return value;
        }
        return sp.getBoolean(key, value);
    }

    /**
     * Asynchronous string write. A null value removes the key, so a later getString returns the
     * caller's default rather than null.
     */
    public SpUtils putString(String key, String value) {
        if (sp == null) {
            return this;
        }
        sp.edit().putString(key, value).apply();
        return this;
    }

    /**
     * Returns the saved string, or the supplied default when sp is null or the key is missing. The
     * default may itself be null.
     */
    public String getString(String key, String value) {
        if (sp == null) {
            return value;
        }
        return sp.getString(key, value);
    }

    /**
     * Stores the set through apply. SharedPreferences keeps only String elements, and a null set
     * removes the key.
     */
    public SpUtils putStringSet(String key, Set<String> values) {
        if (sp == null) {
            return this;
        }
        sp.edit().putStringSet(key, values).apply();
        return this;
    }

    /**
     * The set returned by SharedPreferences should be treated as read-only. To change an entry,
     * copy the set, edit the copy and store it again with putStringSet.
     */
    public Set<String> getStringSet(String key, Set<String> defValues) {
        if (sp == null) {
            return defValues;
        }
        return sp.getStringSet(key, defValues);
    }

    /**
     * Synchronous string write with the same null-removes-key rule as putString.
     */
    public SpUtils commitString(String key, String value) {
        if (sp == null) {
            return this;
        }
        sp.edit().putString(key, value).commit();
        return this;
    }

    /**
     * Same effect as putString: the value is applied asynchronously.
     */
    public SpUtils applyString(String key, String value) {
        if (sp == null) {
            return this;
        }
        sp.edit().putString(key, value).apply();
        return this;
    }

    /**
     * Returns null, not an empty map, when sp is null. Callers must check for null before
     * iterating. The values are boxed Integer, Long, Float, Boolean, String or Set, according to
     * how each entry was written.
     */
    public Map<String, ?> getAllMap() {
        return sp == null ? null : sp.getAll();
    }

    /**
     * Empties the whole file synchronously and returns the commit result. It returns false without
     * touching anything when sp is null.
     */
    public boolean clear() {
        return sp == null ? false : sp.edit().clear().commit();
    }


    /**
     * 如果key存在，才删除
     */
    public void remove(String key) {
        // isExist already yields false when sp is null, so the nested null test below is reached
        // only when the key exists.
        boolean result = isExist(key);
        if (result) {
            if (sp != null) {
                SharedPreferences.Editor edit = sp.edit();
                edit.remove(key);
                // apply makes the removal visible immediately and saves it in the background.
                edit.apply();
            }
        }
    }

    /**
     * True only when sp is non-null and the key has any stored value, whatever its type.
     */
    public boolean isExist(String key) {
        return sp == null ? false : sp.contains(key);
    }

    /**
     * Exposes the underlying handle, which is null when the wrapper was built with a null Context.
     * Writes made directly on it bypass the null guards used elsewhere in this class.
     */
    public SharedPreferences getSp() {
        return sp;
    }

    /* 判断是否为空 */
    public boolean isEmpty() {
        // A missing handle counts as empty, so this returns true both for a null Context and for a
        // file with no entries.
        if (sp == null) return true;
        Map<String, ?> all = sp.getAll();
        // getAll from SharedPreferences is not expected to return null, but the extra null test
        // keeps this check from throwing if it does.
        return all == null || all.size() == 0;
    }

    /**
     * Copies every entry of the map into the preferences file, using the map key as the preference
     * key and the map value as a string. Nothing happens when sp or the map is null. Entries
     * already in the file under other keys are left as they are; this adds and overwrites but
     * never clears.
     */
    public void putAPPCooperationList(Map<String, String> appCooperationList) {

        if (sp == null || appCooperationList == null) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        //获取所有键值对
        Set<Map.Entry<String, String>> appCooperationEntrySet = appCooperationList.entrySet();
        for (Map.Entry<String, String> en : appCooperationEntrySet) {
            // Each key and value is logged before being written, so the log shows the full
            // contents of the map.
            LogUtil.d("SpUtils", "Key: " + en.getKey() + " Value: " + en.getValue());
            // A null map value removes that key from the file instead of storing null, following
            // Editor.putString's rule.
            editor.putString(en.getKey(), en.getValue());
        }
        // One apply covers the whole loop, so all entries become visible to readers together
        // rather than one at a time.
        editor.apply();

    }

    /**
     * "firstStartTime" and "main_first_start_time" below are different keys; data saved under one
     * is not found under the other.
     */
    public static final String SP_FIRSTSTARTTIME = "firstStartTime";

    public static final String SP_TOTAL_INFO = "sp_total_info";
    public static final String SP_TOTAL_INFO_KEY_FIRST_START_TIME = "main_first_start_time";
    public static final String SP_TOTAL_INFO_KEY_FIRST_GP_STAY_TIME_SENT = "first_gp_stay_time_sent";
    public static final String SP_TOTAL_INFO_KEY_FIRST_GP_STAY_TIME_RECEIVED = "first_gp_stay_time_received";

    public static final String SP_KEY_CLOSE_MIUI_NOTICE = "sp_key_close_miui_notice";

    public static final String SP_STATISTICS_INFO = "sp_statistics_info";
    //启动成功
    public static final String SP_KEY_STATISTICS_START_APP_SUCCESS = "sp_kye_statistics_start_app_success";
    public static final String SP_KEY_STATISTICS_INDEX_UPLOAD_ = "sp_key_statistics_index_upload_";

    public static final String KEY_FEEDBACK_QQ_INFO = "qq_info";

    public static final String KEY_FEEDBACK_TYPE_RESPONSE = "typeResponse";

    public static final String SP_KEY_ISFIRSTDOWNLOAD = "isFirstDownload";

    public static final String SP_KEY_NATIVE_IMPORT_NOT_SAVE_DATA_NOTICE = "sp_key_native_import_not_save_data_notice";
    public static final String SP_KEY_HIDE_SETTING_FIXED_PROXY_NODE_CONFIG = "sp_key_hide_setting_fixed_proxy_node_config";
    public static final String SP_KEY_HIDE_SETTING_SPECIAL_PROXY_NODE_CONFIG = "sp_key_hide_setting_special_proxy_node_config";
    public static final String SP_KEY_HIDE_SETTING_GAME_DOWNLOAD_PROXY_NODE_CONFIG = "sp_key_hide_setting_game_download_proxy_node_config";
    public static final String SP_KEY_HIDE_SETTING_GAME_LOGIN_PROXY_NODE_CONFIG = "sp_key_hide_setting_game_login_proxy_node_config";

    public static final String SP_GAME_CAREFULLY_CHOSEN = "sp_game_carefully_chosen";
    public static final String SP_KEY_GAME_CAREFULLY_CHOSEN_LAST_DATA = "sp_key_game_carefully_chosen_last_data";

    public static final String SP_CITY_LIST_TIME_OUT = "sp_city_list_time_out";
    public static final String SP_CITY_LAST_SPECIAL_AREA_ID = "sp_city_last_special_area_id";

    public static final String SP_KEY_IS_ASSIST_EMAIL_CLICK_ENABLED = "sp_key_is_assist_email_click_enabled";

    public static final String SP_KEY_SUPORT_DOWNLOAD_PKG = "sp_key_sport_download_pkg";

    public static final String SP_KEY_SHARED_JSON_INFO = "sharedJsonInfo";
    public static final String SP_KEY_IS_FIRST_TIME_TO_HIDE_GP_OR_PG = "key_first_hide_gp_or_pg";

    public static final String SP_NEED_PROP_INSTALL_64 = "need_prop_install_64";
    public static final String SP_NEED_PROP_64_OWN_START = "need_prop_64_own_start";
    public static final String SP_NEED_PROP_RETRIED_ERROR = "need_prop_retried_error";
    public static final String SP_NEED_PROP_ERR_BANNER = "need_prop_err_banner";
    public static final String SP_NEED_PROP_ERR_BANNER_CHECK = "need_prop_err_banner_check";
    public static final String SP_PROP_INSTALL_64_START_TIME = "PROP_INSTALL_64_START_TIME";

    public static final String SP_GOOGLE_ACCOUNT_ENTRANCE = "SP_GOOGLE_ACCOUNT_ENTRANCE";

    public static final String SP_KEY_SHOW_GOOGLE_PLAY_SWITCH = "show_gp_switch";

    public static final String SP_KEY_GAME_INNER_LOGIN_WAY = "show_key_game_inner_login_way";

    public static final String SP_KEY_GP_AND_PLAY_GAME_DUE_DISCONNECTION = "gp_and_gpgame_due_disconnection";
    public static final String SP_KEY_GP_AND_PLAY_GAME_SWITCH = "gp_and_gpgame_switch";
    public static final String SP_KEY_SHOW_GOOGLE_PLAY_GAME_SWITCH = "show_gp_game_switch";

    public static final String SP_KEY_GP_DOWN_ADDRESS = "sp_gp_down_address";

    public static final String SP_GAME_TYPE_SWITCH = "game_type_switch";

    public static final String SP_KEY_GLOBAL_APP_CACHE_CONFING_VALUE = "app_cache_config_value";

    public static final String SP_KEY_FLOW_BALL_PKG_LANGUAGE_NOTICE_SHOW = "sp_key_flow_ball_pkg_language_notice_show";

    public static final String SP_KEY_DISPLAY_STYLE = "defDisplayStyle";

    public static final String SP_KEY_LAST_TIME_MODIFY_NICKNAME = "sp_key_last_time_modify_nickname";
    public static final String SP_KEY_LAST_TIME_MODIFY_PORTRAIT = "sp_key_last_time_modify_portrait";
    public static final String SP_KEY_LAST_TIME_IDENTIFICATION_AUTHENTICATION = "sp_key_last_time_identification_authentication";

    public static final String SP_FORCE_PLUGIN_DATA_PATH = ".force.plugin.data.path";
    public static final String SP_DOWNLOAD = "download_sp";
    public static final String SP_KEY_GP_GAME_OP_SUBSCRIBE_SUCCESS = "_sp_key_gp_game_op_subscribe_success";

    public static final String SP_KEY_LAST_TIME_SHOW_STORE_UPDATE_BUBBLE = "sp_key_last_time_show_store_update_bubble";
    public static final String SP_KEY_LAST_STORE_ITEM_COUNT = "sp_key_last_store_item_count";

    public static final String SP_KEY_IS_SHOW_VIP_FUNCTION = "markIsShowVipFunction";

    public static final String SP_KEY_HAS_SAVE_PICTURE_FROM_VIP_ACCESS_DIALOG = "sp_key_has_save_picture_from_vip_access_dialog";
    public static final String SP_KEY_GET_VIP_ACCESS_DIALOG_CONFIG_INFO = "sp_key_get_vip_access_dialog_config_info";
    public static final String SP_KEY_GACCOUNT_COMINBE_VIP_ONLINE_STATUS = "sp_key_gaccount_combine_vip_online_status";
    /**
     * SP_SUBSCRIBE_NEVER_REMIND further down holds a different string
     * ("sp_subscribe_never_remind"), so the two constants address separate entries and cannot
     * replace each other.
     */
    public static final String SP_KEY_SUBSCRIBE_NEVER_REMIND = "sp_key_subscribe_never_remind";
    public static final String SP_SHOULD_SHOW_BIND_ACCOUNT_DIALOG_AFTER_COMBINE_BOUGHT = "sp_key_should_show_bind_dialog_after_combine_bought";
    public static final String SP_KEY_BIND_ACCOUNT_DIALOG_CANCELABLE = "sp_key_bind_account_dialog_cancelable";


    public static final String SP_GOOGLE_DECODE_VALUE = "GOOGLE_DECODE_VALUE";
    public static final String SP_GOOGLE_ACCOUNT_VALUE = "GOOGLE_ACCOUNT_VALUE";
    /**
     * The value is a format pattern with two %S placeholders. String.format with %S converts each
     * argument to upper case, so arguments "ab" and "cd" give
     * "SP_SERVER_GOOGLE_ACCOUNT_AID_AB_RID_CD". Inputs that differ only in letter case map to the
     * same key.
     */
    public static final String SP_SERVER_GOOGLE_ACCOUNT = "SP_SERVER_GOOGLE_ACCOUNT_AID_%S_RID_%S";
    public static final String SP_FGO_WAIT_FOR_IMPORT_PKG = "fgo_wait_for_import_pkg";

    // 导入本地App弹窗信息逻辑
    public static final String SP_IMPORT_NATIVE_GAME_FAILURE = "IMPORT_NATIVE_GAME_FAILURE";
    public static final String SP_ALLOW_IMPORT_PLUGIN = "allow_import_plugin";


    public static final String SP_ALLOW_SWITCH_B64 = ".sp.allow.switch.b64";
    public static final String SP_ALLOW_INNER_INSTALL = "SP_ALLOW_INNER_INSTALL";
    public static final String SP_BASIC_ICON_SHOW_SWITCH_DEFAULT = ".basic.icon.show.switch.default";

    //截屏录屏
    public static final String SP_CAP_RECORD_INFO = ".sp_cap_record_info";
    public static final String SP_CAP_RECORD_INFO_KEY_NEW_RECORD_VIDEO = "sp_cap_record_info_key_new_record_video";

    public static final String SP_MARKET_JAR_SWITCH = "sp_market_jar_switch";

    public static final String SP_MARKET_ACTION = "market_action";

    public static final String SP_KEY_ADD_GAMES_DESC_DIALOG_SHOW = "sp_key_add_games_desc_dialog_show";

    public static final String SP_KEY_REG_PROXY_CONFIG = "reg_proxy_config";

    public static final String SP_GAME_ABI_UNCOMPATIBLE = "GAME_ABI_UNCOMPATIBLE";

    public static final String SP_FOREGROUND_SERVICE_SWITCHER = ".foreground.service.switcher";

    public static final String KEY_PLUGIN_AUTO_INTERCEPT = "key_plugin_auto_intercept";

    public static final String SP_HIDE_REGISTER_GOOGLE_ACCOUNT = ".hide.register.google.account";


    public static final String SP_VIP_TIPS = "vipTips";
    public static final String SP_FAKE_DEVICE_INFO = "sp_fake_device_info";

    public static final String SP_KEY_ANTI_ADDICTION_SYSTEM_SWITCH = "sp_key_anti_addiction_system_switch";

    public static final String KEY_BACKGROUND_SHOW_VIEW_PERMISSION_SWITCH = "key_background_show_view_permission_switch";
    public static final String KEY_FEEDBACK_APP_RUN_TIPS_NOLONGER = "feedback_app_run_tips_nolonger";
    public static final String KEY_PUSH_SOURCE = "pushId_";
    public static final String SP_APPSCONFIG = "appsConfig";
    public static final String SP_APP_COOPERATION = "sp_app_cooperation_info";
    public static final String SP_APP_COOPERATION_TIMEOUT = "app_cooperation_time_out";
    public static final String SP_APP_LAUNCH_TIME = "sp_app_launch_time";
    public static final String SP_APP_RUNNING_SCAN = "sp_app_running_scan";
    public static final String SP_APP_RUNNING_SCAN_KEY_TIME = "sp_app_running_scan_key_time";
    public static final String SP_AUTO_DISCONNECTION = "sp_is_auto_disconnection";
    public static final String SP_CN_POINTE_NOTICE_AGAIN = "cn_point_notice_again";
    public static final String SP_COMMON_DISPOSABLE_CACHE_PREPARE_ENVIRONMENT_RESULT = "sp_common_disposable_cache_prepare_environment_result";
    public static final String SP_COMMON_DISPOSABLE_FLAG_INFO = ".sp.common.disposable.flag.info";
    public static final String SP_COMMON_DISPOSABLE_KEY_ENTER_IMPORT_LOCAL_COUNT = "sp_common_disposable_key_enter_import_local_count";
    /**
     * Contains a lower-case %s placeholder, so String.format inserts the argument unchanged: "abc"
     * gives "sp_common_disposable_key_game_abc_launch_tips". Unlike the %S pattern above, case
     * differences in the argument produce distinct keys.
     */
    public static final String SP_COMMON_DISPOSABLE_KEY_GAME_LAUNCH_TIPS = "sp_common_disposable_key_game_%s_launch_tips";
    public static final String SP_COMMON_DISPOSABLE_KEY_GLOBAL_HAS_VPN_PROXY = "sp_common_disposable_key_global_has_vpn_proxy";
    public static final String SP_COMMON_DISPOSABLE_KEY_SELECT_FAST_TOGGLE_FOR_FLOW_VIEW = "sp_common_disposable_key_select_fast_toggle_for_flow_view";
    public static final String SP_COMMON_DISPOSABLE_KEY_SPECIFIC_SWITCH_PROXY = "sp_common_disposable_key_specific_switch_proxy";
    public static final String SP_COMMON_DISPOSABLE_KEY_SWITCH_PROXY_FOR_FEEDBACK_PROMPTED = "sp_common_disposable_key_switch_proxy_for_feedback_prompted";
    public static final String SP_CUSTOMIZATION = "sp_customization";
    public static final String SP_DATA = "data";
    public static final String SP_DISABLE_GMS_RUNNABLE_TIPS_NOT_NOTICE = "sp_disable_gms_runnable_tips_not_notice";
    public static final String SP_DISABLE_TIME_ERROR_NOT_NOTICE = "sp_disable_time_error_not_notice";
    public static final String SP_EXTRA_TIMEOUT = "sp_pull_extra_gameinfo_time_out";
    public static final String SP_FEATURE_ALL = "feature_all";
    public static final String SP_FEEDBACK = "feedback";
    public static final String SP_FIRST_GUIDE_IMPORT_DIALOG_SHOW = "SP_FIRST_GUIDE_IMPORT_DIALOG_SHOW";
    public static final String SP_FLOW_INFO = "sp_flow_info";
    public static final String SP_GAME_ABI_UNCOMPATIBLE_IGNORE = "GAME_ABI_UNCOMPATIBLE_IGNORE";
    public static final String SP_GAME_GMS_DEPENDENT = "sp_game_gms_dependent";
    public static final String SP_GLOBAL_CONFIG = "global_config";
    public static final String SP_GLOBAL_KEY_LOGIN_GOOGLE_ACCOUNT_COUNT = "SP_GLOBAL_KEY_LOGIN_GOOGLE_ACCOUNT_COUNT";
    public static final String SP_GOOGLE_PRE_START = "sp_google_pre_start";
    public static final String SP_GOOGLE_PRE_START_KEY_GP_FIRST_START_TIME = "gp_first_start_time";
    public static final String SP_GUIDE_IMPORT_APP_LIST = "sp_guide_import_app_list";
    public static final String SP_GUIDE_LOCAL_IMPORT = "sp_guide_local_import";
    public static final String SP_GUIDE_RANKING_DIALOG = "guideRankingDialog";
    public static final String SP_HAVE_REPORT_SHARE_BOOSTER = "SP_HAVE_REPORT_SHARE_BOOSTER";
    public static final String SP_ISNEWVERSION = "isNewVersion";
    public static final String SP_KCP_LOCAL_VERSION = "kcp_local_update_ver_";
    public static final String SP_KEY_BACK_FROM_APP = "sp_key_return_from_app";
    public static final String SP_KEY_BACK_FROM_VERIFY_CODE_PROTECT_SETTINGS = "sp_key_back_from_verify_code_protect_settings";
    public static final String SP_KEY_BANNER_BIND_PKG = "sp_key_banner_bind_pkg";
    public static final String SP_KEY_BANNER_DOWNLOAD_APK_ID = "sp_key_banner_download_apk_id";
    public static final String SP_KEY_BANNER_LIST_CACHE = "sp_key_banner_list_cache";
    public static final String SP_KEY_BANNER_RECOMMEND_DISPLAY = "sp_key_banner_recommend_display";
    public static final String SP_KEY_BENEFITS_DESCRIPTION_DIALOG_SHOWED = "markBenefitsDialogShowed";
    public static final String SP_KEY_CALENDAR_PERMISSION_NOTIFY_COUNT = "sp_key_calendar_permission_notify_count";
    /**
     * The value "sp_key_modify_google_account" differs from SP_KEY_MODIFY_GOOGLE_ACCOUNT_IS_SHOW,
     * which has an "_is_show" suffix, so the two flags are stored independently.
     */
    public static final String SP_KEY_CLICK_MODIFY_GOOGLE_ACCOUNT = "sp_key_modify_google_account";
    public static final String SP_KEY_COM_FDS_INFINITEFLIGHT_REINSTALL = "sp_key_com_fds_infiniteflight_reinstall";
    public static final String SP_KEY_CURRENT_FLOW = "markCurrentFlow";
    public static final String SP_KEY_DATA_FLOW_DOWNLOAD_NOTICE = "sp_key_data_flow_download_notice";
    public static final String SP_KEY_DOWNLOAD_GAME_COMPLETE = "download_game_complete";
    public static final String SP_KEY_DOWNLOAD_GUIDE_TIP_DISPLAY = "sp_key_download_guide_tip_display";
    public static final String SP_KEY_EXTRENAL_APPS_INVISIBLE = "gp_ext_apps_invisible";
    public static final String SP_KEY_EXTRENAL_APPS_INVISIBLE2 = "gp_ext_apps_invisible2";
    public static final String SP_KEY_FAKE_BRAND = "sp_key_n_brand";
    public static final String SP_KEY_FAKE_DEVICE = "sp_key_n_device";
    public static final String SP_KEY_FAKE_DEVICE_360N7PRO = "sp_key_fake_device_360N7Pro";
    public static final String SP_KEY_FAKE_DEVICE_DONE = "sp_key_n_device_done";
    public static final String SP_KEY_FAKE_MODEL = "sp_key_n_model";
    public static final String SP_KEY_FAKE_NAME = "sp_key_n_name";
    public static final String SP_KEY_FIRST_COMPLETE_IMPORT_AREA_START_APP_POP_IS_SHOW = "sp_key_first_complete_import_area_start_app_pop_is_show";
    public static final String SP_KEY_FIRST_DOWNLOAD_APP_INFO = "firstdownloadapp";
    public static final String SP_KEY_FIRST_FLOW_VERSION = "first_flow_version_name";
    public static final String SP_KEY_FIRST_GUIDE_IMPORT_APK_ADD_VIEW = "key_first_guide_import_apk_add_view";
    public static final String SP_KEY_FIRST_GUIDE_IMPORT_NATIVE_APP_VIEW = "key_first_guide_import_native_app_view";
    public static final String SP_KEY_FIRST_GUIDE_IMPORT_SELECT_NATIVE_APP_LIST_VIEW = "key_first_guide_import_select_native_app_list_view";
    public static final String SP_KEY_FIRST_INSTALL_VERDION = "firstInstallVersion";
    public static final String SP_KEY_FIRST_INTEREST_APP = "sp_key_first_interest_app";
    public static final String SP_KEY_FIRST_RELEASE_NO_TOAST = "markFirstReleaseNotoast";
    public static final String SP_KEY_FIRST_RELEASE_PKGS = "markFirstReleasePkgs";
    public static final String SP_KEY_FIRST_START_APP_INFO = "firststartapp";
    public static final String SP_KEY_FIRST_VERSION = "first_version";
    public static final String SP_KEY_FLOW_CONFIG = "markFlowConfig";
    public static final String SP_KEY_FLOW_INITIAL_FLOW = "makeInitialFlow";
    public static final String SP_KEY_FLOW_MASK_REGISTER_GOOGLE = "markGoogleAccount";
    public static final String SP_KEY_FLOW_REPORT_VALVE = "markFlowReportValve";
    public static final String SP_KEY_FLOW_SHARE_APK = "markFlowShareApk";
    public static final String SP_KEY_FLOW_SHARE_CONTENT = "markFlowShareContent";
    public static final String SP_KEY_FLOW_SHARE_LINK = "markFlowShareLink";
    public static final String SP_KEY_FLOW_SHARE_TITLE = "markFlowShareTitle";
    public static final String SP_KEY_FLOW_SUPPORT_ID = "markFlowSupportId";
    public static final String SP_KEY_FLOW_TIPS = "markFlowTips";
    public static final String SP_KEY_GAME_MALL_URL = "sp_key_game_mall_url";
    public static final String SP_KEY_GAME_PROXY_AND_DOWNLOAD_PROXY_BIND_INFO = "sp_key_game_proxy_and_dowload_proxy_bind_info";
    public static final String SP_KEY_GAME_PROXY_AND_OTHER_PROXY_BIND_INFO = "sp_key_game_proxy_and_other_proxy_bind_info";
    public static final String SP_KEY_GLOBAL_SYSTEM_SERVER_TIME = "sp_key_global_system_server_time";
    public static final String SP_KEY_GOLD_MINER2 = "goldminer2";
    public static final String SP_KEY_HAS_NEED_SHOW = "has_need_show";
    public static final String SP_KEY_IS_PROXY_READY = "sp_key_proxy_is_ready";
    public static final String SP_KEY_LAST_FLOW = "markLastFlow";
    public static final String SP_KEY_LAST_FLOW_VERSION = "markVipFlowVersion";
    public static final String SP_KEY_LOG_ENABLE = "sp_extractInfo_log_enable";
    public static final String SP_KEY_NEXT_DAY_AWARD_SHOW = "sp_key_next_day_award_show";
    public static final String SP_KEY_ONLY_ONE_FOR_DELETE_CACHE_DIR_BOOLEAN = "only_one_for_delete_cache_dir";
    public static final String SP_KEY_REAL_NAME_COMMIT_TIMES = "sp_key_real_name_commit_times";
    public static final String SP_KEY_RECOMMEND_IS_FIRST_HAS_INSTALL_APP_GET = "sp_key_recommend_is_first_has_install_app_get";
    public static final String SP_KEY_RECOMMEND_IS_TODAY_FIRST_GET = "sp_key_recommend_is_today_first_get";
    public static final String SP_KEY_RECOMMEND_LAST_RECOMMEND_APP_LIST = "sp_key_recommend_last_recommend_app_list";
    public static final String SP_KEY_RUNAPP_MAX_START_COUNT = "markRunappMaxStartCount";
    public static final String SP_KEY_SAVE_NATIVE_AB_INFO = "sp_key_save_native_ab_info";
    public static final String SP_KEY_SHOW_ACTIVITY_ICON_RED_DOT = "sp_key_activity_icon_red_dot";
    public static final String SP_KEY_SPECIAL_URLS_TO_NEW_BROWSER = "sp_key_special_urls_to_new_browser";
    public static final String SP_KEY_SPLAY_PKG_FIRST_TIME_DENY_FORCE_NEVER = "sp_key_splay_pkg_first_time_deny_force_never";
    public static final String SP_KEY_STOP_NOTIFY_CALENDAR_PERMISSION = "sp_key_stop_notify_calendar_permission";
    public static final String SP_KEY_SUBSCRIBE_AGREE_MESSAGE_PERMISSION = "sp_key_subscribe_agree_message_permission";
    public static final String SP_KEY_SWITCH_FLOW_VERSION_NOTOAST = "switch_flow_version_notoast";
    public static final String SP_KEY_TEMP_FLOW_VERSION_TIME = "temp_flow_version_time";
    public static final String SP_KEY_TOTAL_COMMON_FLOW = "markTotalCommonFlow";
    public static final String SP_KEY_TOTAL_DIAMOND = "markTotalDiamond";
    public static final String SP_KEY_TOTAL_DUE_FLOW = "markTotalDueFlow";
    public static final String SP_KEY_TOTAL_FAST_FLOW = "markTotalFastFlow";
    public static final String SP_KEY_TOTAL_MONEYK = "markTotalMoneyK";
    public static final String SP_KEY_TOTAL_USE_FLOW = "markTotalUseFlow";
    public static final String SP_KEY_USE_TOTAL_DIAMOND = "markUseTotalDiamond";
    public static final String SP_KEY_USE_TOTAL_MONEYK = "markUseTotalMoneyK";
    public static final String SP_KEY_VIP_OFFER_ENTIRE = "markOfferVipEntire";
    public static final String SP_KEY_VIP_OFFER_RESULT = "markOfferVip";
    public static final String SP_KEY_VIP_RUNAPP_TIPS_ALREADY = "markRunappAlreadyTips";
    public static final String SP_KEY_VIP_RUNAPP_TIPS_PKG = "makeRunappPkg";
    public static final String SP_KEY_VIP_TIPS = "markVipTips";
    public static final String SP_KEY_VIP_TIPS_ALREADY = "markVipTipsAlready";
    public static final String SP_KEY_VIP_TIPS_FLAG = "markVipTipsFlag";
    public static final String SP_KEY_VIP_TIPS_TIME = "markVipTipsTime";
    public static final String SP_KEY_VIRTUAL_SPACE_DIALOG_SHOW = "sp_key_virtual_space_dialog_show";
    public static final String SP_KEY_WX_ICON = "markWxIcon";
    public static final String SP_KEY_WX_ID = "markWxId";
    public static final String SP_KEY_WX_NAME = "markWxName";
    public static final String SP_KEY_YALP_ACCOUNT = "sp_key_yalp_account";
    /**
     * The stored string is "sp_key_proxy_is_gsfid", not a "yalp" key as the constant's name might
     * suggest. Reads and writes must use this constant to reach the same entry.
     */
    public static final String SP_KEY_YALP_GSFID = "sp_key_proxy_is_gsfid";
    public static final String SP_KEY_YALP_PWD = "sp_key_yalp_pwd";
    public static final String SP_KEY_YALP_SERVICE_DISCONNECT_COUNT = "sp_key_yalp_service_disconnect_count";
    public static final String SP_KEY_YALP_SERVICE_DISCONNECT_TIME = "sp_key_yalp_service_disconnect_time";
    public static final String SP_KEY_YALP_TOKEN = "sp_key_yalp_token";
    public static final String SP_MARK_FLOW_VERSION = "MARK_MARK_FLOW_VERSION";
    public static final String SP_NATIVE_UNABLE_AND_NATIVE_INSTALL_APP_GAMETYPE = "sp_native_unable_and_native_install_app_gametype";
    public static final String SP_NATIVE_VPN = "sp_native_vpn";
    public static final String SP_NEED_SWITCH = ".sp.need.switch";
    public static final String SP_NEED_UPDATE_PERMISSION = "need_update_permission";
    public static final String SP_OVER_SEA_NO_NOTICE_AGAIN = "over_sea_no_notice_again";
    public static final String SP_PERMISSION_GUIDE = "sp_permission_guide";
    public static final String SP_PLATFORM = "platform";
    public static final String SP_PUSH_CONFIG = "push_config";
    /**
     * Values beginning with a dot are still ordinary strings to SharedPreferences. The leading dot
     * is part of the key or file name and must be kept exactly.
     */
    public static final String SP_REGISTER_TOAST_DIALOG = ".sp.register.toast.dialog";
    public static final String SP_SHARE_INFO = "sp_share_info";
    public static final String SP_SSL_LOCAL_VERSION = "ss_local_update_ver_";
    public static final String SP_SUBSCRIBE_NEVER_REMIND = "sp_subscribe_never_remind";
    public static final String SP_UNPRESTART_GAME_LIST = "SP_UNPRESTART_GAME_LIST";
    public static final String SP_UPDATE = "sp_update";
    public static final String SP_UPDATE_DATA = "request_update_data";
    public static final String SP_UPDATE_PLUGIN_INFO = "sp_update_plugin_info";
    public static final String SP_WX_LOGIN_INFO = "wxloginUserInfo";

}
