/*
 * Classifies installed games by package name and keeps the result in four static maps: a game-type
 * map, a map of extension bit flags, a map of interception codes and a map of signature results.
 * Each map is loaded from its own cache file by init and then replaced or merged by the add and
 * refresh methods, which write the map back to the same file. When the maps change, the game-type
 * and extension rules are applied again per package through disableAllGame, disableGame and
 * executeGameExt. Type checks, either local or sent to a background service, carry each package's
 * signature digest. Other helpers track packages waiting for import, decide GMS dependence from an
 * APK, and store per-package dialog flags in shared preferences.
 */
package com.galtenor.kxqp.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.gs.util.LogUtil;
import com.galtenor.kxqp.gs.util.PathUtil;
import com.galtenor.kxqp.gs.util.SpUtils;
import com.galtenor.kxqp.service.action.CheckAppType;
import com.galtenor.kxqp.support.GlobalGameInfoManager;
import com.galtenor.kxqp.ui.data.model.AppInfo;
import com.galtenor.kxqp.ui.data.model.GameInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用于判断游戏的类型等操作
 */
public class GameTypeHelper {
    private static final String TAG = "GameTypeHelper";
    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares the static maps below.
     */
    private static GameTypeHelper instance = new GameTypeHelper();

    /**
     * Keyed by main package name. The low four bits of a value hold the game type (TYPE_WHITE to
     * TYPE_NONO) and the bits under 0xf0 hold a handling flag such as HANDLE_TYPE_FGO; for example
     * 0x13 is type 3 with the FGO flag.
     */
    private static HashMap<String, Integer> mGameTypeMap = new HashMap<>();//游戏主包名类型
    /**
     * Keyed by package name; each value is an OR of the TYPE_FORBIDEN_* style bit flags declared
     * below and is read one bit at a time.
     */
    private static HashMap<String, Integer> mExtMap = new HashMap<>();//游戏主包拓展
    /**
     * Only the value TYPE_CRACK marks a package; crackType treats any other value or a missing
     * entry as not matched.
     */
    private static HashMap<String, Integer> mCrackMap = new HashMap<>();//域名拦截检查
    /**
     * Read by isSignFailed, where the value TYPE_SIGN_FAILED marks a failed signature check.
     */
    private static HashMap<String, Integer> mSignMap = new HashMap<>();//游戏签名结果

    /**
     * Game-type codes stored in the low four bits of mGameTypeMap values; a missing entry is
     * reported as TYPE_WHITE.
     */
    public static final int TYPE_WHITE = 0;//白名单(正常的)
    public static final int TYPE_VPN = 1;//vpn游戏
    public static final int TYPE_BLACK_LIST = 2;//黑名单
    public static final int TYPE_BT_DOWN = 3;//外部下载游戏

    public static final int TYPE_DISCONNECT_VPN = 4;//断开VPN连接的游戏

    /**
     * Handling flag kept in the high nibble of a game-type value, tested by isFgoType with the
     * mask 0xf0.
     */
    public static final int HANDLE_TYPE_FGO = 0x10;//处理一些特殊的类型
    public static final int TYPE_INSTALL_TO_NATIVE = 5;//安装到原生区域

    /**
     * Mirrors the package list last saved by refreshWaitForImportPkg or last returned by
     * getWaitForImportPkgs.
     */
    private static List<String> mWaitForImportList = new ArrayList<>();

    /**
     * Appended to a package name to form the preference key for the alert dialog state.
     */
    private String SUFFIX = ".allow.open";

    /**
     * Game type stored like the codes above; isNone, isBtDownType and the notification and illegal
     * checks test for it.
     */
    public static final int TYPE_NONO = 6;

    /**
     * Compared against mSignMap values only, so it does not clash with TYPE_VPN, which has the
     * same number but lives in the game-type map.
     */
    public static final int TYPE_SIGN_FAILED = 1;

    // 扩展字段(mExtMap)中的标志位
    public static final int TYPE_FORBIDEN_GMS = 1;
    public static final int TYPE_FORBIDEN_VPN = 2;
    public static final int TYPE_FORBIDEN = 4;
    public static final int TYPE_ADB_ENABLED = 8;
    public static final int TYPE_FOG_CAN_USE_PROXY = 16;
    public static final int TYPE_INSTALL_BASE_APK_TO_NATIVE_FOR_CPU_32 = 32;
    public static final int TYPE_INTERNATIONAL_COMMUNICATION_APP = 64;
    public static final int TYPE_INSTALL_NATIVE_VPN = 128;
    public static final int TYPE_INSTALL_LOW_GMS = 256;
    public static final int TYPE_INSTALL_OURPLAY = 512;
    public static final int TYPE_CONFIG_OPTION_16 = 512;
    public static final int TYPE_CAP_FORCE_LANDSCAPE = 1024;
    public static final int TYPE_CONFIG_OPTION_FORBIN_SSL_DOMAIN = 2048;

    /**
     * Appended to a package name to form the preference key for the accelerate tips dialog state.
     */
    private String SUFFIX2 = ".tips.allow.open";


    private GameTypeHelper() {
    }

    public static GameTypeHelper getInstance() {
        return instance;
    }

