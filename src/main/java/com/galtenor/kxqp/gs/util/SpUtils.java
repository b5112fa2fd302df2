/*
 * Wraps Android SharedPreferences behind a small set of null-tolerant accessors and gathers the
 * file names and keys that callers store under. A caller gets a wrapper for a named preferences
 * file from getInstance or getInstance2, then chains put or commit calls and reads back with typed
 * getters that each take a default. If the Context was null, no SharedPreferences is bound, and
 * every accessor becomes a no-op or returns its default instead of throwing. Two static helpers
 * work on any SharedPreferences, such as the one from getSp: one stores a string as Base64 of
 * SPSecurity-encrypted bytes, and the other reverses that on read.
 */
package com.galtenor.kxqp.gs.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.util.Set;

/**
 * Each instance holds one SharedPreferences handle and nothing is cached, so every getInstance or
 * getInstance2 call builds a new wrapper.
 */
public class SpUtils {

    /**
     * None of the class's own methods refers to any of these constants; their meaning comes only
     * from how callers pass them as file names or keys.
     */
    public static final String SP_DOWNLOAD_TIPS = "sp_download_tips";

    public static final String SP_CITY_LIST = "sp_city_config";

    public static final String MINOR_AVAILABLE_GAME_TIME = "minor_available_game_time_";  // 游戏时长限制time

    public static final String SP_DOWNLOAD = "download_sp";
    public static final String SP_FLOAT_VIEW = "sp_float_view";
    public static final String SP_UPDATE_CONFIG = "sp_update_config";
    public static final String SP_PUSH_CONFIG = "push_config";
    public static final String SP_DUAL_CHAN = "sp_dual_chan";
    public static final String SP_CONFIG = "sp_config";
    //系统配置
    public static final String SP_CONFIGURATION = "sp_configuration";

    //game ids的配置
    public static final String SP_GAME_APPIDS = "sp_game_appids";
    public static final String SP_KEY_GAME_APPID_PKG = "SP_KEY_GAME_APPID_PKG_";

    public static final String SP_TOTAL_INFO = "sp_total_info";
    public static final String SP_APK_UPDATE = "sp_apk_update_";
    public static final String MSG_CODE = "MSG_CODE_";
    public static final String MSG_TIME = "MSG_TIME_";
    public static final String MSG_IDENTIFY_CODE = "MSG_IDENTIFY_CODE";
    public static final String SP_USER_RELATED = "sp_user_related";
    public static final String SP_SIYU_INFO = "";
    public static final String SP_ABTEST = "sp_abtest";
    public static final String SP_CUSTOMIZATION = "sp_customization";

    //控制banner是否可点击
    public static final String SP_FEATURE_SWITCH = "sp_feature_switch";

    public static final String SP_HANZIFY = "sp_hanzify";

    public static final String SP_INSTALLED_PACKAGES_CACHE = "sp_installed_packages_cache";
    public static final String SP_INSTALLED_PACKAGES_CACHE_KEY_REFRESH = "sp_installed_packages_cache_key_refresh";

    public static final String SP_KEY_AUTO_HANZIFY = "sp_key_auto_hanzify_";
    public static final String SP_KEY_APK_UPDATE = "sp_key_apk_update_";
    public static final String SP_KEY_UPDATE_TIME = "sp_update_time_";
    public static final String SP_KEY_DOWNLOAD_TIPS_INSTALL = "sp_key_download_tips_install";    // 应用下载安装的时候，显示 提示语
    public static final String SP_KEY_DOWNLOAD_TIPS_UPDATE = "sp_key_download_tips_update";    // 更新应用的时候，显示 提示语
    public static final String SP_KEY_CLOSE_MIUI_NOTICE = "sp_key_close_miui_notice";
    public static final String SP_KEY_FULL_LINE_SHOW_STATE = "sp_key_full_line_show_state";    // 退出满线弹窗展示状态
    public static final String SP_KEY_VIP_SELECTED_LINE_GRADE = "SP_KEY_VIP_SELECTED_LINE_GRADE_";    // 上次选择的线路等级（一线、二线、三线）
    public static final String SP_KEY_VIP_SELECTED_HIGH_SPEED_LINE = "SP_KEY_VIP_SELECTED_HIGH_SPEED_LINE_";    // 上次选择的高速线路类别（国内线路、日本线路、冰岛线路、美国线路、新加坡线路）
    public static final String SP_KEY_LAST_SHOW_FULL_LINE_TIME = "sp_key_last_show_full_line_time";    // 上次显示包月弹窗的时间
    public static final String SP_KEY_LAST_CLOSE_FULL_LINE_TIME = "sp_key_last_close_full_line_time";    // 上次已关闭包月弹窗的时间
    public static final String SP_KEY_FLOAT_VIEW_CLOSE_TIME = "sp_key_float_view_close_time"; // 悬浮窗上一次被关闭的时间
    public static final String SP_KEY_HAS_GAME_HW = "is_has_game_hw";
    public static final String SP_KEY_SIYU_OPENED_ENTIRES_SET = "SP_KEY_SIYU_OPENED_ENTIRES_SET";
    public static final String SP_KEY_LAST_UPDATE_CONFIGURATION_TIME = "SP_KEY_LIST_UPDATE_CONFIGURATION_TIME";
    public static final String SP_KEY_LAST_UPDATE_CONFIGURATION_VER = "SP_KEY_LAST_UPDATE_CONFIGURATION_VER";
    public static final String SP_KEY_FIRST_VERSION = "first_version";
    public static final String SP_KEY_NEW_DEVICE = "new_device";
    public static final String SP_KEY_START_GAME="is_start_game";
    public static final String SP_KEY_START_GAME_HW="is_start_game_hw";
    public static final String SP_KEY_START_GAME_GN="is_start_game_gn";

