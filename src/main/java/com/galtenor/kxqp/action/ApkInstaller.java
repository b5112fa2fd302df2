/*
 * Starts installing a downloaded game package for one package name and APK path. On Android 8.0
 * and later, install first checks whether this app may request package installs; if not, it opens
 * the system screen for granting that and stops, and nothing here resumes the install afterwards.
 * Packages with split APKs are handed to a background task that installs from the game's cache
 * directory. A single APK is opened in the system installer through a view intent. After either
 * path starts, a load event for the install attempt is reported.
 */
package com.galtenor.kxqp.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import com.galtenor.kxqp.executor.BackgroundExecutor;
import com.galtenor.kxqp.download.install.ApkInstallKt;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.SpUtils;
import com.galtenor.kxqp.statistics.BiAction;
import com.galtenor.kxqp.util.GameInfoUtil;
import com.galtenor.kxqp.util.MiuiInstallNotice;

import java.io.File;
import java.util.HashMap;

public class ApkInstaller {
    /**
     * packageName drives the split-APK check, the cache directory and the reported event; apkPath
     * is read only for logging and the single-APK intent.
     */
    public String packageName;
    public String apkPath;

    public ApkInstaller(String packageName, String apkPath) {
        this.packageName = packageName;
        this.apkPath = apkPath;
    }

    public void install(final Context context) {
        LogUtil2.d("Install","apkPath:" + apkPath);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // 检查是否有安装应用请求权限
                boolean hasInstallPermission = context.getPackageManager().canRequestPackageInstalls();
                if (!hasInstallPermission) {
                    // 如果没有权限，启动设置界面（Activity）
                    Intent installIntent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + context.getPackageName()));
                    // NEW_TASK lets the settings screen start even when context is not an
                    // Activity, such as an application context.
                    installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(installIntent);
                    // Returning here starts no install and reports no event.
                    return;
                }
            }
            // Split-APK packages install in the background, and only when shouldShowNotice is
            // true. Otherwise nothing is installed and the event below is not reported.
            if (ApkInstallKt.hasSplitApks(context, packageName)) {
                if (MiuiInstallNotice.shouldShowNotice(context)) {
                    // Runs off the caller's thread, so the event below is reported before the
                    // split install finishes.
                    BackgroundExecutor.execute(() -> downloadThenInstall(context));
                } else {
                    return;
                }
            } else {
                Intent apkIntent = new Intent();
                apkIntent.setAction(Intent.ACTION_VIEW);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    LogUtil2.d("Install","startInstallApp");
                    File apkFile = new File(apkPath);
                    Uri apkUri = FileProvider.getUriForFile(
                            context,
                            context.getPackageName() + ".fileProvider", apkFile);
                    LogUtil2.d("Install","apkUri:" + apkUri);
                    // Without this read grant the installer cannot open the content URI.
                    apkIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    apkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    apkIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                } else {
                    LogUtil2.d("Install","apkUri:" + Uri.fromFile(new File(apkPath)));
                    apkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    apkIntent.setDataAndType(Uri.fromFile(new File(apkPath)),
                            "application/vnd.android.package-archive");
                }
                // The refresh flag is stored before startActivity, so it stays set even if the
                // launch throws.
                SpUtils.getInstance(context, "sp_installed_packages_cache")
                    .commitBoolean("sp_installed_packages_cache_key_refresh", true);
                context.startActivity(apkIntent);
            }

            // 埋点，是否安装
            HashMap<String, Object> params = new HashMap<>();
            params.put("game_packagename", packageName);
            params.put("current_situation", "安装");
            params.put("is_start", "是");
            BiAction.reportLoadEvent(params);

        } catch (Exception e) {
            // Any failure, such as a missing file or provider, is only printed, and the event is
            // then skipped.
            e.printStackTrace();
        }
    }

    /**
     * Uses the game's cache directory rather than apkPath.
     */
    private void downloadThenInstall(Context context) {
        ApkInstallKt.installSplitApks(context, GameInfoUtil.getGameCacheDir(context, packageName), packageName);
    }
}