    /**
     * Each map is replaced only when its cache file yields a non-empty map; an empty or unreadable
     * file leaves the current contents, so calling init twice keeps earlier data.
     */
    public synchronized void init(Context context) {
        HashMap<String, Integer> map = FileUtil.initGameTypeFromCache(PathUtil.getGameTypeResPath(context, "game"), context);
        if (map != null && map.size() > 0) {
            mGameTypeMap.clear();
            mGameTypeMap.putAll(map);
        }

        // Runs after the game map is loaded so the stored types are applied again right away.
        disableAllGame(context);

        Set<String> keySet = mGameTypeMap.keySet();
        for (String libName : keySet) {
            LogUtil.d(TAG, "onHandleIntent init libName: " + libName + " value: " + mGameTypeMap.get(libName));
        }

        String ext = PathUtil.getGameTypeResPath(context, "ext");
        File file = new File(ext);
        Log.d(TAG, "init file.exists: " + file.exists());
        HashMap<String, Integer> extMap = FileUtil.initGameTypeFromCache(ext, context);
        Log.d(TAG, "init extMap: " + extMap);
        if (extMap != null && extMap.size() > 0) {
            mExtMap.clear();
            mExtMap.putAll(extMap);
        }
        // Extension flags are applied for every cached entry, not only for changed ones, so a
        // restart reapplies all VPN choices.
        for (String libName : mExtMap.keySet()) {
            Log.d(TAG, "init libName: " + libName);
            executeGameExt(libName, context);
        }

        String crack = PathUtil.getGameTypeResPath(context, "crack");
        File crackFile = new File(crack);
        Log.d(TAG, "init crack file.exists: " + crackFile.exists());
        HashMap<String, Integer> crackMap = FileUtil.initGameTypeFromCache(crack, context);
        Log.d(TAG, "init crackMap: " + crackMap);
        if (crackMap != null && crackMap.size() > 0) {
            mCrackMap.clear();
            mCrackMap.putAll(crackMap);
        }

        String sign = PathUtil.getGameTypeResPath(context, "sign");
        File signFile = new File(sign);
        Log.d(TAG, "init sign file.exists: " + signFile.exists());
        HashMap<String, Integer> signMap = FileUtil.initGameTypeFromCache(sign, context);
        Log.d(TAG, "init signMap: " + signMap);
        if (signMap != null && signMap.size() > 0) {
            mSignMap.clear();
            mSignMap.putAll(signMap);
        }
    }


    public static final String PKG_ANDROID_GMS = "com.google.android.gms";
    public static final String PKG_ANDROID_GSF = "com.google.android.gsf";
    public static final String PKG_ANDROID_VENDING = "com.android.vending";

    /**
     * True only when GMS, the services framework and the store package are all installed; one
     * missing package makes it false.
     */
    public static boolean gmsExist(Context context) {
        boolean gms = AppInfoUtils.IsInstall(context, PKG_ANDROID_GMS);
        boolean gsf = AppInfoUtils.IsInstall(context, PKG_ANDROID_GSF);
        boolean vending = AppInfoUtils.IsInstall(context, PKG_ANDROID_VENDING);
        return gms && gsf && vending;
    }

    /**
     * Types of zero or less are ignored, so a white-listed package is never stored and getType
     * reports it through the missing-entry default.
     */
    public synchronized void put(int type, String libName) {
        if (TextUtils.isEmpty(libName) || type <= 0) {
            return;
        }
        mGameTypeMap.put(libName, type);
    }

    /**
     * An empty or null name counts as contained; otherwise the package needs a stored value above
     * zero.
     */
    public synchronized boolean contains(String libName) {
        return TextUtils.isEmpty(libName) || (mGameTypeMap.get(libName) != null && mGameTypeMap.get(libName) > 0);
    }

    /**
     * True only for a stored value exactly TYPE_NONO; a value carrying high-nibble flags, such as
     * 0x16, does not match.
     */
    public synchronized boolean isNone(String libName) {
        return !TextUtils.isEmpty(libName) && mGameTypeMap.get(libName) != null && mGameTypeMap.get(libName) == TYPE_NONO;
    }

    /**
     * Returns the raw stored value with any high-nibble flags kept, so callers comparing it to a
     * single code must mask with GAME_TYPE first.
     */
    public synchronized int getType(String libName) {
        if (TextUtils.isEmpty(libName)) {
            return TYPE_WHITE;
        }
        return mGameTypeMap.get(libName) == null ? TYPE_WHITE : mGameTypeMap.get(libName);
    }

    /**
     * Every code from TYPE_VPN upward counts, including TYPE_INSTALL_TO_NATIVE, TYPE_NONO and
     * flagged values such as 0x13.
     */
    public synchronized boolean illegalType(int gameType) {
        return gameType >= TYPE_VPN;
    }

    /**
     * Accepts exactly codes 0, 2, 5 and 6; VPN, external-download and disconnect-VPN games are
     * left out.
     */
    public synchronized boolean canNotificatonCompletedType(int gameType) {
        return gameType == TYPE_WHITE || gameType == TYPE_BLACK_LIST || gameType == TYPE_INSTALL_TO_NATIVE || gameType == TYPE_NONO;
    }

    /**
     * Accepts exactly codes 2, 3, 4 and 6; a plain TYPE_VPN game is not included.
     */
    public synchronized boolean illegalTypeYalp(int gameType) {
        return gameType == TYPE_BLACK_LIST || gameType == TYPE_BT_DOWN || gameType == TYPE_DISCONNECT_VPN || gameType == TYPE_NONO;
    }


    public synchronized boolean illegalType(String key) {
        int gameType = getType(key);
        return gameType >= TYPE_VPN;
    }

    public synchronized boolean whiteType(int gameType) {
        return gameType == TYPE_WHITE;
    }

    /**
     * Both the VPN code and the disconnect-VPN code count as VPN games.
     */
    public synchronized boolean vpnType(int gameType) {
        return gameType == TYPE_VPN ||
                gameType == TYPE_DISCONNECT_VPN;
    }