    public static final String SP_KEY_GET_INSTALLED_APPS_PERMISSION_HAS_REFUSED = "SP_KEY_GET_INSTALLED_APPS_PERMISSION_HAS_REFUSED";
    public static final String SP_KEY_EMULATOR_BRAND = "SP_KEY_EMULATOR_BRAND"; // 模拟器通道

    public static final String SP_KEY_VIVO_CHANNEL_SHOW_PERMISSION_DIALOG = "SP_KEY_VIVO_CHANNEL_SHOW_PERMISSION_DIALOG";

    public static final String SP_KEY_LAST_ACTIVATION_DATE = "SP_KEY_LAST_ACTIVATION_DATE_V1";    // 上次激活日期
    public static final String SP_KEY_ACTIVATION_UPLOAD = "activation_upload";

    public static final String SP_KEY_LEAD_VIP_CACHE = "sp_key_lead_vip_cache";    // 引导会员缓存

    public static final String SP_KEY_PRE_VIP_DIALOG_SHOW_TIME = "SP_KEY_PRE_VIP_DIALOG_SHOW_TIME";  // 会员页面展示次数周期
    public static final String SP_KEY_PRE_VIP_DIALOG_AFTER_FIRST_ACC = "SP_KEY_PRE_VIP_DIALOG_AFTER_FIRST_ACC";  // 首次加速游戏后展示会员页面次数周期

    public static final String SP_KEY_PRE_VIP_DAYS_ON_NEW_DEVICE = "SP_KEY_PRE_VIP_DAYS_ON_NEW_DEVICE"; // 设备在此天数内才会出现会员页面

    //启动时的信息保存
    public static final String SP_LAUNCH_INFO = "sp_launch_info";

    public static final String SP_KEY_MAIN_DOMAIN = "SP_KEY_MAIN_DOMAIN"; // 主接口地址

    public static final String SP_SHAREDPREFERENCES_NAME = "hello";

    // 免责协议同意标志
    public static final String SP_HELLO = "SP_HELLO";
    public static final String SP_USER_PRIVACY_SHOWN = "SP_USER_PRIVACY_SHOWN";
    public static final String KEY_USER_PRIVACY_SHOWN = "KEY_USER_PRIVACY_SHOWN";//隐私协议同意标志

    // 用户修改头像昵称的时间
    public static final String SP_KEY_LAST_TIME_MODIFY_PORTRAIT = "sp_key_last_time_modify_portrait_";
    public static final String SP_KEY_LAST_TIME_MODIFY_NICKNAME = "sp_key_last_time_modify_nickname_";

    /**
     * 悬浮窗提示回归激活流
     */
    public static final String SP_KEY_LAUNCH_TIME = "SP_KEY_LAUNCH_TIME";

    /*------------------------------- 反斗弹框提示相关 -----------------------------------*/

    /**
     * 记录全局显示弹框次数
     */
    public static final String KEY_SHOW_ANTI_DROPPING_DIALOG_COUNT = "KEY_SHOW_ANTI_DROPPING_DIALOG_COUNT";
    /**
     * 职业弹窗选择的标记
     */
    public static final String KEY_NO_MORE_PROMPT = "KEY_NO_MORE_PROMPT";
    /*------------------------------- 反斗弹框提示相关 -----------------------------------*/

