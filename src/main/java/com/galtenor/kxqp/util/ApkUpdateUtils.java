/*
 * Checks for, downloads and installs an update APK for the running app. download reads a saved
 * download id from the "download_sp" preferences and asks ApkFileDownloadManager for that
 * download's status. It reuses the finished file only when its MD5 equals the saved "MD5" value
 * and compare finds this app's package at a higher versionCode; otherwise it removes the old
 * record, and start begins a new download and saves its id. hasAlreadyDownloaded runs the same
 * file checks without side effects, and startInstall turns the local file into an install intent.
 */
package com.galtenor.kxqp.util;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.galtenor.kxqp.download.ApkFileDownloadManager;
import com.galtenor.kxqp.gs.util.SpUtils;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

public class ApkUpdateUtils {

    public static final String TAG = "ApkUpdateUtils";
    /**
     * Preference key under which start records the latest download id; reading back -1 means none
     * has been saved.
     */
    private static final String KEY_DOWNLOAD_ID = "downloadId";

    /**
     * Returns this app's versionCode, or -1 when the lookup throws NameNotFoundException.
     */
    public int getLocalVersionCode(Context context){
        int localVersion = -1;
        PackageManager pm =context.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            localVersion = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return localVersion;
    }

    //下载之前判断是否已经下载
    public static boolean hasAlreadyDownloaded(Context context) {
        // True only for a successful download whose file hashes to the saved MD5 and holds a newer
        // build of this app; unlike download, it removes nothing and starts nothing.
        SpUtils sp = SpUtils.getInstance(context,"download_sp");
        long downloadId = sp.getLong(KEY_DOWNLOAD_ID, -1L);
        // If no MD5 was saved, the default text can never equal a 32-character hex digest, so the
        // check below fails.
        String md5 = sp.getString("MD5", "MD5");
        if(downloadId == -1) return false;
        ApkFileDownloadManager downloadManager = ApkFileDownloadManager.getInstance(context);
        int status = downloadManager.getDownloadStatus(downloadId);
        Log.d("Update-Helper", "status: " + status);
        Uri uri = getUri(context, downloadId);
        if (uri != null && status == DownloadManager.STATUS_SUCCESSFUL) {
            String path = uri.getPath();
            // The MD5 test runs first, so the archive is parsed only when the hash matches.
            return md5.equals(computeFileMd5(path)) && compare(getApkInfo(context, path), context);
        }
        return false;
    }

    /**
     * 计算File的md5校验和
     */
    public static String computeFileMd5(String filePath) {
        // Returns null for a null or empty path, a missing file, or any read or digest error;
        // otherwise a 32-character lowercase hex string.
        if (filePath == null || filePath.length() == 0) return null;

        String md5 = null;
        File file = new File(filePath);
        if (!file.exists()) return md5;

        byte[] buffer = new byte[1024];
        int len;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            FileInputStream in = new FileInputStream(file);
            // Only the len bytes actually read are hashed, so a short last chunk is handled
            // correctly.
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
            byte[] bytes = digest.digest();
            StringBuffer md5sb = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                // Adding 0x100 forces three hex digits and substring(1) keeps the last two, which
                // zero-pads: byte 0x0a gives 266, "10a", then "0a"; byte -1 gives 511, "1ff", then
                // "ff".
                md5sb.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
            }
            md5 = md5sb.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return md5;
    }

    /**
     * Returns the id of the download it reuses or starts; a finished download is installed and its
     * id returned only when every check passes, and each failed check removes the record from the
     * system DownloadManager.
     */
    public static long download(Context context, String url) {
        SpUtils sp = SpUtils.getInstance(context,"download_sp");
        long downloadId = sp.getLong(KEY_DOWNLOAD_ID, -1L);
        String md5 = sp.getString("MD5", "MD5");
        Log.d("Update-Helper", " downloadId: " + downloadId + " md5: " + md5);
        if (downloadId != -1) {
            ApkFileDownloadManager downloadManager = ApkFileDownloadManager.getInstance(context);
            int status = downloadManager.getDownloadStatus(downloadId);
            Log.d("Update-Helper", "status: " + status);
            switch (status) {
                // This case has no break: after a removal, or when getUri returns null, control
                // falls into the next case and a new download starts.
                case DownloadManager.STATUS_SUCCESSFUL:
                    Uri uri = getUri(context, downloadId);
                    if (uri != null) {
                        String path = uri.getPath();
                        String fileMd5 = computeFileMd5(path);
                        if (fileMd5 != null) {
                            if (fileMd5.equals(md5)) {
                                PackageInfo info = getApkInfo(context, path);
                                if (compare(info, context)) {
                                    startInstall(context, uri);
                                    return downloadId;
                                }
                                downloadManager.getDm().remove(downloadId);
                            } else {
                                downloadManager.getDm().remove(downloadId);
                            }
                        } else {
                            downloadManager.getDm().remove(downloadId);
                        }
                    }
                case DownloadManager.STATUS_FAILED://如果失败，重新下载
                    return start(context, url);
                // Pending, running, paused or any other status also starts a new download instead
                // of waiting on the old one.
                default:
                    return start(context, url);
            }
        } else {
            return start(context, url);
        }
    }

    private static long start(Context context, String url) {
        ApkFileDownloadManager downloadManager = ApkFileDownloadManager.getInstance(context);
        long downloadId = downloadManager.startDownload(url);
        // Overwriting the saved id means later calls track only the newest download.
        SpUtils.getInstance(context,"download_sp").putLong(KEY_DOWNLOAD_ID, downloadId);
        return downloadId;
    }

    public static void startInstall(Context context, Uri uri) {
        if (uri != null) {
            String path = uri.getPath();
            Uri u;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                File file = new File(path);
                u = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
            } else {
                u = Uri.fromFile(new File(path));
            }

            Intent install = getInstallIntent(u);
            // NEW_TASK allows starting from a non-activity context, and the read grant lets the
            // installer open the content URI.
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(install);
        }
    }

    public static Intent getInstallIntent(Uri uri) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.INSTALL_PACKAGE");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setData(uri);
        return intent;
    }

    /**
     * Returns the download's local URI from the first matching row, or null if the id has no row
     * or the download has no local file yet.
     */
    public static Uri getUri(Context context, Long downloadId) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(
                Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        try {
            if (cursor.moveToFirst()) {
                String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                return localUri != null ? Uri.parse(localUri) : null;
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    private static PackageInfo getApkInfo(Context context, String path) {
        PackageManager pm = context.getPackageManager();
        // Parses the archive without installing it; the result is null when the file cannot be
        // parsed.
        PackageInfo pi = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
        if (pi != null) {
            return pi;
        }
        return null;
    }

    /**
     * True only when the archive has this app's package name and a strictly higher versionCode,
     * e.g. installed 41 and archive 42; equal versions, a null archive or a failed lookup give
     * false.
     */
    private static boolean compare(PackageInfo apkInfo, Context context) {
        if (apkInfo == null) return false;
        String localPackage = context.getPackageName();
        if (apkInfo.packageName.equals(localPackage)) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(localPackage, 0);
                if (apkInfo.versionCode > packageInfo.versionCode) {
                    return true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