    /**
     * Marker value looked for in mCrackMap.
     */
    public static final int TYPE_CRACK = 0x99;

    public synchronized boolean crackType(String libName) {
        if (mCrackMap == null || mCrackMap.size() == 0) {
            return false;
        }
        Integer integer = mCrackMap.get(libName);
        if (integer != null) {
            return integer == TYPE_CRACK;
        } else {
            return false;
        }
    }

    /**
     * True as soon as the extension map has an entry for the key, whatever its value, including 0.
     */
    public synchronized boolean pullTypeDone(String key) {
        return mExtMap.get(key) != null;
    }

    /**
     * Returns true only when an extension entry exists and its TYPE_FORBIDEN_VPN bit (value 2) is
     * clear.
     */
    public synchronized boolean isAccelerate(String libName) {
        if (TextUtils.isEmpty(libName)) {
            return false;
        }
        Integer gameType = mExtMap.get(libName);
        if (gameType == null) {
            return false;
        }

        // Shifts the TYPE_FORBIDEN_VPN bit into position 0; for a value of 3 this gives 1 so the
        // result is false, and for a value of 1 it gives 0 so the result is true.
        return ((gameType >> 1) & 1) == 0;
    }


    /**
     * Removes one package from the game-type map and rewrites the game cache, but only when the
     * package had an entry.
     */
    public synchronized void remove(String pkg, Context context) {
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        if (mGameTypeMap != null) {
            Integer gameType = mGameTypeMap.get(pkg);
            LogUtil.d(TAG, "remove: " + gameType);
            if (gameType != null) {
                mGameTypeMap.remove(pkg);
                FileUtil.saveGameTypeToFile(PathUtil.getGameTypeResPath(context, "game"), context, mGameTypeMap);
            }
        }
    }

    /**
     * Drops any high-nibble handling flag from one package's type and saves the game cache; the
     * entry is removed when no type bits remain.
     */
    public synchronized void refreshTypeByLib(String pkg, Context context) {
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        if (mGameTypeMap != null) {
            Integer gameType = mGameTypeMap.get(pkg);
            LogUtil.d(TAG, "refreshTypeByLib: " + gameType);
            if (gameType != null) {
                // 只保留低四位的游戏类型
                gameType = gameType & 0x0f;
                // For example 0x13 becomes 3 and is stored again, while 0x10 becomes 0 and the
                // entry is deleted.
                if (gameType > 0) {
                    mGameTypeMap.put(pkg, gameType);
                } else {
                    mGameTypeMap.remove(pkg);
                }

                FileUtil.saveGameTypeToFile(PathUtil.getGameTypeResPath(context, "game"), context, mGameTypeMap);
            }
        }
    }

    /**
     * Checks only the high nibble, so 0x10 and 0x13 both match, while a plain type such as 3 does
     * not.
     */
    public synchronized boolean isFgoType(String key) {
        if (TextUtils.isEmpty(key) || mGameTypeMap == null) {
            return false;
        }
        Integer gameType = mGameTypeMap.get(key);
        return gameType != null && (gameType & 0xf0) == HANDLE_TYPE_FGO;
    }

    /**
     * Masks that split a game-type value into its handling flag and its type code.
     */
    public static final int HANDLE_TYPE = 0x0f0;
    public static final int GAME_TYPE = 0x0f;

    /**
     * Merges new types over existing ones, saves the game cache, then reapplies the black-list
     * rule to the whole map and the per-package rules to the new keys only.
     */
    public synchronized void add(HashMap<String, Integer> gameMap, Context context) {
        if (gameMap == null || gameMap.size() == 0) {
            return;
        }
        Set<String> keySet = mGameTypeMap.keySet();
        for (String libName : keySet) {
            LogUtil.d(TAG, "onHandleIntent before add libName: " + libName + " value: " + mGameTypeMap.get(libName));
        }
        // Entries for packages already present are overwritten and other packages are kept.
        mGameTypeMap.putAll(gameMap);

        FileUtil.saveGameTypeToFile(PathUtil.getGameTypeResPath(context, "game"), context, mGameTypeMap);

        keySet = mGameTypeMap.keySet();
        for (String libName : keySet) {
            LogUtil.d(TAG, "onHandleIntent after add libName: " + libName + " value: " + mGameTypeMap.get(libName));
        }

        //黑名单类型游戏再没有的情况下需要直接禁用掉
        disableAllBlackListGame(context);

        // Goes over the incoming keys rather than the whole map, so packages already known before
        // this call are not reprocessed here.
        for (String lib : gameMap.keySet()) {
            handleGameByType(lib, context);
        }
    }

    /**
     * Merges new extension flags, reruns executeGameExt on every entry of the merged map and then
     * writes the ext cache.
     */
    public synchronized void addExt(HashMap<String, Integer> gameMap, Context context) {
        if (gameMap == null || gameMap.size() == 0) {
            return;
        }
        Set<String> keySet = mExtMap.keySet();
        for (String libName : keySet) {
            LogUtil.d(TAG, "addExt libName: " + libName + " value: " + mExtMap.get(libName));
        }
        mExtMap.putAll(gameMap);
        for (String libName : mExtMap.keySet()) {
            executeGameExt(libName, context);
        }
        FileUtil.saveGameTypeToFile(PathUtil.getGameTypeResPath(context, "ext"), context, mExtMap);
    }