    public static final String SP_MAIN_CHECK_VERSION = "sp_main_check_version";
    public static final String SP_ME_CHECK_VERSION = "sp_me_check_version";
    public static final String KEY_SERVICE_TIME_DIFF = "service_time";
    public static final String KEY_LAST_TIME_REPORT_PUSH_INFO = "last_time_report_push_info";  // 上次上传推送信息的时间

    public static final String KEY_HAS_SHOW_SERVICE_PROTOCOL = "KEY_SERVICE_PROTOCOL";

    /**
     * 订阅前弹窗key
     */
    public static final String SP_KEY_PAY_BEFORE_DIALOG = "sp_key_pay_before_dialog_%s";

    /**
     * 线路
     */
    public static final String SP_KEY_NODE = "sp_key_node_%s";

    /**
     * 测试结果
     */
    public static final String KEY_CF_TEST_RESULT = "KEY_CF_TEST_RESULT";
    public static final String SP_CF_TEST = "";

    /*-------------------------- 游戏弹框相关 ------------------------*/

    public static final String SP_EMULATOR = "sp_emulator";

    /**
     * 是否是模拟器
     */
    public static final String SP_KEY_IS_EMULATOR = "SP_KEY_IS_EMULATOR";

    /**
     * 是否已点击小助手
     */
    public static final String SP_KEY_IS_WECOM_FRIEND = "SP_KEY_IS_WECOM_FRIEND";

    /**
     * 是否已点击加群
     */
    public static final String SP_KEY_JOIN_GROUP_CLICKED = "SP_KEY_JOIN_GROUP_CLICKED";

    /**
     * 首次展示评分弹框的时间
     */
    public static final String SP_KEY_FIRST_TIME_FOR_APP_RATING = "SP_KEY_FIRST_TIME_FOR_APP_RATING";

    /**
     * 启动评分弹框
     */
    public static final String SP_KEY_LAUNCH_TIME_FOR_APP_RATING = "SP_KEY_LAUNCH_TIME_FOR_APP_RATING";

    /**
     * 点击好评的时间
     */
    public static final String SP_KEY_APP_RATING_CLICKED = "SP_KEY_APP_RATING_CLICKED";

    /**
     * vip到期提醒弹框
     */
    public static final String SP_KEY_VIP_EXPIRED_DIALOG_SHOW_TIME = "SP_KEY_VIP_EXPIRED_DIALOG_SHOW_TIME_";
    /**
     * vip即将到期提醒弹窗
     */
    public static final String SP_KEY_VIP_IS_EXPIRING_DIALOG_SHOW_TIME = "SP_KEY_VIP_IS_EXPIRING_DIALOG_SHOW_TIME_";

    /*-------------------------- 游戏弹框相关 ------------------------*/

    /**
     * 海外游戏
     */
    public static final String SP_KEY_CAN_UPDATE_OVERSEAS_GAMES = "SP_KEY_CAN_UPDATE_OVERSEAS_GAMES";

    /**
     * 拥有会员
     */
    public static final String SP_KEY_HAS_REGISTERED = "SP_KEY_HAS_REGISTERED";

    /**
     * 注册下载加速器或者试用会员
     */
    public static final String SP_KEY_LAUNCH_TIME_FOR_GROUP = "SP_KEY_LAUNCH_TIME_FOR_GROUP";

    public static final String SP_KEY_LAST_ACCELERATE_PKG = "SP_KEY_LAST_ACCELERATE_PKG";

    public static final String SP_KEY_ACCELERATED_OVERSEA_GAME = "SP_KEY_ACCELERATED_OVERSEA_GAME";

    /**
     * 是否打开过抽奖弹窗
     */
    public static final String SP_KEY_IS_LUCKY_DRAW_OPENED = "SP_KEY_IS_LUCKY_DRAW_OPENED";

    public static final String SP_NODE_CACHE = "sp_node_cache";

    public static final String SP_NODE_CACHE_KEY_LAST_GAME_PKG = "sp_node_cache_game_pkg";

    public static final String SP_NODE_CACHE_KEY_PKG = "sp_node_cache_pkg_";

    public static final String SP_NODE_CACHE_KEY_LINE_GRADE = "sp_node_cache_key_line_grade_";

    public static final String SP_NODE_CACHE_KEY_LOGIN_IP = "sp_node_cache_login_ip_";

