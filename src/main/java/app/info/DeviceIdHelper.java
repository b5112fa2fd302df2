/*
 * Resolves a device's Android ID, IMEI and user ID, and the current process name, keeping each
 * value in a static cache. A value is looked up in order: the in-memory cache, Base64-encoded
 * SharedPreferences, a hidden XML file under external or internal storage, and finally the system,
 * or a random value. readUserInfoMap and syncSpAndFile copy values between the file and the
 * preferences, and only the main process writes them back. Callers start with getAndroidId,
 * getImei or getProcessName, which pull in the lower-level helpers as needed.
 */
package app.info;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class DeviceIdHelper {
    private static final String SP_NAME = "dualaid_phone_info";
    private static final String USER_PHONE_INFO_FILE_NAME = ".phoneInfo.cfg";
    private static final String EXTERNAL_STORAGE_HIDDEN_PATH_FORMAT = "%s/%s/";
    private static final String INTERNAL_STORAGE_PATH_FORMAT = "/data/data/%s/";
    private static final String HIDDEN_FILE_DIR_PREFIX = ".";

    /**
     * The storage keys serve as preference keys, XML tag names and map keys alike, so the same
     * name matches in all three places.
     */
    private static final String I_AID = "aid2";
    private static final String I_USER_ID = "userId2";
    private static final String I_IMEI = "imei2";
    public static final String[] STORED_KEYS = {
            I_AID,
            I_IMEI,
    };
    /**
     * The in-memory caches live for the whole process and start empty; an empty cache makes the
     * getters look the value up again.
     */
    public static String androidIdCache = "";
    public static String imeiCache = "";
    /**
     * Maps a pid to its name, so each process runs the activity-manager or ps lookup only once.
     */
    public static ConcurrentHashMap<Integer, String> processNameCache =
            new ConcurrentHashMap<Integer, String>();

    public static void logMsg(String msg) {
        if (DeviceInfo.debugable) {
            new StringBuilder().append("MSG: ").append(msg);
        }
    }
    public static boolean hasPermission(Context context, String permission) {
        // Below Android M, or when the app targets a level below M, permissions are granted at
        // install time, so this returns true without asking the runtime.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M ||
                context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Takes the first non-empty value from the memory cache, then the preferences, then
     * getOrCreateAndroidId. A newly created value is saved to the preferences, so later calls and
     * restarts return the same ID.
     */
    public static String getAndroidId(Context context) {
        logMsg("getAndroidId: start" + " androidIdValue = " + androidIdCache);
        if (!TextUtils.isEmpty(androidIdCache)) {
            String androidId = androidIdCache;
            logMsg("getAndroidId: end" + " androidIdValue = " + androidIdCache);
            return androidId;
        } else {
            androidIdCache = getSpString(context, I_AID);
            if (TextUtils.isEmpty(androidIdCache)) {
                androidIdCache = getOrCreateAndroidId(context);
                putSpString(context, I_AID, androidIdCache);
            }
        }
        logMsg("getAndroidId: end" + " androidIdValue = " + androidIdCache);
        return androidIdCache;
    }

    /**
     * The system's android_id wins whenever it is non-empty, and it is returned without being
     * stored here. Only when it is empty is the stored value used, or else a random one is made.
     */
    public static String getOrCreateAndroidId(Context context) {
        if (context == null) {
            return null;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                "android_id");
        if (TextUtils.isEmpty(androidId)) {
            String androidIdFromSp = getSpString(context, I_AID);
            boolean isEmpty = TextUtils.isEmpty(androidIdFromSp);
            if (!isEmpty) {
                androidId = androidIdFromSp;
            }
            if (TextUtils.isEmpty(androidId)) {
                // Generate 16 random hex digits
                StringBuilder androidIDBuilder = new StringBuilder();
                Random random = new Random();
                // Each of the 16 digits is drawn from 0 to 15. For example, 12 becomes 'a' + 2 =
                // 'c', while 7 is appended as the digit "7".
                for (int i = 0; i < 16; i++) {
                    int number = random.nextInt(16);
                    if (number > 9) {
                        androidIDBuilder.append((char) ('a' + (number - 10)));
                    } else {
                        androidIDBuilder.append(number);
                    }
                }
                androidId = androidIDBuilder.toString();
            }
            // The value is written only when the preferences held nothing, so an existing stored
            // ID is never replaced.
            if (isEmpty) {
                putSpString(context, I_AID, androidId);
            }
        }
        return androidId;
    }
    /**
     * First checks the cache, then the activity manager's list of running processes matched by
     * pid. If neither finds the pid, it parses the output of ps. Returns null when every route
     * fails.
     */
    public static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        if (processNameCache.containsKey(pid)) {
            return processNameCache.get(pid);
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    processNameCache.put(pid, info.processName);
                    return info.processName;
                }
            }
        }
        // Fall back to the last column of the second line printed by "ps"
        Process process = null;
        BufferedReader bufferedReader = null;
        try {
            process = Runtime.getRuntime().exec("ps " + pid);
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream
                    ()));
            // The first line of ps output is the column header and is skipped; the second line
            // describes this pid.
            if (bufferedReader.readLine() != null) {
                String str = bufferedReader.readLine();
                if (str != null) {
                    // The line is split on runs of whitespace and its last field, the NAME column,
                    // is taken. For "u0_a5 4321 ... app.x:remote", that gives "app.x:remote".
                    String[] strings = str.split("\\s+", Integer.MAX_VALUE);
                    String processName = strings[strings.length - 1];
                    processNameCache.put(pid, processName);
                    try {
                        bufferedReader.close();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                    process.destroy();
                    return processName;
                }
            }
            try {
                bufferedReader.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
            if (process != null) {
                process.destroy();
            }
            return null;
        } catch (Throwable t) {
            t.printStackTrace();
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        return null;
    }
    /**
     * Consults the memory cache and then the preferences. On Android P and below it also tries the
     * phone-info file, and last of all the telephony service. The result is cached only in memory
     * here, and an empty result makes the next call search again.
     */
    public static String getImei(Context context, String instanceIdPkgName) {
        logMsg("getImei: start");
        if (TextUtils.isEmpty(imeiCache)) {
            imeiCache = getSpString(context, I_IMEI);
            String packageName = context.getPackageName();
            if (TextUtils.isEmpty(imeiCache)) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                    String processName = getProcessName(context);
                    // Tells readUserInfoMap whether it may write values back to the preferences;
                    // only the process named after the package does.
                    boolean isMainProcess = packageName.equals(processName);
                    logMsg("getImei: " + processName);
                    logMsg("getImei: isMainProcess = " + isMainProcess);
                    Map<String, String> userInfoMap = readUserInfoMap(context, isMainProcess, instanceIdPkgName);
                    logMsg("getImei: userInfoMap = " + userInfoMap);
                    if (userInfoMap != null) {
                        imeiCache = userInfoMap.get(I_IMEI);
                    }
                }
                if (TextUtils.isEmpty(imeiCache)) {
                    imeiCache = readImeiFromTelephony(context);
                }
            }
        }
        logMsg("getImei: end = " + imeiCache);
        return imeiCache;
    }
    @SuppressLint({"MissingPermission"})
    public static String readImeiFromTelephony(Context context) {
        // Above Android P this returns an empty string without calling the telephony service.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            return "";
        }
        String imeiOrMeid = "";
        if (hasPhoneStatePermission(context)) {
            try {
                TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService
                        (Context.TELEPHONY_SERVICE));
                // Below Android O, getDeviceId is used, and it may return null. From O on, getImei
                // is tried first and getMeid is the fallback. Any exception leaves the result as
                // "".
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    imeiOrMeid = telephonyManager != null ? telephonyManager.getDeviceId() : null;
                } else {
                    imeiOrMeid = telephonyManager.getImei();
                    if (imeiOrMeid == null || imeiOrMeid.length() == 0) {
                        imeiOrMeid = telephonyManager.getMeid();
                    }
                }
            } catch (Exception e) {
                    e.printStackTrace();
            }
        }
        return imeiOrMeid;
    }
    /**
     * An empty package name falls back to this app's own package. With external root R and package
     * p this gives "R/.p/", and without external storage it gives "/data/data/p/". Both end in a
     * slash, so a file name can be appended directly.
     */
    public static String getStorageDir(Context context, String instanceIdPkgName) {
        if (TextUtils.isEmpty(instanceIdPkgName)) {
            instanceIdPkgName = context.getPackageName();
        }
        String path = hasExternalStorage(context) ? String.format(EXTERNAL_STORAGE_HIDDEN_PATH_FORMAT,
                new Object[]{Environment.getExternalStorageDirectory().toString(), HIDDEN_FILE_DIR_PREFIX +
                        instanceIdPkgName}) : null;
        return path != null ? path : String.format(INTERNAL_STORAGE_PATH_FORMAT, new Object[]{instanceIdPkgName});
    }
    public static File getPhoneInfoFile(Context context, String instanceIdPkgName) {
        String path = getStorageDir(context, instanceIdPkgName) + USER_PHONE_INFO_FILE_NAME;
        return new File(path);
    }

    /**
     * Reads the XML file and keeps only the aid2, userId2 and imei2 tags; other tags are ignored.
     * A repeated tag overwrites the earlier one. A missing file, or a parse or I/O error, leaves
     * the map with whatever was read up to that point.
     */
    public static Map<String, String> readUserInfoMap(Context context, boolean isMainProcess, String instanceIdPkgName) {
        Map<String, String> userInfoMap = new HashMap<String, String>();
        FileInputStream fis = null;
        try {
            File phoneInfoFile = getPhoneInfoFile(context, instanceIdPkgName);
            if (phoneInfoFile != null) {
                if (phoneInfoFile.exists()) {
                    XmlPullParser pullParser= XmlPullParserFactory.newInstance().newPullParser();
                    fis = new FileInputStream(phoneInfoFile);
                    pullParser.setInput(fis, "utf-8");
                    for (int eventType = pullParser.getEventType(); eventType != XmlPullParser
                            .END_DOCUMENT; eventType = pullParser.next()) {
                        if (eventType == XmlPullParser.START_TAG) {
                            String name = pullParser.getName();
                            String value;
                            if (I_AID.equals(name)) {
                                value = pullParser.nextText();
                                logMsg("getUserInfoMapFromFile: androidId = " + value);
                                userInfoMap.put(I_AID, value);
                            } else if (I_USER_ID.equals(name)) {
                                value = pullParser.nextText();
                                logMsg("getUserInfoMapFromFile: userId = " + value);
                                userInfoMap.put(I_USER_ID, value);
                            } else if (I_IMEI.equals(name)) {
                                value = pullParser.nextText();
                                logMsg("getUserInfoMapFromFile: imei = " + value);
                                userInfoMap.put(I_IMEI, value);
                            }
                        }
                    }
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // aid
        String aid = userInfoMap.get(I_AID);
        // Each key follows the same rule. An empty value is filled by syncSpAndFile from the
        // preferences or the key's source, and a value found in the file is copied into the
        // preferences, but only by the main process.
        if (TextUtils.isEmpty(aid)) {
            userInfoMap = syncSpAndFile(context, userInfoMap, I_AID, "", isMainProcess);
        } else if (isMainProcess) {
            putSpString(context, I_AID, aid);
        }

        // user id
        String userId = userInfoMap.get(I_USER_ID);
        if (TextUtils.isEmpty(userId)) {
            userInfoMap = syncSpAndFile(context, userInfoMap, I_USER_ID, "", isMainProcess);
        } else if (isMainProcess) {
            putSpString(context, I_USER_ID, userId);
        }

        // imei
        String imei = userInfoMap.get(I_IMEI);
        if (TextUtils.isEmpty(imei)) {
            userInfoMap = syncSpAndFile(context, userInfoMap, I_IMEI, "", isMainProcess);
        } else if (isMainProcess) {
            putSpString(context, I_IMEI, imei);
        }
        return userInfoMap;
    }
    /**
     * Values are stored Base64-encoded. A missing key gives an empty encoded value, which decodes
     * to an empty string instead of null.
     */
    public static String getSpString(Context context, String key) {
        String value = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(key,
                "");
        return new String(Base64.decode(value, Base64.DEFAULT));
    }
    public static boolean hasExternalStorage(Context context) {
        // Below M, or when the app targets below M, this reports true without checking whether
        // storage is mounted. Otherwise it needs both the write permission and a mounted state.
        boolean hasExternalStorage = (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context.getApplicationInfo
                ().targetSdkVersion < Build.VERSION_CODES.M) || ((context.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) &&
                Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED));
        logMsg("hasExternalStorage: " + hasExternalStorage);
        return hasExternalStorage;
    }
    public static boolean hasPhoneStatePermission(Context context) {
        return hasPermission(context, "android.permission.READ_PHONE_STATE");
    }

    /**
     * The value must not be null, since getBytes is called on it. Bytes use the platform default
     * charset, and apply writes to disk asynchronously.
     */
    public static void putSpString(Context context, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String encodedValue = new String(Base64.encode(value.getBytes(), Base64.DEFAULT));
        sharedPreferences.edit().putString(key, new String(encodedValue)).apply();
    }
    /**
     * Synchronized on the class, so concurrent fills of the same key run one at a time. The given
     * map is changed in place and returned. Nothing happens when xmlValue is non-empty; the
     * callers shown always pass "".
     */
    public static synchronized Map<String, String> syncSpAndFile(Context context, Map<String, String> infoMap, String
            name, String xmlValue, boolean isMainProcess) {
        String value = xmlValue;
        if (TextUtils.isEmpty(xmlValue)) {
            String valueFromSp = getSpString(context, name);
            logMsg("synchronizedSpAndFile: valueFromSp = " + name +  ", value = " + value);
            // When the preferences are empty, each key has its own source: the Android ID helper
            // for aid2, the "uid" entry of the "userInfo" preferences (possibly null) for userId2,
            // and nothing for imei2.
            if (TextUtils.isEmpty(valueFromSp)) {
                switch (name) {
                    case I_AID:
                        value = getOrCreateAndroidId(context);
                        break;
                    case I_USER_ID:
                        value = context.getSharedPreferences("userInfo", Context.MODE_MULTI_PROCESS).getString
                                ("uid", null);
                        break;
                    case I_IMEI:
                        value = "";
                        break;
                    default:
                        value = null;
                        break;
                }
                logMsg("synchronizedSpAndFile: value = " + value);
                // Only non-empty values are persisted, which also keeps null away from
                // putSpString. The map still receives the empty or null value.
                if (!TextUtils.isEmpty(value)) {
                    if (isMainProcess)
                        putSpString(context, name, value);
                }
            } else {
                value = valueFromSp;
            }
            infoMap.put(name, value);
        }
        return infoMap;
    }
}