    /**
     * Unlike add and addExt, this replaces the whole crack map with the new data; an empty or null
     * input leaves it unchanged.
     */
    public synchronized void addCrack(HashMap<String, Integer> gameMap, Context context) {
        if (gameMap == null || gameMap.size() == 0) {
            return;
        }
        Set<String> keySet = mCrackMap.keySet();
        for (String libName : keySet) {
            LogUtil.d(TAG, "addCrack libName: " + libName + " value: " + mCrackMap.get(libName));
        }
        mCrackMap.clear();
        mCrackMap.putAll(gameMap);

        FileUtil.saveGameTypeToFile(PathUtil.getGameTypeResPath(context, "crack"), context, mCrackMap);
    }

    /**
     * Replaces the whole signature map with the new data and saves it; an empty or null input is
     * ignored.
     */
    public synchronized void addSign(HashMap<String, Integer> gameMap, Context context) {
        if (gameMap == null || gameMap.size() == 0) {
            return;
        }
        Set<String> keySet = mSignMap.keySet();
        for (String libName : keySet) {
            LogUtil.d(TAG, "addSign libName: " + libName + " value: " + mSignMap.get(libName));
        }
        mSignMap.clear();
        mSignMap.putAll(gameMap);

        FileUtil.saveGameTypeToFile(PathUtil.getGameTypeResPath(context, "sign"), context, mSignMap);
    }

    /**
     * Only null is rejected, so an empty map clears every stored game type and also saves an empty
     * cache.
     */
    public synchronized void refresh(HashMap<String, Integer> gameMap, Context context) {
        if (gameMap == null) {
            return;
        }
        Log.d(TAG, "onHandleIntent refresh: ");
        mGameTypeMap.clear();
        mGameTypeMap.putAll(gameMap);
        //TODO 需要将刷新后的游戏类型进行从新的赋值判断
        disableAllGame(context);

        FileUtil.saveGameTypeToFile(PathUtil.getGameTypeResPath(context, "game"), context, mGameTypeMap);
    }

    /**
     * Replaces all extension flags, reapplies them to each package and saves; an empty map clears
     * the ext data.
     */
    public synchronized void refreshExt(HashMap<String, Integer> gameMap, Context context) {
        if (gameMap == null) {
            return;
        }
        Log.d(TAG, "refreshExt");
        mExtMap.clear();
        mExtMap.putAll(gameMap);
        for (String libName : mExtMap.keySet()) {
            executeGameExt(libName, context);
        }

        FileUtil.saveGameTypeToFile(PathUtil.getGameTypeResPath(context, "ext"), context, mExtMap);
    }

    /**
     * 一些需要排除的游戏类型
     */
    public synchronized void disableAllBlackListGame(Context context) {
        // The shared preference switch decides the flag passed for each black-listed package.
        SpUtils spUtils = SpUtils.getInstance(context, "sp_total_info");
        Boolean game_type_switch = spUtils.getBoolean("game_type_switch", false);

        Set<String> keySet = mGameTypeMap.keySet();
        for (String pakName : keySet) {
            if (mGameTypeMap.get(pakName) == TYPE_BLACK_LIST) {
                disableGameDirectly(pakName, game_type_switch);
            }
        }
    }

    /**
     * 禁用所有类型的游戏
     */
    public void disableAllGame(Context context) {
        boolean ptLoaded = true;
        Log.d(TAG, "ptLoaded: " + ptLoaded);
        SpUtils spUtils = SpUtils.getInstance(context, "sp_total_info");
        // Read once and used only for black-listed packages; the other handled types always get
        // false.
        Boolean game_type_switch = spUtils.getBoolean("game_type_switch", false);

        for (String pakName : mGameTypeMap.keySet()) {
            Integer integer = mGameTypeMap.get(pakName);
            // Only codes 1 to 4 are handled; white (0), install-to-native (5), TYPE_NONO (6) and
            // values with high-nibble flags such as 0x12 are skipped.
            if (integer != null && integer > 0 && integer <= 4) {
                boolean singleOn = false;
                if (integer == TYPE_BLACK_LIST) {
                    singleOn = game_type_switch;
                }
                disableGameDirectly(pakName, singleOn);
            }
        }
    }

    public synchronized boolean isBtDownType(String key, Context context) {
        Log.d(TAG, "isBtDownType");
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        // Accepts codes 1, 3, 4 and 6; values with high-nibble flags do not match.
        Integer gameType = mGameTypeMap.get(key);
        return gameType != null && (
                gameType == TYPE_BT_DOWN ||
                        gameType == TYPE_DISCONNECT_VPN ||
                        gameType == TYPE_VPN ||
                        gameType == TYPE_NONO);
    }

    /**
     * Reads the signature map; a missing entry means not failed.
     */
    public synchronized boolean isSignFailed(String key) {
        Log.d(TAG, "isSignFailed");
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        Integer gameType = mSignMap.get(key);
        return gameType != null && gameType == TYPE_SIGN_FAILED;
    }

    /**
     * Applies the same rule as disableAllGame to one package: codes 1 to 4 are handled, and only
     * the black-list code takes the preference switch.
     */
    public synchronized void disableGame(String libName, Context context) {
        if (TextUtils.isEmpty(libName)) {
            return;
        }

        SpUtils spUtils = SpUtils.getInstance(context, "sp_total_info");
        Boolean game_type_switch = spUtils.getBoolean("game_type_switch", false);

        Integer gameType = mGameTypeMap.get(libName);
        if (gameType != null && gameType > 0 && gameType <= 4) {
            boolean singleOn = false;
            if (gameType == TYPE_BLACK_LIST) {
                singleOn = game_type_switch;
            }
            disableGameDirectly(libName, singleOn);
        }
    }