    /**
     * 游戏ip
     */
    public static final String SP_NODE_CACHE_KEY_GAME_IP = "sp_node_cache_game_ip_";
    /**
     * 游戏ip优先级
     */
    public static final String SP_NODE_CACHE_KEY_GAME_IP_PRIORITY = "sp_node_cache_game_ip_priority_";

    /**
     * 游戏下载ip（cdn代理ip）
     */
    public static final String SP_NODE_CACHE_KEY_DL_IP = "sp_node_cache_dl_ip_";

    /**
     * 游戏下载区域名称
     */
    public static final String SP_NODE_CACHE_KEY_AREA_NAME = "sp_node_cache_dl_area_name_";

    public static final String SP_NODE_CACHE_KEY_UDP_BYPASS = "sp_node_cache_key_udp_bypass_";

    public static final String SP_NODE_CACHE_KEY_REGION = "sp_node_cache_region_";

    public static final String SP_PROXY_AREA_PKG = "sp_proxy_area_pkg";

    /**
     * vip商品配置
     */
    public static final String SP_VIP_GOODS = "sp_vip_goods";

    public static final String SP_KEY_VIP_GOODS_LIMITED_TIME = "SP_KEY_VIP_GOODS_LIMITED_TIME";
    public static final String SP_KEY_VIP_GOODS_FIRST_LIMITED_TIME = "SP_KEY_VIP_GOODS_FIRST_LIMITED_TIME";

    /**
     * 自定义区域id对应的地区名
     */
    public static final String SP_KEY_REGIONS_LIST = "sp_key_regions_list_%s";

    public static final String SP_KEY_ID_CARD_VERIFY = "id_card_verify";
    /**
     * 动态线路更新标志
     */
    public static final String SP_VIP_RELATED = "sp_vip_related";

    /**
     * 海外游戏加速弹窗状态
     */
    public static final String SP_KEY_ACC_GAME_COUNT = "SP_KEY_ACC_GAME_COUNT";
    public static final String SP_KEY_ACC_GAME_CONFIG = "sp_key_acc_game_config";

    /**
     * 反沉迷系统开关
     */
    public static final String SP_KEY_ANTI_ADDICTION_SYSTEM_SWITCH = "sp_key_anti_addiction_system_switch";

    /**
     * 开发者账号实名认证状态
     */

    public static final String SP_KEY_DEV_REAL_NAME_STATE = "SP_KEY_DEV_REAL_NAME_STATE";

    /**
     * 未成年账号的实名认证状态
     */

    public static final String SP_KEY_ACCOUNT_REAL_NAME_STATE = "SP_KEY_ACCOUNT_REAL_NAME_STATE";

    /**
     * 未成年账号的年龄
     */
    public static final String SP_KEY_ACCOUNT_REAL_NAME_AGE = "SP_KEY_ACCOUNT_REAL_NAME_AGE";

    /**
     * 是否选择了双通道模式
     */
    public static final String SP_KEY_USER_SELECTED_DUAL_CHAN_MODE = "sp_key_user_selected_dual_chan_mode";

    /**
     * Google 运营配置
     */
    public static final String SP_KEY_CUSTOMIZATION_AD = "SP_KEY_CUSTOMIZATION_AD";
    public static final String SP_KEY_CUSTOMIZATION_GAME = "SP_KEY_CUSTOMIZATION_GAME";
    public static final String SP_KEY_CUSTOMIZATION_PUSH = "SP_KEY_CUSTOMIZATION_PUSH";

    /**
     * 自提账号实名认证状态key
     */
    public static final String SP_KEY_REAL_NAME_AUTH_STATUS = "sp_key_real_name_auth_status";

    /**
     * 线路分享省流信息
     */
    public static final String SP_EXTRA_INFO = "extractInfo";

    public static final String SP_KEY_CURRENT_OAID = "sp_key_current_oaid";

    /**
     * 国内域名缓存
     */
    public static final String SP_DOMESTIC_IP = "sp_domestic_ip";

    /**
     * 缓存国内域名对应的md5
     */
    public static final String SP_KEY_DOMESTIC_IP_MD5 = "sp_key_domestic_ip_md5";

    
    public static final String SP_KEY_DNS_IP_INFO = "dns_ip_info";
    public static final String SP_DOMAIN = "sp_domain";    
    /**
     * 缓存本地IPV4地址
     */
    public static final String SP_KEY_LOCAL_IPV4_ADDRESS = "sp_key_local_ipv4_address";

