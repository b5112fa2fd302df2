/*
 * Handles package added, replaced and removed broadcasts. Each of these flags the
 * installed-packages cache for refresh and sets AccelerateFragment.needRefreshOnResume. Installs
 * and updates re-broadcast the event under an app-prefixed action, report an update when a base
 * APK path exists, delete downloaded APKs for the package and report an ad install. Real
 * uninstalls re-broadcast under a prefixed action and drop the package from acceleration if it is
 * being accelerated.
 */
package app.qualavik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galtenor.kxqp.gs.util.SpUtils;
import com.galtenor.kxqp.ui.CommonWebActivity;
import com.galtenor.kxqp.ui.fragment.AccelerateFragment;
import com.open.netacc.App;

import app.download2.GameDecorator;
import app.stats3.GameEventReporter;
import app.util.GameInfoUtil;
import download2.DownloadUtil;
import proxy.AccelerationManager;

import java.io.File;

public class PackageChangeReceiver extends BroadcastReceiver
{
    public static void sendInstalledBroadcast(Context context, String gamePkg)
    {
        // The action goes through GameDecorator.createActionName, so receivers must register the
        // same prefixed action string.
        Intent pkgInstalled = new Intent(GameDecorator.createActionName(context, ".act.installed"));
        pkgInstalled.putExtra("pkg", gamePkg);
        context.sendBroadcast(pkgInstalled);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (TextUtils.equals(action, Intent.ACTION_PACKAGE_ADDED) || TextUtils.equals(action, Intent.ACTION_PACKAGE_REPLACED))
        {
            SpUtils.getInstance(context, "sp_installed_packages_cache").commitBoolean("sp_installed_packages_cache_key_refresh", true);
            // The intent data is a "package:" URI, so its scheme-specific part is the bare package
            // name.
            String gamePkg = intent.getData().getSchemeSpecificPart();
            sendInstalledBroadcast(context, gamePkg);       //发送安装广播
            String apkPath = GameInfoUtil.getBaseApkPath(context, gamePkg);
            if (new File(apkPath).exists())
            {
                GameEventReporter.getInstance(context).reportUpdateAvailable(gamePkg);
            }
            DownloadUtil.deleteApkFiles(context, gamePkg);
            AccelerateFragment.needRefreshOnResume = true;
            CommonWebActivity.reportAdAppInstallSuccess(context);
        }
        else if (TextUtils.equals(action, Intent.ACTION_PACKAGE_REMOVED))
        {
            // The cache flag is set before the replacing check, so it is also set for the removal
            // half of an update.
            SpUtils.getInstance(context, "sp_installed_packages_cache").commitBoolean("sp_installed_packages_cache_key_refresh", true);
            String gamePkg = intent.getData().getSchemeSpecificPart();
            boolean isReplacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            // During an update the system sends this removal with EXTRA_REPLACING, followed by the
            // added/replaced broadcast that the branch above handles. Returning here keeps an
            // update from being treated as an uninstall.
            if (isReplacing)
            {
                return;
            }
            AccelerationManager instance = AccelerationManager.INSTANCE;
            if (instance.getAcceleratingGames().containsKey(gamePkg))
            {
                // 卸载了正在加速的App
                App.connectionInfos.remove(gamePkg);
                instance.startService("", gamePkg, false);
            }
            Intent pkgUninstalled = new Intent(GameDecorator.createActionName(context, ".act.uninstalled"));
            pkgUninstalled.putExtra("pkg", gamePkg);
            context.sendBroadcast(pkgUninstalled);
            AccelerateFragment.needRefreshOnResume = true;
        }
    }
}
