/*
 * Stores and reads the logged-in user's profile in the "USERINFO" preferences. Each value there is
 * saved as AES-encrypted Base64 text through AesCipher and read back by the getDecrypted* helpers,
 * which turn a missing or undecryptable entry into "" or false. saveUserInfo and saveUserInfoJson
 * write the same keys, one from an object and one from a JSON string, and clearUserInfo overwrites
 * those keys with blank values. Real-name state and age go unencrypted to "sp_total_info" through
 * PrefsHelper. The class also reads tracking ids from the "hello" preferences, keeps A/B info as a
 * JSON array, and holds a process-wide vipBound flag.
 */
package account.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galtenor.user.account.data.LoginUserInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserManager {

    public static UserManager instance;

    /**
     * Held in memory only. It is set true when a login reports preVipBind == 1, and clearUserInfo
     * does not reset it, so it lasts until the process ends or setVipBound(false) is called.
     */
    public static boolean vipBound;

    /**
     * Creates the single instance on the first call. The synchronized re-check stops two racing
     * threads from both creating one.
     */
    public static UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }

    /**
     * Booleans and ints are stored as encrypted strings; for example, true is stored as
     * encryptBase64("true"). A null sp or an empty key skips the write.
     */
    public void putEncryptedBoolean(SharedPreferences sp, String key, boolean value) {
        if (sp == null || TextUtils.isEmpty(key)) {
            return;
        }
        String encrypted = AesCipher.encryptBase64(String.valueOf(value));
        sp.edit().putString(key, encrypted).apply();
    }

    public void putEncryptedInt(SharedPreferences sp, String key, int value) {
        if (sp == null || TextUtils.isEmpty(key)) {
            return;
        }
        String encrypted = AesCipher.encryptBase64(String.valueOf(value));
        sp.edit().putString(key, encrypted).apply();
    }

    public void putEncryptedString(SharedPreferences sp, String key, String value) {
        // A null value skips the write and leaves any earlier entry in place. An empty value is
        // stored as "" without encryption, which getDecryptedValue then treats as empty and
        // returns "" without decrypting.
        if (sp == null || TextUtils.isEmpty(key) || value == null) {
            return;
        }
        if (value.equals("")) {
            sp.edit().putString(key, value).apply();
            return;
        }
        String encrypted = AesCipher.encryptBase64(value);
        sp.edit().putString(key, encrypted).apply();
    }


    /**
     * Writes the logged-in flag as encrypted false and USER_ID as encrypted 0, and passes "" for
     * the nickname, phone and head-icon entries. The "sp_total_info" entries and vipBound are not
     * changed.
     */
    public void clearUserInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        //登录状态（USER_S开头）
        putEncryptedBoolean(sp, "USER_S003", false);
        //昵称（USER_N开头）
        putEncryptedString(sp, "USER_NICKNAME", "");
        //id（USER_ID开头）
        putEncryptedInt(sp, "USER_ID", 0);
        //设备 token
        putEncryptedString(sp, "DEVICE_TOKEN", null);
        //手机号码
        putEncryptedString(sp, ApiConfig.phoneSpKey, "");
        //用户头像ICON（USER_HEAD_ICON 开头）
        putEncryptedString(sp, "USER_HEAD_ICON", "");

        sp.edit().commit();
    }

    /**
     * Does nothing if context or loginUserInfo is null. A null field skips its key and keeps the
     * old value, while an empty field overwrites the key with "".
     */
    public void saveUserInfo(Context context, LoginUserInfo loginUserInfo) {
        if (context == null || loginUserInfo == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        //登录状态（USER_S开头）
        putEncryptedBoolean(sp, "USER_S003", true);
        //昵称（USER_N开头）
        putEncryptedString(sp, "USER_NICKNAME", loginUserInfo.nickname);
        //id（USER_ID开头）
        putEncryptedInt(sp, "USER_ID", loginUserInfo.rid);
        //设备 token
        putEncryptedString(sp, "DEVICE_TOKEN", loginUserInfo.deviceToken);
        //手机号码
        putEncryptedString(sp, ApiConfig.phoneSpKey, loginUserInfo.phoneNum);
        //用户头像ICON（USER_HEAD_ICON 开头）
        putEncryptedString(sp, "USER_HEAD_ICON", loginUserInfo.headIconUrl);

        boolean isVerified = loginUserInfo.isVerified;
        // Real-name state and age are stored unencrypted in "sp_total_info", and a separate helper
        // is opened for each write.
        PrefsHelper.open(context, "sp_total_info").putBoolean2("SP_KEY_ACCOUNT_REAL_NAME_STATE", isVerified);// 实名认证状态
        PrefsHelper.open(context, "sp_total_info").putInt2("SP_KEY_ACCOUNT_REAL_NAME_AGE", loginUserInfo.age);// 实名认证年龄
        // Any value other than 1 leaves the in-memory flag as it already is.
        if(loginUserInfo.preVipBind == 1){
            setVipBound(true);
        }


    }

    /**
     * The logged-in flag is written before the JSON is parsed, so it is set true even when parsing
     * fails and the catch skips every other key. A null context throws NullPointerException.
     */
    public void saveUserInfoJson(Context context,String userInfoJson) {
        SharedPreferences sp = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        //登录状态（USER_S开头）
        putEncryptedBoolean(sp, "USER_S003", true);

        try {
            // optString returns "" for a missing key, which overwrites the stored entry with an
            // empty string. deviceToken uses a null fallback instead, so a missing token skips its
            // write and keeps the stored token.
            JSONObject json = new JSONObject(userInfoJson);
            //昵称（USER_N开头）
            putEncryptedString(sp, "USER_NICKNAME", json.optString("nickname"));
            //id（USER_ID开头）
            putEncryptedInt(sp, "USER_ID", json.optInt(""));
            //设备 token
            putEncryptedString(sp, "DEVICE_TOKEN", json.optString("deviceToken",null));
            //手机号码
            String phoneNum = json.optString("phoneNum");
            putEncryptedString(sp, ApiConfig.phoneSpKey, phoneNum);
            //用户头像ICON（USER_HEAD_ICON 开头）
            putEncryptedString(sp, "USER_HEAD_ICON", json.optString("headIconUrl"));

            // optBoolean and optInt fall back to false and 0 when the key is missing or cannot be
            // converted.
            boolean isVerified = json.optBoolean("isVerified");
            PrefsHelper.open(context, "sp_total_info").putBoolean2("SP_KEY_ACCOUNT_REAL_NAME_STATE", isVerified);// 实名认证状态
            int age = json.optInt("age");
            PrefsHelper.open(context, "sp_total_info").putInt2("SP_KEY_ACCOUNT_REAL_NAME_AGE", age);// 实名认证年龄
            if(json.optInt("preVipBind") == 1){
                setVipBound(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getNickname(Context context) {
        return getDecryptedValue(context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE), "USER_NICKNAME");
    }

    public String getHeadIcon(Context context) {
        return getDecryptedValue(context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE), "USER_HEAD_ICON");
    }


    /**
     * MODE_MULTI_PROCESS reloads the file from disk when another process has changed it. The id
     * comes back as decimal text, for example "0" after clearUserInfo, or "" when the entry is
     * missing or cannot be decrypted.
     */
    public static String getUserId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("USERINFO", Context.MODE_MULTI_PROCESS);

        return getDecryptedString(sp, "USER_ID");
    }

    public static boolean isLoggedIn(Context context) {
        SharedPreferences sp = context.getSharedPreferences("USERINFO", Context.MODE_MULTI_PROCESS);
        return getDecryptedBoolean(sp, "USER_S003");
    }

    /**
     * Decrypt failures are swallowed, and Boolean.valueOf gives true only for "true" in any letter
     * case. So a missing, blank or corrupt entry reads as false.
     */
    public static boolean getDecryptedBoolean(SharedPreferences sp, String key) {
        Boolean value = null;
        try {
            String base64 = sp.getString(key, null);
            if (!TextUtils.isEmpty(base64)) {
                String decrypt = AesCipher.decryptBase64(base64, AesCipher.aesKey);
                value = Boolean.valueOf(decrypt);
            }
        } catch (Exception e) {
        }
        return value != null ? value : false;
    }

    public static String getDecryptedString(SharedPreferences sp, String key) {
        String value = null;
        try {
            String base64 = sp.getString(key, null);
            if (!TextUtils.isEmpty(base64)) {
                value = AesCipher.decryptBase64(base64, AesCipher.aesKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed decrypt is logged and, like a missing key, comes back as "".
        return value == null ? "" : value;
    }

    /**
     * 获取手机号码
     */
    public String getPhone(Context context) {
        return getDecryptedValue(context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE), ApiConfig.phoneSpKey);
    }

    /**
     * Behaves like getDecryptedString but also guards against a null sp and an empty key. A value
     * that cannot be decrypted, such as one stored under another key, is logged and returned as
     * "".
     */
    public static String getDecryptedValue(SharedPreferences sp, String key) {
        if (sp == null || TextUtils.isEmpty(key)) {
            return "";
        }
        try {
            String value = sp.getString(key, "");
            if (TextUtils.isEmpty(value)) {
                return "";
            }
            String decrypted = AesCipher.decryptBase64(value, AesCipher.aesKey);
            return decrypted != null ? decrypted : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getDeviceToken(Context context) {
        if (context == null) {
            return "";
        }

        SharedPreferences sp = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        return getDecryptedValue(sp, "DEVICE_TOKEN");
    }

    /**
     * Prefers statistics_cqid from the "hello" preferences. Only when that is empty does it fall
     * back to the cqid field of game_res/info.data, and it returns "" when both are empty.
     */
    public static String getCqid(Context context) {
        if (context == null) {
            return "";
        }
        String statistics_cqid = "";
        SharedPreferences sp = context.getSharedPreferences("hello", Context.MODE_MULTI_PROCESS);
        statistics_cqid = sp.getString("statistics_cqid", "");

        if (TextUtils.isEmpty(statistics_cqid)) {
            String cqid = readGameResValue(context, "cqid");
            if (!TextUtils.isEmpty(cqid)) {
                statistics_cqid = cqid;
            }
        }
        return statistics_cqid;
    }




    public static String getUqid(Context context) {
        if (context == null) {
            return "";
        }
        String uqid = "";
        SharedPreferences sp = context.getSharedPreferences("hello", Context.MODE_MULTI_PROCESS);
        // The result is "" when no uqid has been stored.
        uqid = sp.getString("statistics_uqid", "");
        return uqid;
    }

    /** The logged-in account that requests and the user-info dialog name: its user id. */
    public static String getAccountInfo(Context context) {
        return getUserId(context);
    }

    /** The account key that requests carry beside the cqid: the uqid. */
    public static String getAccountKey(Context context) {
        return getUqid(context);
    }

    /**
     * Joins all lines of <data dir>/game_res/info.data without separators, parses them as one JSON
     * object and returns optString(key), which is "" when the key is absent. The method returns
     * null when the file is missing, empty, unreadable or not valid JSON.
     */
    public static String readGameResValue(Context ctx, String key) {
        String path = getAppDataDir(ctx);
        String filePath = path + "game_res/info.data";
        File data = new File(filePath);
        if (data.exists()) {
            BufferedReader bufferedReader = null;
            try {
                String encoding = "UTF-8";
                bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(data), encoding));
                String lineTxt = null;

                StringBuilder sb = new StringBuilder();
                while ((lineTxt = bufferedReader.readLine()) != null) {
                    sb.append(lineTxt);
                }

                if (sb.length() > 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(sb.toString());
                        return jsonObject.optString(key);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The reader is closed on every path once it has been opened, including after a
                // parse failure or an early return.
                try {
                    if (bufferedReader != null) {
                        bufferedReader.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }



    /**
     * Drops the last path segment of getFilesDir() and adds a slash. For example,
     * /data/data/pkg/files becomes /data/data/pkg/.
     */
    public static String getAppDataDir(Context context) {
        StringBuilder files = new StringBuilder(context.getFilesDir().toString());
        String parent = files.substring(0, files.lastIndexOf("/"));
        parent = parent + "/";
        return parent;
    }

    /**
     * 返回保存的 ab 信息
     */
    public static JSONArray getAbInfo(Context ctx) {
        try {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("sp_request", Context.MODE_MULTI_PROCESS);

            // A missing entry defaults to "[]", which gives an empty array. Text that cannot be
            // parsed is logged and also yields an empty array.
            return new JSONArray(sharedPreferences.getString("ab_info", "[]"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JSONArray();
    }

    public static void saveAbInfo(Context ctx, List<String> list) {
        if (ctx == null) return;

        SharedPreferences sharedPreferences = ctx.getSharedPreferences("sp_request", Context.MODE_MULTI_PROCESS);

        // Each string becomes one element of the array, and the new array replaces any earlier
        // ab_info value.
        JSONArray jsonArray = new JSONArray(list);

        // commit() finishes the disk write before returning, so getAbInfo calls made afterwards
        // see the new array.
        sharedPreferences.edit().putString("ab_info", jsonArray.toString()).commit();
    }


    public static boolean isVipBound() {
        return vipBound;
    }

    public static void setVipBound(boolean vipBound) {
        UserManager.vipBound = vipBound;
    }


}