    /**
     * Bound once in a constructor and left null when the constructor got a null Context. Every
     * method checks it before use except getSp, which returns it as it is, so callers of getSp
     * must handle null themselves.
     */
    private SharedPreferences sp;

    /**
     * Opens the named file in Context.MODE_MULTI_PROCESS through the Context given, without
     * switching to the application Context, and returns a fresh wrapper on every call.
     */
    public static SpUtils getInstance(Context context, String name) {
        return new SpUtils(context, name);
    }

    /**
     * Passes false for isSingleProcess, so the file opens with mode 4 (MODE_MULTI_PROCESS) just as
     * in getInstance, but through the application Context when one is available.
     */
    public static SpUtils getInstance2(Context context, String name) {
        return new SpUtils(context, name, false);
    }

    /**
     * On a null context it returns with sp still null rather than throwing, which is what turns
     * every later call into a no-op or a default.
     */
    private SpUtils(Context context, String name) {
        if (context == null) {
            return;
        }
        // 4 = Context.MODE_MULTI_PROCESS，可以多进程操作
        sp = context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
    }

    /**
     * With isSingleProcess true the file would open as MODE_PRIVATE; otherwise it opens with the
     * raw value 4, the same MULTI_PROCESS flag the other constructor names.
     */
    private SpUtils(Context context, String name, boolean isSingleProcess) {
        if (context == null) {
            return;
        }
        // Falls back to the given context itself when getApplicationContext returns null.
        Context applicationContext = context.getApplicationContext();
        sp = (applicationContext != null ? applicationContext : context).getSharedPreferences(name, isSingleProcess ? Context.MODE_PRIVATE : 4);
    }

    /**
     * Despite the put prefix, this writes with commit and blocks until the value is on disk,
     * exactly like commitString; the other put methods use apply and return before the write
     * finishes.
     */
    public SpUtils putString(String key, String value) {
        if (sp == null) {
            return this;
        }
        sp.edit().putString(key, value).commit();
        return this;
    }

    /**
     * The boolean from commit is dropped, so the caller cannot see a failed write. Returning this
     * allows chaining: commitString(a, x).commitInt(b, 1) opens two separate editors and makes two
     * disk writes.
     */
    public SpUtils commitString(String key, String value) {
        if (sp == null) {
            return this;
        }
        sp.edit().putString(key, value).commit();
        return this;
    }

    /**
     * A stored empty string counts the same as a missing key. With "" saved and defValue "none",
     * TextUtils.isEmpty("") is true and "none" comes back; with a null defValue the result can be
     * null.
     */
    public String getString(String key, String defValue) {
        if (sp == null) {
            return defValue;
        }
        String value = sp.getString(key, defValue);
        return TextUtils.isEmpty(value) ? defValue : value;
    }

    /**
     * Uses apply, so the in-memory value changes at once and a read right after sees it, while the
     * disk write runs in the background. Use commitInt when the value must be on disk before going
     * on.
     */
    public SpUtils putInt(String key, int value) {
        if (sp == null) {
            return this;
        }
        sp.edit().putInt(key, value).apply();
        return this;
    }

    /**
     * Blocking counterpart of putInt: it returns only after commit has finished.
     */
    public SpUtils commitInt(String key, int value) {
        if (sp == null) {
            return this;
        }
        sp.edit().putInt(key, value).commit();
        return this;
    }

    /**
     * Asynchronous write like putInt; commitBoolean below is the blocking form.
     */
    public SpUtils putBoolean(String key, boolean value) {
        if (sp == null) {
            return this;
        }
        sp.edit().putBoolean(key, value).apply();
        return this;
    }

    public SpUtils commitBoolean(String key, boolean value) {
        if (sp == null) {
            return this;
        }
        sp.edit().putBoolean(key, value).commit();
        return this;
    }

    /**
     * The long pair follows the same apply-versus-commit split as the int and boolean pairs.
     */
    public SpUtils putLong(String key, long value) {
        if (sp == null) {
            return this;
        }
        sp.edit().putLong(key, value).apply();
        return this;
    }

    public SpUtils commitLong(String key, long value) {
        if (sp == null) {
            return this;
        }
        sp.edit().putLong(key, value).commit();
        return this;
    }

    /**
     * Writes a string set with apply; there is no commit variant for sets here.
     */
    public SpUtils putSet(String key, Set<String> value) {
        if (sp == null) {
            return this;
        }
        sp.edit().putStringSet(key, value).apply();
        return this;
    }

