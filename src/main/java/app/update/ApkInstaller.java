/*
 * Starts installation of a downloaded game for one package. On Android 8.0 and above, install
 * first checks that the app may request package installs. If not, it opens the settings page and
 * stops. Split APK sets are installed on an IO thread through DownloadUtil. A single APK file is
 * handed to the system installer through a VIEW intent. On both paths that go ahead, the install
 * time is stored per package and a load event is reported to BI.
 */
package app.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.SpUtils;
import com.galtenor.kxqp.ui.fragment.AccelerateFragment;

import app.util.GameInfoUtil;
import app.util.MiuiInstallNotice;
import app.stats3.BiReporter;
import download2.DownloadUtil;
import log.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class ApkInstaller {
    /**
     * Locates the split APKs and the game cache directory, and keys the stored install time.
     */
    public String packageName;
    /**
     * Path of the single APK file. It is used only when the package has no split APKs.
     */
    public String apkPath;

    public ApkInstaller(String packageName, String apkPath) {
        this.packageName = packageName;
        this.apkPath = apkPath;
    }

    /**
     * Installs the split APKs from the package's game cache directory. install calls it on an IO
     * thread.
     */
    private void installSilently(@NonNull Context context) {
        DownloadUtil.INSTANCE.installSplitApks(context, GameInfoUtil.getGameCacheDir(context, packageName), packageName);
    }

    public void install(@NonNull Context context) {
        Logger.d("Install", "apkPath:" + apkPath);
        try {
            //适配8.0应用安装权限设置 android.permission.REQUEST_INSTALL_PACKAGES
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // When this permission is missing, the user is sent to this app's unknown-sources
                // settings page and install returns without installing. install has to be called
                // again once the permission is granted.
                boolean hasInstallPermission = context.getPackageManager().canRequestPackageInstalls();
                if (!hasInstallPermission) {
                    //请求安装未知应用来源的权限
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                            Uri.parse("package:" + context.getPackageName()));
                    // NEW_TASK is required here because context need not be an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return;
                }
            }

            if (DownloadUtil.INSTANCE.hasSplitApks(context, packageName)) {
                // When the notice is still required, install returns without installing, recording
                // the time or reporting.
                if (MiuiInstallNotice.isNoticeNotRequired(context)) {
                    ThreadPool.io(() -> installSilently(context));
                } else {
                    return;
                }
            } else {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {// 适配Android 7.0
                    Logger.d("Install", "startInstallApp");
                    File apkFile = new File(apkPath);
                    Uri apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", apkFile);
                    Logger.d("Install", "apkUri:" + apkUri);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                } else {
                    Logger.d("Install", "apkUri:" + Uri.fromFile(new File(apkPath)));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
                }

                // Flags the installed-package cache for refresh, and tells AccelerateFragment to
                // refresh on resume, because the installer may change the installed set.
                SpUtils.getInstance(context, "sp_installed_packages_cache").commitBoolean("sp_installed_packages_cache_key_refresh", true);
                context.startActivity(intent);
                AccelerateFragment.needRefreshOnResume = true;
            }

            // Formatted in the device's default time zone as yyyy-MM-dd HH:mm:ss. For package p,
            // the key is sp_update_time_p, so each package keeps only its latest time.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            String time = sdf.format(new Date());
            SpUtils spUtils = SpUtils.getInstance(context, "sp_installed_packages_cache");
            spUtils.commitString("sp_update_time_" + packageName, time);
            Logger.d("Install", "install pkg=" + packageName + ", time=" + time);

            HashMap<String, Object> params = new HashMap<>();
            params.put("game_packagename", packageName);
            params.put("current_situation", "");
            params.put("is_start", "");
            BiReporter.reportLoadEvent(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
