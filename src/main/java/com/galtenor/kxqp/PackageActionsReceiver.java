/*
 * Handles package install, replace and full-removal broadcasts. It re-broadcasts the package name
 * under app-specific actions, removes a cached APK, records an install event and writes a refresh
 * flag to shared preferences. Install and replace share one path. A removal that is part of a
 * replace is skipped, so an update runs only the install path.
 */
package com.galtenor.kxqp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.download.handle.GameDecorate;
import com.galtenor.kxqp.gs.util.SpUtils;
import com.galtenor.kxqp.statistics.StaticsAction;
import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.util.GameInfoUtil;
import proxy.AccelerationManager;

import java.io.File;

public class PackageActionsReceiver extends BroadcastReceiver {

    private static final String TAG = "PackageActionsReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (TextUtils.equals(action, Intent.ACTION_PACKAGE_ADDED) || TextUtils.equals(action, Intent.ACTION_PACKAGE_REPLACED)) {
            // The package name is the scheme-specific part of the package: data URI.
            String packageName = intent.getData().getSchemeSpecificPart();
            whenInstalled(context, packageName);

            String apkPath = GameInfoUtil.getApkCachePath(context, packageName);
            File file = new File(apkPath);
            // The install is reported to statistics only when a cached APK exists for the package;
            // the file is deleted either way.
            if (file.exists()) {
                StaticsAction.getInstance(context).INSTALL_SUCCESSS(packageName);
            }
            FileUtil.deleteFile(apkPath);
            // Both branches write true to this same key in the same preferences file.
            SpUtils.getInstance(context, "sp_installed_packages_cache").commitBoolean("sp_installed_packages_cache_key_refresh", true);
        } else if (TextUtils.equals(action, Intent.ACTION_PACKAGE_REMOVED)
                && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            // Reached only for a removal without EXTRA_REPLACING. During an update, the removal
            // carries that extra and is followed by a replace broadcast.
            String packageName = intent.getData().getSchemeSpecificPart();
            Log.d(TAG, "onReceive: " + packageName + "\t");

            // startService is called only for packages that have an entry in connectStartTimes.
            if(AccelerationManager.connectStartTimes.containsKey(packageName)){
                AccelerationManager.startService("",packageName,false);
            }

            // 广播被卸载的包名
            Intent act = new Intent(GameDecorate.getWholeAction(context, ".act.uninstalled"));
            // Listeners receive the removed package under the "pkg" extra, the same key the
            // install broadcast uses.
            act.putExtra("pkg", packageName);
            context.sendBroadcast(act);

            SpUtils.getInstance(context, "sp_installed_packages_cache").commitBoolean("sp_installed_packages_cache_key_refresh", true);
        }
    }

    /**
     * Public and static, so other code can announce an install the same way: the ".act.installed"
     * action resolved by GameDecorate, with the package under "pkg".
     */
    public static void whenInstalled(Context context, String pkg) {
        Intent i = new Intent(GameDecorate.getWholeAction(context, ".act.installed"));
        i.putExtra("pkg", pkg);
        context.sendBroadcast(i);
    }
}