    /**
     * Removes every key in the bound file and commits synchronously, returning the commit result;
     * false also covers the case where no file is bound.
     */
    public boolean clear() {
        if (sp == null) {
            return false;
        }
        return sp.edit().clear().commit();
    }

    /**
     * Returns a boxed Boolean that is never null, because either defValue or the stored primitive
     * is autoboxed.
     */
    public Boolean getBoolean(String key, boolean defValue) {
        if (sp == null) {
            return defValue;
        }
        return sp.getBoolean(key, defValue);
    }

    /**
     * Returns the stored set or defValue; when no file is bound it returns defValue itself, which
     * may be null.
     */
    public Set<String> getSet(String key, Set<String> defValue) {
        if (sp == null) {
            return defValue;
        }
        return sp.getStringSet(key, defValue);
    }

    /**
     * Returns defValue both when the key is absent and when no file is bound. A saved 0 read with
     * default 0 therefore looks the same as a missing key; isExist tells the two apart.
     */
    public int getInt(String key, int defValue) {
        if (sp == null) {
            return defValue;
        }
        return sp.getInt(key, defValue);
    }

    /**
     * Same default rules as getInt, for long values.
     */
    public long getLong(String key, long defValue) {
        if (sp == null) {
            return defValue;
        }
        return sp.getLong(key, defValue);
    }

    /**
     * True only when a file is bound and the key is present, whatever the value's type. A key
     * holding "" counts as existing, even though getString returns the default for it.
     */
    public boolean isExist(String key) {
        if (sp == null) {
            return false;
        }
        return sp.contains(key);
    }

    /**
     * 判断是否为空
     */
    public boolean isEmpty() {
        // getAll returns a map of all entries, which is only sized here; a wrapper with no file
        // bound counts as empty.
        return (sp == null || sp.getAll().size() == 0);
    }

    /**
     * Exposes the raw handle, for example to pass to the static encrypt and decrypt helpers below;
     * it may be null.
     */
    public SharedPreferences getSp() {
        return sp;
    }

    /**
     * Removal uses apply, so it is asynchronous like the put methods other than putString.
     */
    public void remove(String key) {
        if (sp == null) {
            return;
        }
        sp.edit().remove(key).apply();
    }

    /**
     * 直接使用sp提供的secret key存储。
     * 加密后直接记性base64
     */
    public static void setStringSPValueWithAesEncripty(SharedPreferences sp, String key, String value) {
        // Does nothing without a SharedPreferences. value must be non-null, because getBytes is
        // called on it directly.
        if (sp == null) {
            return;
        }
        // Uses the platform default charset, as the reading side does with new String, so the
        // round trip stays consistent on one device.
        byte[] encode = value.getBytes();
        SharedPreferences.Editor edit = sp.edit();
        // The encrypted result is raw bytes, so it is Base64-encoded to fit a string preference.
        // Base64.DEFAULT inserts line breaks, which the matching decode with DEFAULT accepts.
        byte[] encrypt = SPSecurity.getInstance().encrypt(encode);
        String base64Str = Base64.encodeToString(encrypt, Base64.DEFAULT);
        edit.putString(key, base64Str);
        // Uses apply, so the encrypted value is written in the background;
        // getStringSPValueWithAesDecript called right after still sees it in memory.
        edit.apply();
    }

    /**
     * Reverses setStringSPValueWithAesEncripty: it Base64-decodes the stored text, passes the
     * bytes through SPSecurity's decrypt, then builds a string from the result.
     */
    public static String getStringSPValueWithAesDecript(SharedPreferences sp, String key, String defValue) {
        if (sp == null) {
            return defValue;
        }
        // Reads with a null default so a missing key can be detected; in that case defValue is
        // returned as given and never goes through decrypt.
        String result = sp.getString(key, null);
        if (result == null) {
            return defValue;
        }
        // Assumes the stored text came from the encrypting setter. A plain value saved under the
        // same key with putString would be Base64-decoded and passed to decrypt as if it were
        // ciphertext, and Base64.decode throws IllegalArgumentException on text that is not valid
        // Base64.
        byte[] decode = Base64.decode(result, Base64.DEFAULT);
        byte[] decrypt = SPSecurity.getInstance().decrypt(decode);
        // Turns the decrypted bytes back into text with the default charset, mirroring getBytes in
        // the setter.
        result = new String(decrypt);
        return result;
    }

}
