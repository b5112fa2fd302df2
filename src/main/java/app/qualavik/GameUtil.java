/*
 * Static helpers gather facts about the installed app and the device: version codes, labels, APK
 * paths, signing certificates and memory size. getSDKDataParam is the main consumer. It pulls
 * DeviceInfo values, getSignature, getTotalMemory and getCqid/getUqid into one JSON object, then
 * encrypts and URL-encodes it. getCqid falls back to readInfoDataValue, which finds its file
 * through getDataDirPath. The only shared mutable state is the signMd5 cache that getSignatureMd5
 * fills. Most helpers catch exceptions and return 0, null or an empty string instead of throwing.
 */
package app.qualavik;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import app.info.DeviceInfo;
import app.util.EncryptUtil;
import com.galtenor.kxqp.ui.MainActivity;
import log.Logger;
import fingerprint.FingerprintProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GameUtil
{
    /**
     * Created lazily by getInstance. GameUtil declares no instance fields, so this object carries
     * no state.
     */
    public static GameUtil instance = null;
    /**
     * Cache for getSignatureMd5. It stays empty until a lookup succeeds, so a failed lookup is
     * retried on the next call.
     */
    public static String signMd5 = "";

    public static void startMainWithExit(Context context)
    {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("exit", true);
        context.startActivity(intent);
    }

    /**
     * Returns 0 when the package is not installed or the lookup throws, so a 0 result cannot be
     * told apart from a failure.
     */
    public static int getVersionCode(Context context, String packageName)
    {
        try
        {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            return packageInfo.versionCode;
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    public static String getAppLabel(Context context)
    {
        try
        {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_INTENT_FILTERS);
            int labelResId = info.applicationInfo.labelRes;
            // labelRes is 0 when the label is not a string resource, and getString then throws;
            // the catch turns that into a null result.
            return context.getResources().getString(labelResId);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public static String getCqid(Context context)
    {
        if (context == null)
        {
            return "";
        }
        // getCqid and getUqid both read the "hello" preferences file in multi-process mode.
        SharedPreferences commpref = context.getSharedPreferences("hello", Context.MODE_MULTI_PROCESS);
        String cqid = commpref.getString("statistics_cqid", "");
        // A missing or empty stored value falls back to the "cqid" key of info.data. If that is
        // also empty or absent, the empty string is returned, not null.
        if (TextUtils.isEmpty(cqid))
        {
            String infoCqid = readInfoDataValue(context, "cqid");
            if (!TextUtils.isEmpty(infoCqid))
            {
                cqid = infoCqid;
            }
        }
        return cqid;
    }

    public static String getUqid(Context context)
    {
        if (context == null)
        {
            return "";
        }
        SharedPreferences commpref = context.getSharedPreferences("hello", Context.MODE_MULTI_PROCESS);
        // Unlike getCqid, there is no info.data fallback here; a missing key gives "".
        return commpref.getString("statistics_uqid", "");
    }

    /**
     * Reads <data dir>/game_res/info.data as UTF-8, joins its lines without separators and parses
     * the result as one JSON object. Returns optString(key), which is "" for a missing key.
     * Returns null when the file is missing, empty, not valid JSON or unreadable.
     */
    public static String readInfoDataValue(Context mContext, String key)
    {
        BufferedReader bufrea = null;
        File file = new File(getDataDirPath(mContext) + "game_res/" + "info.data");
        if (file.exists())
        {
            try
            {
                InputStreamReader in = new InputStreamReader(new FileInputStream(file), "UTF-8");
                bufrea = new BufferedReader(in);
                String line;
                StringBuilder result = new StringBuilder();
                while ((line = bufrea.readLine()) != null)
                {
                    result.append(line);
                }
                if (result.length() > 0)
                {
                    try
                    {
                        JSONObject jb = new JSONObject(result.toString());
                        return jb.optString(key);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Closing the BufferedReader also closes the wrapped reader and stream. This runs
                // even when the value is returned from inside the try.
                if (bufrea != null)
                {
                    try
                    {
                        bufrea.close();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    /**
     * @Description 查找包的apk
     */
    public static String findApkPath(Context context, String packageName)
    {
        if (packageName == null || packageName.length() == 0)
        {
            return null;
        }
        // Fallback guesses used when the package manager lookup fails: the bare package folder and
        // the first numbered install folder.
        String dir = "/data/app/" + packageName;
        String apk = "/data/app/" + packageName + "-1/base.apk";
        try
        {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            dir = new File(appInfo.sourceDir).getAbsolutePath();// sourceDir是全路径，可以直接用
            apk = dir;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Resolution order: dir if it exists, otherwise apk if it exists, otherwise the first of
        // dir-1/base.apk through dir-99/base.apk that exists, otherwise null. Example: the lookup
        // fails, /data/app/com.x and com.x-1/base.apk are missing, and com.x-2/base.apk exists.
        // The loop stops at i=2 and returns that path.
        if (!new File(dir).exists())
        {
            if (!new File(apk).exists())
            {
                for (int i = 1; i < 100; i++)
                {
                    String sdirPath = dir + "-" + i + "/base.apk";
                    if (new File(sdirPath).exists())
                    {
                        dir = sdirPath;
                        break;
                    }
                }
                // If no probe matched, apk becomes the unchanged dir, which is already known not
                // to exist, so null follows.
                apk = dir;
            }
            if (!new File(apk).exists())
            {// 判断正常位置是否有apk
                return null;
            }
            return apk;
        }
        return dir;
    }

    public static GameUtil getInstance()
    {
        if (instance == null)
        {
            instance = new GameUtil();
        }
        return instance;
    }

    /**
     * Hashes the first signer's toCharsString form with md5 and stores it in signMd5. Later calls
     * return the cache without a package manager query. On failure the cache stays empty and "" is
     * returned.
     */
    public static String getSignatureMd5(Context context)
    {
        if (!TextUtils.isEmpty(signMd5))
        {
            return signMd5;
        }
        try
        {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            String signStr = signatures[0].toCharsString();
            signMd5 = md5(signStr);
            Logger.d("GameUtil", "getSignStr:" + signStr);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return signMd5;
    }

    /**
     * Returns the MD5 of the UTF-8 bytes as lowercase hex through BigInteger, which drops leading
     * zeros. A digest starting with byte 0x0f gives 31 characters instead of 32. Null or empty
     * input gives "".
     */
    public static String md5(final String s)
    {
        if (TextUtils.isEmpty(s))
        {
            return "";
        }
        try
        {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] byteArray = s.getBytes("UTF-8");
            digest.update(byteArray, 0, byteArray.length);
            final byte[] md5bytes = digest.digest();
            BigInteger bi = new BigInteger(1, md5bytes);
            return bi.toString(16);
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Takes the parent of getFilesDir by cutting at the last slash and keeping that slash, so
     * "/a/b/files" becomes "/a/b/". Callers append relative paths such as "game_res/" directly.
     */
    public static String getDataDirPath(Context mContext)
    {
        StringBuilder s = new StringBuilder(mContext.getFilesDir().toString());
        return s.substring(0, s.lastIndexOf("/")) + "/";
    }

    /**
     * Returns "" for a null context, or when building, encrypting or encoding the payload fails.
     */
    public static String getSDKDataParam(Context context)
    {
        String strSDKParam = "";
        if (context == null)
            return strSDKParam;
        String sdkver = DeviceInfo.getSdkVersionString();
        String andver = DeviceInfo.getOsVersion();
        String pkg = context.getPackageName();
        String model = DeviceInfo.getModel();
        String screen = DeviceInfo.getScreenResolution(context);
        String nettype = DeviceInfo.getNetworkType(context);
        String sign = GameUtil.getSignature(context);
        String totalmem = GameUtil.getTotalMemory();
        String aid = DeviceInfo.getDeviceId(context);
        String fp = FingerprintProvider.getFingerprint(context);
        String cqid = getCqid(context);
        String uqid = getUqid(context);

        try
        {
            JSONObject jb = new JSONObject();
            // Null or empty values are left out rather than sent as empty fields.
            if (sdkver != null && sdkver.length() > 0)
            {
                jb.put("sdkver", sdkver);
            }
            if (andver != null && andver.length() > 0)
            {
                jb.put("andver", andver);
            }
            if (pkg != null && pkg.length() > 0)
            {
                jb.put("pkg", pkg);
            }
            if (model != null && model.length() > 0)
            {
                jb.put("model", model);
            }
            if (screen != null && screen.length() > 0)
            {
                jb.put("screen", screen);
            }
            if (nettype != null && nettype.length() > 0)
            {
                jb.put("nettype", nettype);
            }
            if (totalmem != null && totalmem.length() > 0)
            {
                // The memory string goes under the key "meminfo", for example "3.67GB".
                jb.put("meminfo", totalmem);
            }
            if (aid != null && aid.length() > 0)
            {
                jb.put("aid", aid);
            }
            if (fp != null && fp.length() > 0)
            {
                jb.put("fp", fp);
            }
            // cqid and uqid are checked only for null, so empty strings are still sent.
            if (cqid != null)
            {
                jb.put("cqid", cqid);
            }
            if (uqid != null)
            {
                jb.put("uqid", uqid);
            }
            // abtest
            String abtest = "";
            // abTest is always present, with an empty value.
            jb.put("abTest", abtest);
            if (sign != null && sign.length() > 0)
            {
                jb.put("sign", sign);
            }
            // Order matters: the JSON string is encrypted first, then URL-encoded in UTF-8 so the
            // result fits in a query string.
            String json = jb.toString();
            String encrypted = EncryptUtil.encrypt(json);
            strSDKParam = URLEncoder.encode(encrypted, "UTF-8");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return strSDKParam;
    }

    /**
     * Reads the first signer of an APK file on disk rather than an installed package. It returns
     * the full toCharsString, without the 128-character cut that getSignature applies. Returns ""
     * for a null context, an empty path or a file that cannot be parsed.
     */
    public static String getArchiveSignature(Context mContext, String apk)
    {
        String signStr = "";
        if (mContext == null || TextUtils.isEmpty(apk))
        {
            return signStr;
        }
        try
        {
            PackageInfo info = mContext.getPackageManager().getPackageArchiveInfo(apk, PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            signStr = signatures[0].toCharsString();
            Logger.d("GameUtil", "getSignStr\t" + apk + "\t" + signStr);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return signStr;
    }

    public static String getSignature(Context mContext)
    {
        String signStr = "";
        try
        {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;

            signStr = signatures[0].toCharsString();

            // Only the first 128 hex characters are kept; shorter strings pass unchanged. A failed
            // lookup returns "".
            if (signStr != null && signStr.length() > 128)
            {
                signStr = signStr.substring(0, 128);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return signStr;
    }

    public static String getTotalMemory()
    {
        long initial_memory = 0;
        try
        {
            FileReader file_reader = new FileReader("/proc/meminfo");
            BufferedReader buffered_reader = new BufferedReader(file_reader, 8192);
            // The first line of /proc/meminfo has the form "MemTotal: <n> kB", so the second
            // whitespace-separated token is n in kilobytes.
            initial_memory = Long.valueOf(buffered_reader.readLine().split("\\s+")[1]);
            buffered_reader.close();
        }
        catch (Exception ex)
        {
            // 读取失败时按0处理
        }
        // Any read or parse failure leaves 0, which is reported as "0KB". Units step by 1024 from
        // kB: 512 gives "512KB", 524288 shifted right by 10 gives "512MB", and 3848740 / 1048576
        // gives "3.67GB".
        if (initial_memory < 1024)
        {
            return String.valueOf(initial_memory) + "KB";
        }
        else if (initial_memory < (1024 * 1024))
        {
            return String.valueOf((initial_memory >> 10)) + "MB";
        }
        else
        {
            // Locale.ENGLISH keeps a dot as the decimal separator on devices whose locale uses a
            // comma.
            return String.format(Locale.ENGLISH, "%.2fGB", initial_memory / 1024f / 1024f);
        }
    }

    public static Uri getFileUri(Context context, @NonNull File file)
    {
        // The authority is the package name plus ".fileProvider". It must match a FileProvider
        // authority declared in the manifest, or getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
    }
}