    /**
     * 一些游戏拓展信息
     */
    public synchronized void executeGameExt(String libName, Context context) {
        //是否需要走vpn
        forbidenVpn(libName, context);
    }

    /**
     * 是否需要禁用gms
     *
     * @param libName 游戏的主包名
     * @param context 上下文
     */
    public synchronized boolean shouldForbiddenGms(String libName, Context context) {
        LogUtil.d(TAG, "shouldForbiddenGms: " + libName);
        if (TextUtils.isEmpty(libName)) {
            return false;
        }
        Integer gameType = mExtMap.get(libName);
        LogUtil.d(TAG, "shouldForbiddenGms gameType: " + gameType);
        if (gameType != null) {
            int type = gameType & TYPE_FORBIDEN_GMS;
            Log.d(TAG, "shouldForbiddenGms type: " + type);
            if (type == TYPE_FORBIDEN_GMS) {
                return true;
            }
        }
        return false;
    }

    //（将用户的VPN断开，然后）让其无需进行走我们的VPN
    public synchronized void forbidenVpn(String libName, Context context) {
        // The flags are tested in a fixed order: TYPE_FORBIDEN_VPN first, then
        // TYPE_INTERNATIONAL_COMMUNICATION_APP, and the first one set decides the calls made.
        LogUtil.d(TAG, "npVforb: " + libName);
        if (TextUtils.isEmpty(libName)) {
            return;
        }
        Integer gameType = mExtMap.get(libName);
        Log.d(TAG, "npVforb gameType: " + gameType);
        if (gameType != null) {
            // For example a value of 66 has bit 2 set, so this branch is taken before the 64 bit
            // is looked at.
            int type = gameType & TYPE_FORBIDEN_VPN;
            Log.d(TAG, "npVforb type: " + type);
            if (type == TYPE_FORBIDEN_VPN) {
                disableGame(libName, TYPE_VPN, false);
                disableGameDirectly(libName, false);
                return;
            }
            // Reached only when the VPN-forbidden bit is clear; this flag leads to the same calls
            // as that bit.
            type = gameType & TYPE_INTERNATIONAL_COMMUNICATION_APP;
            Log.d(TAG, "npIN_CMU_APP type: " + type + "libName " + libName);
            if (type == TYPE_INTERNATIONAL_COMMUNICATION_APP) {
                disableGame(libName, TYPE_VPN, false);
                disableGameDirectly(libName, false);
                return;
            }
        }
        // Reached when the package has no extension entry or has neither flag, and passes
        // TYPE_WHITE and true instead.
        disableGame(libName, TYPE_WHITE, false);
        disableGameDirectly(libName, true);
    }

    /**
     * Reads bit TYPE_FORBIDEN (4) of the extension flags, not the game-type code
     * TYPE_DISCONNECT_VPN.
     */
    public boolean isDisconnectVpnType(String libName) {
        if (TextUtils.isEmpty(libName)) {
            return false;
        }
        Integer gameType = mExtMap.get(libName);
        if (gameType != null) {
            int type = gameType & TYPE_FORBIDEN;
            if (type == TYPE_FORBIDEN) {
                return true;
            }
        }
        return false;
    }

     /**
      * True when the extension flags include TYPE_INTERNATIONAL_COMMUNICATION_APP (64); the
      * context argument is not used.
      */
     public boolean isIn_Cmu_APP(String libName, Context context) {
        if (TextUtils.isEmpty(libName)) {
            return false;
        }
        Integer in_cmu_app_Type = mExtMap.get(libName);
        if (in_cmu_app_Type != null) {
            Log.d(TAG, " in_cmu_app_Type:"+in_cmu_app_Type);
            int code = in_cmu_app_Type & TYPE_INTERNATIONAL_COMMUNICATION_APP;
            if (code == TYPE_INTERNATIONAL_COMMUNICATION_APP) {
                return true;
            }
        }
        return false;
    }
    /**
     * True when the extension flags include TYPE_INSTALL_NATIVE_VPN (128); a missing entry gives
     * false.
     */
    public boolean isOpenNative(String libName, Context context) {
        if (TextUtils.isEmpty(libName)) {
            return false;
        }
        Integer gameType = mExtMap.get(libName);
        if (gameType != null) {
            int code = gameType & TYPE_INSTALL_NATIVE_VPN;
            if (code == TYPE_INSTALL_NATIVE_VPN) {
                return true;
            }
        }
        return false;
    }
    public boolean isOpenOurplay(String libName, Context context) {
        return false;
    }

    /**
     * 获取弹窗状态框状态
     */
    public boolean getAlertDialogState(String libName, Context context) {
        // The preference key is the package name plus SUFFIX, so a null name turns into the key
        // "null.allow.open"; an unset key reads as false.
        String newLibName = libName + SUFFIX;
        SpUtils spUtils = SpUtils.getInstance(context, "sp_total_info");
        return spUtils.getBoolean(newLibName, false);
    }

    /**
     * Writes under the same key that getAlertDialogState reads.
     */
    public void setAlertDialogState(String libName, Context context, boolean dialogState) {
        String newLibName = libName + SUFFIX;
        SpUtils spUtils = SpUtils.getInstance(context, "sp_total_info");
        spUtils.putBoolean(newLibName, dialogState);
    }

