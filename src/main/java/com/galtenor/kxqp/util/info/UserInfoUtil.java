/*
 * Resolves device identifiers (Android ID, IMEI and a user id) through layered lookups: a static
 * field, Base64-encoded SharedPreferences entries, an XML file named .phoneInfo.cfg in a hidden
 * package-named directory, and finally system APIs. getImei and getAndroidId check memory, then
 * preferences; on API 28 and below getImei also reads the file through getUserInfoMapFromFile.
 * That method parses the file and passes each missing key to synchronizedSpFromPhone, which tries
 * preferences and then the phone. Both methods write to preferences only when told the caller is
 * the main process, meaning the process whose name equals the package name. Process names are
 * cached per pid.
 */
package com.galtenor.kxqp.util.info;

import android.Manifest;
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
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class UserInfoUtil {

    private static final String TAG = "UserInfoUtil";
    public static final String USERINFO = "userInfo";
    /**
     * These strings are the SharedPreferences keys, and for USERID, ANDROIDID and IMEI also the
     * XML tag names matched in the config file.
     */
    public static final String USERID = "userId2";
    public static final String ANDROIDID = "aid2";
    public static final String IMEI = "imei2";
    public static final String MANUFACTURER = "manufacturer2";
    public static final String MODEL = "model2";
    public static final String[] itemArr = {ANDROIDID, IMEI};

    /**
     * Empty means not yet resolved, so if every source returns empty, the next call repeats the
     * whole lookup.
     */
    public static String androidIdValue = "";

    public static String imeiValue = "";

    /**
     * Order is static cache, preferences, file (API 28 and below only), then TelephonyManager. A
     * null or empty filePath makes the directory use the package name. imeiValue is assigned even
     * when the result is empty.
     */
    public static String getImei(Context context,String filePath) {
        String imei = imeiValue;
        logPrint("getImei: start");
        if (TextUtils.isEmpty(imei)) {
            imei = getValueFromSp(context, IMEI);
            String mainProcessName = context.getPackageName();
            if (TextUtils.isEmpty(imei)) {
                // Above API 28 the file is skipped, and getImeiFromPhone returns "" as well, so
                // imei stays empty on those versions.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                    boolean isMainProcess;
                    String curProcessName = getCurProcessName(context);
                    // A secondary process such as "pkg:remote" compares unequal here, as does a
                    // null name, so that caller reads values but never persists them.
                    isMainProcess = mainProcessName.equals(curProcessName);
                    logPrint("getImei: " + curProcessName);
                    logPrint("getImei: isMainProcess = " + isMainProcess);
                    // getUserInfoMapFromFile already fills a missing IMEI from preferences or the
                    // phone, so the fallback below only runs when that also produced nothing.
                    Map<String, String> userInfoMap = getUserInfoMapFromFile(context, isMainProcess,filePath);
                    logPrint("getImei: userInfoMap = " + userInfoMap);
                    if (userInfoMap != null) {
                        imei = userInfoMap.get(IMEI);
                    }
                }

                if (TextUtils.isEmpty(imei)) {
                    imei = getImeiFromPhone(context);
                }

                imeiValue = imei;
            } else {
                imeiValue = imei;
            }
        }
        logPrint("getImei: end = " + imei);
        return imei;
    }

    /**
     * Memory, then preferences, then Settings.Secure. Unlike the file path, a value fetched from
     * the phone is saved to preferences in any process.
     */
    public static String getAndroidId(Context context) {
        String aid = androidIdValue;
        logPrint("getAndroidId: start androidIdValue = " + androidIdValue);
        if (TextUtils.isEmpty(aid)) {
            aid = getValueFromSp(context, ANDROIDID);
            if (TextUtils.isEmpty(aid)) {
                aid = getAndroidIdFromPhone(context);
                saveValueToSp(context, ANDROIDID, aid);
            }
            androidIdValue = aid;
        }
        logPrint("getAndroidId: end androidIdValue = " + androidIdValue);
        return aid;
    }

    /**
     * A missing key yields "", which decodes to an empty array and so an empty string; callers
     * therefore see "" for absent entries. Bytes are turned into a string with the platform
     * default charset.
     */
    public static String getValueFromSp(Context context, String item) {
        String value = "";
        SharedPreferences spInfo = context.getSharedPreferences("dualaid_phone_info", context.MODE_PRIVATE);
        value = spInfo.getString(item, "");
        value = new String(Base64.decode(value, Base64.DEFAULT));
        return value;
    }

    public static void saveValueToSp(Context context, String item, String value) {
        SharedPreferences sp = context.getSharedPreferences("dualaid_phone_info", context.MODE_PRIVATE);
        // Base64.DEFAULT appends a line break, which Base64.decode ignores, so getValueFromSp
        // returns exactly the original text.
        byte[] bytes = Base64.encode(value.getBytes(), Base64.DEFAULT);
        value = new String(bytes);
        // apply() persists asynchronously, but later reads in this process see the new value at
        // once.
        sp.edit().putString(item, new String(value)).apply();
    }



    /**
     * 从文件中获取用户信息
     */
    public static Map<String, String> getUserInfoMapFromFile(Context context) {
        // Treats the caller as the main process and uses the package-named directory.
        return getUserInfoMapFromFile(context, true, null);
    }

    /**
     * 从文件中获取用户信息
     */
    public static Map<String, String> getUserInfoMapFromFile(Context context, boolean isMainProcess, String filePath) {
        Map<String, String> usermInfoMap = new HashMap<>();
        FileInputStream inputStream = null;
        try {
            File userInfoFile = getUserInfoFile(context,filePath);
            if (userInfoFile != null && userInfoFile.exists()) {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = factory.newPullParser();
                inputStream = new FileInputStream(userInfoFile);
                parser.setInput(inputStream, "utf-8");
                int event = parser.getEventType();
                while (event != parser.END_DOCUMENT) {
                    switch (event) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            final String name = parser.getName();
                            if (ANDROIDID.equals(name)) {
                                // nextText returns the element's text and leaves the parser on its
                                // END_TAG, so the next() below moves past it. Unknown tags are
                                // ignored.
                                String aid = parser.nextText();
                                logPrint("getUserInfoMapFromFile: androidId = " + aid);
                                usermInfoMap.put(ANDROIDID, aid);
                            } else if (USERID.equals(name)) {
                                String userId = parser.nextText();
                                logPrint("getUserInfoMapFromFile: userId = " + userId);
                                usermInfoMap.put(USERID, userId);
                            } else if (IMEI.equals(name)) {
                                String imei = parser.nextText();
                                logPrint("getUserInfoMapFromFile: imei = " + imei);
                                usermInfoMap.put(IMEI, imei);
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            break;
                        default:
                            break;
                    }
                    event = parser.next();
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        String aid = usermInfoMap.get(ANDROIDID);
        if (TextUtils.isEmpty(aid)) {
            usermInfoMap = synchronizedSpFromPhone(context, usermInfoMap, ANDROIDID, "", isMainProcess);
        } else if (isMainProcess) {
            saveValueToSp(context, ANDROIDID, aid);
        }
        String userId = usermInfoMap.get(USERID);
        if (TextUtils.isEmpty(userId)) {
            usermInfoMap = synchronizedSpFromPhone(context, usermInfoMap, USERID, "", isMainProcess);
        } else if (isMainProcess) {
            saveValueToSp(context, USERID, userId);
        }
        String imei = usermInfoMap.get(IMEI);
        if (TextUtils.isEmpty(imei)) {
            usermInfoMap = synchronizedSpFromPhone(context, usermInfoMap, IMEI, "", isMainProcess);
        } else if (isMainProcess) {
            saveValueToSp(context, IMEI, imei);
        }

        return usermInfoMap;
    }

    /**
     * 获取文件
     */
    private static File getUserInfoFile(Context context) {
        return getUserInfoFile(context, null);
    }

    /**
     * 获取文件
     */
    private static File getUserInfoFile(Context context, String filePath) {
        // The root directory ends with "/", so with filePath null and package com.example.app on
        // external storage this gives "<external root>/.com.example.app/.phoneInfo.cfg".
        String rootPath = getOwnAppRootDir(context, filePath) + ".phoneInfo.cfg";
        return new File(rootPath);
    }

    //同步sp和文件中的值
    private static synchronized Map<String, String> synchronizedSpFromPhone(Context context,
                                                               Map<String, String> userInfoMap,
                                                               final String key, String valueFxp,
                                                               boolean isMainProcess) {
        String valueFromSp;
        if (TextUtils.isEmpty(valueFxp)) {
            valueFromSp = getValueFromSp(context, key);
            logPrint("synchronizedSpAndFile: valueFromSp = " + key + ", value = " + valueFxp);
            if (TextUtils.isEmpty(valueFromSp)) {
                String value = null;
                switch (key) {
                    case ANDROIDID:
                        value = getAndroidIdFromPhone(context);
                        break;
                    case USERID:
                        // MODE_MULTI_PROCESS makes the "userInfo" preferences reload from disk,
                        // picking up a "uid" written by another process.
                        SharedPreferences usersp = context.getSharedPreferences(USERINFO,
                                Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ?
                                        context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                        value = usersp.getString("uid", null);
                        break;
                    case IMEI:
                        value = getImeiFromPhone(context);
                        break;
                }

                logPrint("synchronizedSpAndFile: value = " + value);
                if (!TextUtils.isEmpty(value) && isMainProcess) {
                    saveValueToSp(context, key, value);
                }
                valueFromSp = value;
            }
            // The key is always put, even with a null or empty value, so the map holds all three
            // keys after getUserInfoMapFromFile.
            userInfoMap.put(key, valueFromSp);
        }
        return userInfoMap;
    }

    /**
     * With filePath "foo": "<external root>/.foo/" when hasExternalStorage is true, otherwise
     * "/data/data/foo/". The trailing slash matters because callers append a file name directly.
     */
    public static String getOwnAppRootDir(Context context, String filePath) {
        String rootDir = null;
        if (TextUtils.isEmpty(filePath)) {
            filePath = context.getPackageName();
        }
        if (UserInfoUtil.hasExternalStorage(context)) {
            String fileName = "/." + filePath + "/";
            rootDir = Environment.getExternalStorageDirectory()
                    .toString() + fileName;
        }
        if (rootDir == null) {
            rootDir = "/data/data/" + filePath + "/";
        }
        return rootDir;
    }

    /**
     * 当前编译版本是否大于23
     * 并且在android 6.0以上是否有读取写入文件权限
     *
     * @param context
     * @return true当前环境可有读取写入文件
     * false当前环境不可读取写入文件
     */
    public static boolean hasExternalStorage(Context context) {
        // Below API 23, or when the app targets below 23, the method returns true without checking
        // the mount state.
        boolean state = true;

        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                && (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M)) {
            if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                // Even with permission granted, storage counts only when it is actually mounted.
                state = android.os.Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            } else {
                state = false;
            }
        }
        logPrint("hasExternalStorage: " + state);
        return state;
    }

    /**
     * 获取Android Id
     */
    public static String getAndroidIdFromPhone(Context context) {
        Log.d(TAG, "getAndroidIdFromPhone: ");
        String androidId = null;
        // A null context gives null rather than throwing.
        if (context != null) {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return androidId;
    }

    /**
     * Returns "" above API 28, when READ_PHONE_STATE is missing, or when the telephony call
     * throws.
     */
    @SuppressLint("MissingPermission")
    public static String getImeiFromPhone(Context context) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            return "";
        }
        String imei = "";
        if (hasReadPhonePermission(context)) {
            Log.d(TAG, "getImeiFromPhone: ");
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // getDeviceId before API 26. From 26 on, getImei is used, falling back to getMeid
                // when no IMEI is reported.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    imei = telephonyManager != null ? telephonyManager.getDeviceId() : null;
                } else {
                    imei = telephonyManager.getImei();
                    if (imei == null || imei.length() == 0) {
                        imei = telephonyManager.getMeid();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return imei;
    }

    public static boolean hasReadPhonePermission(Context context) {
        return checkPermission(context, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * 检查是否有权限
     */
    public static boolean checkPermission(Context context, String permission) {
        // Only apps running on and targeting API 23 or later get a runtime check; everything else
        // is treated as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
            int check = context.checkSelfPermission(permission);
            return (check == PackageManager.PERMISSION_GRANTED);
        } else {
            return true;
        }
    }

    /**
     * A pid stays fixed for the life of a process, so a cached name never becomes stale within it.
     */
    private static ConcurrentHashMap<Integer, String> processNameMap = new ConcurrentHashMap<>();

    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        if (processNameMap.containsKey(pid)) {
            return processNameMap.get(pid);
        }
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = mActivityManager.getRunningAppProcesses();
        if (runningAppProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo info : runningAppProcesses) {
                if (info.pid == pid) {
                    processNameMap.put(pid, info.processName);
                    return info.processName;
                }
            }
        }
        // Fallback runs "ps <pid>", skips the header line and takes the last whitespace-separated
        // column of the next line; for example "u0_a12 1234 ... com.example.app:remote" gives
        // "com.example.app:remote". Without a data line, null is returned and nothing is cached,
        // so later calls try again.
        Process process = null;
        BufferedReader reader = null;
        try {
            process = Runtime.getRuntime().exec("ps " + pid);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            reader.readLine();
            String line = reader.readLine();
            if (line != null) {
                String[] split = line.split("\\s+", Integer.MAX_VALUE);
                String processName = split[split.length - 1];
                processNameMap.put(pid, processName);
                return processName;
            }
            return null;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (process != null) {
                // Destroying the child process frees it whether parsing succeeded, returned early
                // or threw.
                process.destroy();
            }
        }
    }

    private static void logPrint(String msg) {
        // Debug output is written only when PhoneInfo.LOG_STATUS is true.
        if (PhoneInfo.LOG_STATUS) {
            Log.d(TAG, "MSG: " + msg);
        }
    }
}
