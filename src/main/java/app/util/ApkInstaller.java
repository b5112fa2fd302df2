/*
 * Drives a self-update of this app from a downloaded APK. startOrInstallDownload reads the last
 * download id and an expected digest from the "download_sp" preferences, then asks the system
 * download manager for that download's state. A finished download is checked by MD5 and archive
 * version before an install intent is fired; in any other case a fresh download is enqueued and
 * its id recorded. The stored id is the state shared between calls: enqueueDownload writes it and
 * the next call reads it back. installApkFile separately opens an existing APK file in the system
 * installer.
 */
package app.util;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import app.download.ApkDownloader;
import app.qualavik.GameUtil;

import com.galtenor.kxqp.gs.util.SpUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class ApkInstaller {

    //对比版本
    public static boolean isNewerVersion(PackageInfo packageInfo, Context context) {
        if (packageInfo == null) {
            return false;
        }
        // Only an archive with this app's own package name can count as newer; any other package
        // yields false. With an installed versionCode of 41, an archive at 42 returns true and one
        // at 41 returns false.
        String currentPkgName = context.getPackageName();
        String pkgName = packageInfo.packageName;
        if (pkgName.equals(currentPkgName)) {
            PackageInfo currentPkgInfo;
            try {
                currentPkgInfo = context.getPackageManager().getPackageInfo(currentPkgName, 0);
                if (packageInfo.versionCode > currentPkgInfo.versionCode) {
                    return true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 计算文件的 MD5 值
     */
    public static String fileMd5(String filePath) {
        // Returns null for an empty path, a missing file or any read or digest error, so callers
        // read null as "cannot verify".
        if (filePath == null || filePath.length() == 0) {
            return null;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }

        final int BUFFER_LENGTH = 1024;
        byte[] buffer = new byte[BUFFER_LENGTH];
        MessageDigest md5Digest;
        InputStream fis;
        int len;
        try {
            md5Digest = MessageDigest.getInstance("MD5");
            fis = new FileInputStream(file);
            while ((len = fis.read(buffer, 0, BUFFER_LENGTH)) != -1) {
                md5Digest.update(buffer, 0, len);
            }
            fis.close();
            byte[] md5 = md5Digest.digest();
            StringBuffer hexValue = new StringBuffer();
            for (int i = 0; i < md5.length; i++) {
                int val = ((int) md5[i]) & 0xff;
                // Adding 0x100 forces three hex digits, and substring(1) drops the leading one,
                // which zero-pads each byte: 0x0a gives 266, then "10a", then "0a". The 16-byte
                // digest therefore becomes 32 lowercase characters.
                hexValue.append(Integer.toString(val + 0x100, 16).substring(1));
            }
            return hexValue.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 开始或安装apk
     *
     */
    public static long startOrInstallDownload(Context con, String url) {

        // An id of -1 means no download is recorded. The digest defaults to the literal "MD5",
        // which a 32-character hex digest cannot equal, so a missing digest sends a finished
        // download down the remove-and-redownload path.
        long downloadId = SpUtils.getInstance(con, "download_sp").getLong("downloadId", -1L);
        String downloadSpMD5 = SpUtils.getInstance(con, "download_sp").getString("MD5", "MD5");
        new StringBuilder().append(" downloadId: ").append(downloadId).append(" md5: ").append(downloadSpMD5);
        if (downloadId != -1) {
            ApkDownloader downloader = ApkDownloader.getInstance(con);
            int status = downloader.getDownloadStatus(downloadId);
            new StringBuilder().append("status: ").append(status);

            // Only a successful download can lead to installation, and then the existing id is
            // returned. Failed, pending, running and paused states all enqueue a new download and
            // return its id.
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                Uri uri = getDownloadUri(con, downloadId);
                if (uri != null) {

                    String downloadedFilePath = uri.getPath();
                    String mD5 = fileMd5(downloadedFilePath);

                    if (mD5 != null) {

                        // A matching digest is not enough on its own: the archive must also be
                        // this app with a higher version. Otherwise the finished entry is removed
                        // and a new download starts.
                        if (mD5.equals(downloadSpMD5)) {//如果两个文件的MD5 相同
                            //下载已完成,开始App安装
                            PackageInfo localPkgInfo = getArchivePackageInfo(con, downloadedFilePath);
                            boolean isNewer = isNewerVersion(localPkgInfo, con);
                            if (isNewer) {
                                installApk(con, uri);
                                return downloadId;
                            }
                            downloader.getDownloadManager().remove(downloadId);
                        } else {
                            downloader.getDownloadManager().remove(downloadId);
                        }
                    } else {
                        downloader.getDownloadManager().remove(downloadId);
                    }
                }
                // Also reached when the local URI is null; in that case the old entry stays in the
                // download manager.
                return enqueueDownload(con, url);
            } else if (status == DownloadManager.STATUS_FAILED) {
                //启动下载
                return enqueueDownload(con, url);
            } else {
                //启动下载
                return enqueueDownload(con, url);

            }
        } else {
            return enqueueDownload(con, url);
        }
    }

    /**
     * Parses the APK without installing it. An unreadable file gives null, which isNewerVersion
     * turns into false.
     */
    public static PackageInfo getArchivePackageInfo(Context con, String downlaodFilePath) {
        PackageInfo pkgInfo = con.getPackageManager().getPackageArchiveInfo(downlaodFilePath, PackageManager.GET_ACTIVITIES);
        if (pkgInfo != null) {
            return pkgInfo;
        }
        return null;
    }

    public static Intent buildInstallIntent(Uri uri) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_INSTALL_PACKAGE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(uri);
        return intent;
    }


    /**
     * Returns the parsed local URI of this id's row, or null when no row exists. The cursor is
     * closed in finally on both returns. Callers use the URI's path as a filesystem path.
     */
    public static Uri getDownloadUri(Context con, Long downloadId) {
        DownloadManager dm = (DownloadManager) con.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor c = dm.query(query);
        try {
            if (c.moveToFirst()) {
                String localUrl = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                return Uri.parse(localUrl);
            }
            return null;
        } finally {
            c.close();
        }
    }

    /**
     * Persisting the id lets the next startOrInstallDownload find this download. The expected MD5
     * is not written here.
     */
    public static long enqueueDownload(Context con, String url) {
        ApkDownloader downloader = ApkDownloader.getInstance(con);
        long downloadId = downloader.startDownload(url);

        SpUtils.getInstance(con, "download_sp").putLong("downloadId", downloadId);
        return downloadId;
    }

    public static void installApk(Context con, Uri uri) {
        if (uri != null) {
            String filePath = uri.getPath();
            Uri apkUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                apkUri = FileProvider.getUriForFile(con, con.getPackageName() + ".fileProvider", new File(filePath));
            } else {
                apkUri = Uri.fromFile(new File(filePath));
            }
            Intent intent = buildInstallIntent(apkUri);
            // The read grant lets the installer open the content URI. FLAG_ACTIVITY_NEW_TASK is
            // needed because the context may not be an activity.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            con.startActivity(intent);
        }
    }

    /**
     * 安装Apk文件
     */
    public static void installApkFile(final Context context, final File file) {
        // Returns quietly for a null context or a null or missing file. Unlike installApk, it uses
        // ACTION_VIEW with the APK MIME type and, from N on, takes its URI from
        // GameUtil.getFileUri.
        if (context == null || file == null || !file.exists()) {
            return;
        }
        new StringBuilder().append("file = ").append(file.getAbsolutePath());
        Intent i = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 由于没有在Activity环境下启动Activity,设置下面的标签
            i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//24兼容启动activity需要添加TASK
            Uri contentUri = GameUtil.getFileUri(context, file);
            i.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri contentUri = Uri.fromFile(file);
            i.setDataAndType(contentUri, "application/vnd.android.package-archive");
        }
        // A failure to start the installer, such as no activity handling the intent, is caught and
        // printed, so the caller gets no signal.
        try {
            context.startActivity(i);//安装应用的界面
        } catch (Exception e) {
            e.printStackTrace();
            new StringBuilder().append("exception = ").append(e.getMessage());
        }
    }
}
