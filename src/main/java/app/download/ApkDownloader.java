/*
 * Wraps the Android system DownloadManager to enqueue an APK download from a URL and later look up
 * its status by the returned id. getInstance lazily creates one shared instance, which keeps the
 * application context and a DownloadManager handle. startDownload allows Wi‑Fi and mobile
 * networks, shows a notification on completion, and returns the enqueue id or -1.
 * getDownloadStatus takes that id and reports a DownloadManager status constant.
 */
package app.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import log.Logger;

public class ApkDownloader {
	public static ApkDownloader instance;
	public DownloadManager downloadManager;
	public Context context;

	/**
	 * Stores the application context rather than the passed one, so the shared instance does not
	 * hold on to an Activity.
	 */
	public ApkDownloader(Context context) {
		this.downloadManager = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
		this.context = context.getApplicationContext();
	}

	/**
	 * The context is only used on the first call; later calls return the existing instance and
	 * ignore their argument.
	 */
	public static ApkDownloader getInstance(Context context) {
		if (instance == null) {
			instance = new ApkDownloader(context);
		}
		return instance;
	}

	/**
	 * The label becomes the saved file name, e.g. a label of "Foo" gives "Foo.apk".
	 */
	public String getAppName() {
		PackageManager pm = context.getPackageManager();
		ApplicationInfo applicationInfo = context.getApplicationInfo();
		return applicationInfo.loadLabel(pm).toString();
	}

	public static final String FILE_NAME = ".apk";

	private static final String TAG = "ApkFileDownloadManager";

	public DownloadManager getDownloadManager() {
		return downloadManager;
	}

	/**
	 * Returns the status of the given download, or -1 if it is not found.
	 */
	public int getDownloadStatus(long downloadId) {
		DownloadManager.Query query = new DownloadManager.Query()
				.setFilterById(downloadId);
		Cursor c = downloadManager.query(query);
		if (c != null) {
			try {
				// An empty cursor means the id is unknown; the finally block closes the cursor on
				// both the return and fall-through paths.
				if (c.moveToFirst()) {
					return c.getInt(c
							.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
				}
			} finally {
				c.close();
			}
		}
		return -1;
	}

	public long startDownload(String url) {

		Uri uri = Uri.parse(url);
		if (uri != null) {
			DownloadManager manager = (DownloadManager) context
					.getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Request request = new DownloadManager.Request(uri);
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
					| DownloadManager.Request.NETWORK_MOBILE);
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

			// When external storage is not mounted no destination is set, so DownloadManager keeps
			// its default location.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS,
						getAppName() + FILE_NAME);
			}

			// An enqueue failure is logged and turns into the same -1 result as a null Uri.
			try {
				long downloadId = manager.enqueue(request);
				Logger.i(TAG, "startDownload: ----downloadId: " + downloadId);
				return downloadId;
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "ApkFileDownloadManager/startDownload:" + e.toString());
			}
		}
		return -1;
	}
}