    /**
     * 等待导入的列表
     * 1. 存在则移除
     * 2. 不存在则添加
     *
     * @param mainPkg 主包名
     * @param dmPath  安装包路径
     * @param delete  是否删除
     */
    public synchronized void refreshWaitForImportPkg(Context context, String mainPkg, String dmPath, boolean delete) {
        Log.d(TAG, "refreshWaitForImportPkg pkg: " + mainPkg);
        // Works on the persisted package-to-version map, which is read afresh on each call, rather
        // than on mWaitForImportList.
        if (TextUtils.isEmpty(mainPkg)) {
            return;
        }
        final Map<String, Long> waitForImportMap = JsonUtil.parserWaitForImportPkgs(context);
        for (String key : waitForImportMap.keySet()) {
            Log.d(TAG, "11refreshWaitForImportPkg key: " + key + " value: " + waitForImportMap.get(key));
        }

        // Removing a package that is absent, or adding one already present, returns before
        // anything is saved.
        if (delete) {
            if (!waitForImportMap.containsKey(mainPkg)) {
                return;
            }
            waitForImportMap.remove(mainPkg);

            //FIXME 这里除了【待导入列表】中存在的游戏需要移除缓存外，其他游戏也需要处理
            refreshTypeByLib(mainPkg, context);
        } else {
            if (waitForImportMap.containsKey(mainPkg)) {
                return;
            }
            // The version recorded is the one in the APK at dmPath; a path that cannot be parsed
            // gives 0, and the package is then not added.
            LocalApplicationInfo applicationByPath = AppInfoUtils.getApplicationByPath(context, dmPath);
            long versionCode = 0;
            if (applicationByPath != null) {
                versionCode = applicationByPath.versionCode;
            }
            if (versionCode <= 0) {
                return;
            }
            waitForImportMap.put(mainPkg, versionCode);
        }
        for (String key : waitForImportMap.keySet()) {
            Log.d(TAG, "22refreshWaitForImportPkg key: " + key + "  value: " + waitForImportMap.get(key));
        }
        // Saved before the in-memory list is rebuilt, so the list always matches what was just
        // written.
        JsonUtil.saveWaitForImportPkgs(waitForImportMap, context);
        Set<String> keySet = waitForImportMap.keySet();
        mWaitForImportList.clear();
        mWaitForImportList.addAll(keySet);
    }

    public synchronized List<String> getWaitForImportPkgs(Context context) {
            // Returns packages whose installed APK has a version code at least the recorded one;
            // entries are read but never removed here.
            Map<String, Long> waitForImportMap = JsonUtil.parserWaitForImportPkgs(context);
            List<String> importList = new ArrayList<>();
            Log.d(TAG, "getWaitForImportPkgs size: " + waitForImportMap.size());
            if (waitForImportMap.size() == 0) {
                return importList;
            }
            Set<String> waitForImportMapKeySet = waitForImportMap.keySet();

            for (String mainPkg : waitForImportMapKeySet) {
                // Packages that are not installed are skipped.
                String installedApkPath = GameUtil.getInstalledApkPath(context, mainPkg);
                LogUtil.d(TAG, "getWaitForImportPkgs apkPath: " + installedApkPath);
                if (!TextUtils.isEmpty(installedApkPath)) {
                    LocalApplicationInfo applicationByPath = AppInfoUtils.getApplicationByPath(context, installedApkPath);
                    long versionCode = 0;
                    if (applicationByPath != null) {
                        versionCode = applicationByPath.versionCode;
                    }
                    Long waitForImportValue = waitForImportMap.get(mainPkg);
                    Log.d(TAG, "getWaitForImportPkgs integer: " + waitForImportValue + " versionBean: " + applicationByPath);
                    // For example a recorded 120 with 125 installed is listed, while 110 installed
                    // is not; an unreadable APK gives 0 and is skipped.
                    if (versionCode > 0) {
                        if (versionCode >= waitForImportValue) {
                            importList.add(mainPkg);
                        }
                    }
                }
            }

        // The in-memory list is replaced by the result, even when that result is empty.
        mWaitForImportList.clear();
        mWaitForImportList.addAll(importList);
        return importList;
    }

    /**
     * 发起游戏类型的检查服务
     *
     * @param pkgs 传给检查服务的数据
     */
    public void checkGameType(Context context, String pkgs, boolean gameStart) {
        // Passes the raw package string to the service, with gameStart as the "imported" extra.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context.getPackageName(), SmtServService.class.getName()));
        // The action name starts with this app's package name, so the service sees the check
        // request under an action unique to this app.
        intent.setAction(context.getPackageName() + ".refresh.game.type");
        intent.putExtra("pkgs", pkgs);
        intent.putExtra("imported", gameStart);
        context.startService(intent);
    }

