/*
 * Wraps the platform DownloadManager to fetch a single APK, then looks up its state and stored
 * location by the id that enqueue returns. A caller first calls startDownload and keeps the
 * returned id. It later passes that id to getDownloadStatus, getDownloadPath or getDownloadUri,
 * all of which query the system service held in dm. The one shared instance keeps the application
 * context, which also supplies the app label used as the file name.
 */
package com.galtenor.kxqp.download;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.galtenor.kxqp.gs.util.LogUtil;

/**
 * @Description 下载单个apk文件
 */
public class ApkFileDownloadManager {

    private static final String TAG = "ApkFileDownloadManager";
    /**
     * Created lazily by the first getInstance call; contexts passed on later calls are ignored.
     */
    private static ApkFileDownloadManager instance;
    private android.app.DownloadManager dm;
    private Context context;

    private ApkFileDownloadManager(Context context) {
        dm = (android.app.DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        this.context = context.getApplicationContext();
    }

    public static ApkFileDownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new ApkFileDownloadManager(context);
        }
        return instance;
    }

    /**
     * 开始下载
     */
    public long startDownload(String urlStr) {
        Uri uri = Uri.parse(urlStr);
        if (uri != null) {
            //传入下载地址，生成一个下载请求
            android.app.DownloadManager dm = (android.app.DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            android.app.DownloadManager.Request request = new android.app.DownloadManager.Request(uri);
            request.setAllowedNetworkTypes(android.app.DownloadManager.Request.NETWORK_MOBILE | android.app.DownloadManager.Request.NETWORK_WIFI);
            //下载中及下载完成后都显示通知
            request.setNotificationVisibility(android.app.DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            /*设置下载后文件存放的位置: 应用外部私有目录下的Download目录*/
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // The file is named after the app label, so a label of Foo gives Foo.apk; when
                // external storage is not mounted, no destination is set on the request.
                request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, getAppName() + ".apk");
            }
            //将下载请求放入队列, return `downloadId`,用于以后查询文件下载路径、状态信息
            try {
                // Exceptions from enqueue are caught below, so the method falls through to -1
                // instead of throwing.
                Long downloadId = dm.enqueue(request);
                LogUtil.i(TAG, "startDownload: ----downloadId: "+downloadId);
                return downloadId;
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "ApkFileDownloadManager/startDownload:" + e.toString());
            }
        }
        // -1 signals that no download was queued, and callers must check for it before using the
        // id in the query methods.
        return -1;
    }

    /**
     * 获取已下载文件路径
     */
    public String getDownloadPath(long downloadId) {
        android.app.DownloadManager.Query query = new android.app.DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = dm.query(query);
        if (cursor != null) {
            try {
                // An id unknown to the system gives an empty cursor, so the method returns null;
                // the finally block closes the cursor on every path.
                if (cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndexOrThrow(android.app.DownloadManager.COLUMN_LOCAL_URI));
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 获取已下载文件URI
     */
    public Uri getDownloadUri(long downloadId) {
        return dm.getUriForDownloadedFile(downloadId);
    }

    public android.app.DownloadManager getDm() {
        return dm;
    }

    /**
     * 获取apk文件下载状态
     */
    public int getDownloadStatus(long downloadId) {
        android.app.DownloadManager.Query query = new android.app.DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = dm.query(query);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // The value is one of the platform STATUS_ constants; -1 below means the query
                    // gave no cursor or the id was not found.
                    return cursor.getInt(cursor.getColumnIndexOrThrow(android.app.DownloadManager.COLUMN_STATUS));
                }
            } finally {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * 获取应用名
     */
    public String getAppName() {
        PackageManager packageManager = context.getPackageManager();
        //返回App的名称
        return context.getApplicationInfo().loadLabel(packageManager).toString();
    }

}