    /**
     * 原生文件的检测
     */
    public void checkNativeGameType(Context context, String pkgs, boolean gameStart) {
        // Splits the semicolon-separated names, pairs each installed package with its APK path and
        // runs the check with nativeFile set to true.
        if (context == null || TextUtils.isEmpty(pkgs)) {
            return;
        }
        try {
            String[] libs = pkgs.split(";");
            if (libs.length > 0) {
                JSONArray fileNames = new JSONArray();
                for (int i = 0, size = libs.length; i < size; i++) {
                    String lib = libs[i];

                    String installedApkPath = GameUtil.getInstalledApkPath(context, lib);
                    // Packages without an installed APK path are left out, so the array may end up
                    // empty.
                    if (TextUtils.isEmpty(installedApkPath)) {
                        continue;
                    }

                    JSONObject object = new JSONObject();
                    object.put("lib", lib);
                    object.put("path", installedApkPath);
                    fileNames.put(object);
                }
                // Any exception during building or checking is caught and printed, so callers get
                // no error signal.
                checkGameType(context, true, fileNames, gameStart);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps a single name and APK path into a one-item array and always takes the service route,
     * since gameStart is false.
     */
    public void checkGameType(Context context, boolean nativeFile, String fileName, String apkPath) {
        if (context == null || TextUtils.isEmpty(fileName) || TextUtils.isEmpty(apkPath)) {
            return;
        }
        try {
            JSONArray fileNames = new JSONArray();
            JSONObject object = new JSONObject();
            object.put("lib", fileName);
            object.put("path", apkPath);
            fileNames.put(object);
            checkGameType(context, nativeFile, fileNames, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns each {lib, path} item into {sign, pkgname}, where sign is a digest of the APK
     * signature string, then either checks now or hands the array to the service.
     */
    public void checkGameType(Context context, boolean nativeFile, JSONArray fileNames, boolean gameStart) {
        if (fileNames == null || context == null) {
            return;
        }

        try {
            JSONArray pkgInfo = new JSONArray();
            for (int i = 0, size = fileNames.length(); i < size; i++) {
                JSONObject jsonObject = new JSONObject();
                JSONObject object = fileNames.getJSONObject(i);
                String lib = object.optString("lib");
                // A missing "path" becomes an empty string through optString, so the signature is
                // computed from an empty path instead of failing.
                jsonObject.put("sign", GameUtil.getMD5Three(GameUtil.getSignStr(context, object.optString("path"))));
                jsonObject.put("pkgname", lib);
                // Index-based put keeps the output in the same order as the input.
                pkgInfo.put(i, jsonObject);
            }

            // When gameStart is true, CheckAppType runs on the caller's thread; otherwise the work
            // goes to SmtServService.
            if (gameStart) {
                new CheckAppType().checkType(context, nativeFile, pkgInfo);
            } else {
                // Here the "imported" extra carries nativeFile, while the string overload of
                // checkGameType puts gameStart there.
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(context.getPackageName(), SmtServService.class.getName()));
                intent.setAction(context.getPackageName() + ".refresh.game.type");
                intent.putExtra("pkgInfo", pkgInfo.toString());
                intent.putExtra("imported", nativeFile);
                context.startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void checkNativeGameSign(Context context, String pkgs, boolean gameStart) {

    }

    /**
     * @param gmsInfo 形如 [{"data":[{"pkg":"...","gms":0}]}]
     */
    public static void initGmsState(Context context, JSONArray gmsInfo) {
        // Walks the nested array from the doc comment and stores each pkg to gms pair as strings
        // in the GMS preference file.
        if (gmsInfo != null && gmsInfo.length() > 0) {
            SpUtils spUtils = SpUtils.getInstance(context, "sp_game_gms_dependent");
            for (int i = 0; i < gmsInfo.length(); i++) {
                JSONObject optJSONObject = gmsInfo.optJSONObject(i);
                Log.d(TAG, "initGmsState1: " + optJSONObject);
                if (optJSONObject == null) {
                    continue;
                }
                JSONArray dataArray = optJSONObject.optJSONArray("data");
                if (dataArray != null && dataArray.length() > 0) {
                    for (int j = 0; j < dataArray.length(); j++) {
                        JSONObject data = dataArray.optJSONObject(j);
                        Log.d(TAG, "initGmsState2: " + data);
                        if (data != null) {
                            String pkg = data.optString("pkg");
                            String gms = data.optString("gms");
                            // Blank or whitespace-only values are skipped, so they never overwrite
                            // an existing entry.
                            if (TextUtils.isEmpty(pkg) ||
                                    TextUtils.isEmpty(gms) ||
                                    TextUtils.isEmpty(pkg.trim()) ||
                                    TextUtils.isEmpty(gms.trim())) {
                                continue;
                            }
                            // Both sides are trimmed; a later pair with the same package
                            // overwrites an earlier one.
                            spUtils.putString(pkg.trim(), gms.trim());
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores each AppInfo's package and GMS value into the same preference file that initGmsState
     * writes.
     */
    public static void addGmsState(Context mContext, List<AppInfo> appInfoList) {
        if (appInfoList != null && appInfoList.size() > 0) {
            SpUtils spUtils = SpUtils.getInstance(mContext, "sp_game_gms_dependent");
            for (int i = 0; i < appInfoList.size(); i++) {
                AppInfo appInfo = appInfoList.get(i);
                if (appInfo != null) {
                    String pkg = appInfo.packageName;
                    // The GMS value is stored in its string form, for example 1 becomes "1".
                    String gms = appInfo.gms + "";
                    if (TextUtils.isEmpty(pkg) ||
                            TextUtils.isEmpty(gms) ||
                            TextUtils.isEmpty(pkg.trim()) ||
                            TextUtils.isEmpty(gms.trim())) {
                        continue;
                    }
                    Log.d(TAG, String.format("GameTypeHelper/addGmsState:package (%s) gms(%s)", pkg, gms));
                    spUtils.putString(pkg.trim(), gms.trim());
                }
            }
        }
    }

    /**
     * 判断是否依赖于gms服务, 根据外存路径来判断
     *
     * @param mainPkg
     * @param apkPath
     * @return
     */
    public static boolean isDependOnGmsOpt(Context context, String mainPkg, String apkPath) {
        boolean isDependOnGms = false;
        // Empty package name, null context and empty APK path all count as depending on GMS.
        if (TextUtils.isEmpty(mainPkg)) {
            //包名为空时默认依赖
            return true;
        }
        if (context == null) {
            //context为空时默认依赖
            return true;
        }
        /**
         * 先从检测包中检测来自谷歌的字符串
         */
        if (TextUtils.isEmpty(apkPath)) {
            return true;
        }
        // When the APK scan finds no match the package is treated as independent, without asking
        // the game info source.
        isDependOnGms = GameUtil.appInfoMetaByApk(apkPath, context);
        Log.d(TAG, "isDependOnGmsOpt: appInfoMetaByApk:" + isDependOnGms);
        if (isDependOnGms) {
            // After a scan match, only a game info record whose gms is 1 makes the result true; no
            // record gives false.
            GameInfo gameInfo = GlobalGameInfoManager.Companion.getGameInfo(context, mainPkg);
            if (gameInfo != null) {
                Log.d(TAG, "isDependOnGmsOpt: " + gameInfo.gms);
                return gameInfo.gms == 1;
            } else {
                return false;
            }
        } else {
            //没有检测到 假设这个包不依赖gms 防止在数据检测失效
            return false;
        }
    }

    /**
     * 关于一些游戏判断是否依赖于gms的开关开启使用
     */
    public static boolean isDependOnGms(Context context, String mPackage, String apkPath) {
        return isDependOnGmsOpt(context, mPackage, apkPath);
    }

    // 复查条件不满足或安装包中匹配到指定数量的文件时返回 -1，否则返回 recheck 中的 forbid 值
    public static int recheckGameType(String lib, JSONObject recheck, Context context) {
        // Yields -1 for missing input, a missing file list, num of zero or less, an uninstalled
        // package, an exception, or when at least num listed files are found; otherwise it yields
        // the "forbid" value.
        Log.d(TAG, "recheckGameType libName: " + lib + " recheck: " + recheck);
        if (TextUtils.isEmpty(lib) || recheck == null) {
            return -1;
        }

        try {
            JSONArray file = recheck.optJSONArray("file");
            int num = recheck.optInt("num");
            LogUtil.d(TAG, "recheckGameType file: " + file + " num: " + num);
            // optInt gives 0 when "num" is absent, so a recheck without "num" always gives -1.
            if (file == null || num <= 0) {
                return -1;
            }

            // The check runs against the APK currently installed for the package.
            String apkPath = GameUtil.getInstalledApkPath(context, lib);
            Log.d(TAG, "recheckGameType apkPath: " + apkPath);
            if (TextUtils.isEmpty(apkPath)) {
                return -1;
            }

            int length = file.length();
            List<String> fileList = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                String path = file.optString(i);
                fileList.add(path);
            }

            LogUtil.d(TAG, "recheckGameType pathList: " + fileList);

            // For example with file ["a","b","c"] and num 2, an APK holding a and c gives -1,
            // while one holding only a gives the forbid value.
            boolean matchFileNum = countMatchFileNum(fileList, apkPath, num, context);
            Log.d(TAG, "recheckGameType matchFileNum: " + matchFileNum);
            if (matchFileNum) {
                //说明存在强制的文件，需要返回
                return -1;
            }
            // optInt gives 0 when "forbid" is absent.
            return recheck.optInt("forbid");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 统计在指定的路径下存在指定的文件
     *
     * @param pathList 带匹配的文件路径列表
     * @param apkPath  安装路径
     * @param num      匹配的数量
     * @return
     */
    private static boolean countMatchFileNum(List<String> pathList, String apkPath, int num, Context context) {
        // A missing path, a directory or an IOException all give false, which lets recheckGameType
        // go on to return the forbid value.
        File installFile = new File(apkPath);
        if (!installFile.exists() || !installFile.isFile()) {
            return false;
        }

        //统计匹配的apk中的路径
        ZipFile zipFile = null;
        try {
            // Opened from the file and closed in the finally block, including on early return.
            zipFile = new ZipFile(installFile);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();

            int countNum = 0;
            while (entries.hasMoreElements()) {
                //获取entry
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                LogUtil.d(TAG, "countMatchFileNum name: " + name);
                //存在此apk中
                if (pathList.contains(name)) {
                    countNum++;
                    LogUtil.d(TAG, "countMatchFileNum countNum: " + countNum);
                    // Stops scanning as soon as num matches are counted instead of reading the
                    // whole archive.
                    if (countNum >= num) {
                        return true;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Reapplies the game-type and extension rules to one newly added package; exceptions are
     * caught so the loop in add goes on to the next key.
     */
    private void handleGameByType(String key, Context context) {
        try {
            GameTypeHelper gameTypeHelper = GameTypeHelper.getInstance();
            gameTypeHelper.isBtDownType(key, context);
            gameTypeHelper.disableGame(key, context);
            gameTypeHelper.executeGameExt(key, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void disableGame(String lib, int type, boolean checkGoogle) {
        // todo 空实现吧
    }


    private void disableGameDirectly(String lib, boolean googleOn) {
        // todo 空实现吧
    }

    /**
     * Key is the package name plus SUFFIX2, kept apart from the alert dialog key; an unset key
     * reads as false.
     */
    public boolean getAccelerateTipsDialogState(String libName, Context context) {
        String newLibName = libName + SUFFIX2;
        SpUtils spUtils = SpUtils.getInstance(context, "sp_total_info");
        return spUtils.getBoolean(newLibName, false);
    }

    /**
     * Writes under the same key that getAccelerateTipsDialogState reads.
     */
    public void setAccelerateTipsDialogState(String libName, Context context, boolean dialogState) {
        String newLibName = libName + SUFFIX2;
        SpUtils spUtils = SpUtils.getInstance(context, "sp_total_info");
        spUtils.putBoolean(newLibName, dialogState);
    }
}
