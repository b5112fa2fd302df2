package com.galtenor.kxqp.service.update;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.gs.util.SpUtils;
import com.galtenor.kxqp.ui.activity.GameLaunchActivity;
import com.galtenor.kxqp.ui.activity.GameUpdateActivity;
import com.github.shadowsocks.bg.VpnService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowVpnService;

import java.util.ArrayList;
import java.util.List;

import app.qualavik.PackageChangeReceiver;
import app.util.GameInfoUtil;
import proxy.AccelerationManager;

import static com.galtenor.kxqp.support.AccelerateTestSupport.runStartedServices;
import static com.galtenor.kxqp.support.AccelerateTestSupport.waitUntil;
import static com.galtenor.kxqp.ui.GamesTestSupport.install;
import static com.galtenor.kxqp.ui.GamesTestSupport.server;
import static com.galtenor.kxqp.ui.GamesTestSupport.settle;
import static com.galtenor.kxqp.ui.GamesTestSupport.tap;
import static com.galtenor.kxqp.ui.GamesTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An installed game older than the server's is marked for update by the update check that the
 * accelerate tab starts (GameUpdateAction in SmtServService); with the server's update switch on,
 * the launch screen, once the game is accelerated, hands it to GameUpdateService instead of starting
 * it, which opens GameUpdateActivity; "立即更新" downloads the new APK, the notification offers its
 * install, and the installer installs the new version.
 */
@RunWith(RobolectricTestRunner.class)
public class GameUpdateServiceTest {

    @Test
    public void updatesAnOlderInstalledGame() throws Exception {
        server();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // the user has let the accelerate tab read the installed apps (its "去开启")
        SpUtils.getInstance(app, "sp_config").putBoolean("SP_KEY_VIVO_CHANNEL_SHOW_PERMISSION_DIALOG", true);
        IntentFilter packages = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packages.addDataScheme("package");
        app.registerReceiver(new PackageChangeReceiver(), packages);
        PackageInfo old = new PackageInfo();
        old.packageName = "com.example.tinygame";
        old.versionCode = 1;
        old.applicationInfo = new ApplicationInfo();
        old.applicationInfo.packageName = old.packageName;
        old.applicationInfo.nonLocalizedLabel = "迷你小镇";
        shadowOf(app.getPackageManager()).installPackage(old);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + old.packageName)));
        settle();

        // the main screen's start: the configuration (the server's game update switch) and the update check
        ServiceController<SmtServService> background = Robolectric.buildService(SmtServService.class).create();
        for (String action : new String[]{".act.UpdateConfiguration", ".act.update"}) {
            background.withIntent(new Intent(app.getPackageName() + action).setClass(app, SmtServService.class)).startCommand(0, 1);
        }
        assertTrue(waitUntil(() -> SpUtils.getInstance(app, "gameUpdate").getLong("lastRequestTime", 0) != 0
                && SpUtils.getInstance(app, "sp_configuration").getBoolean("SP_KEY_CAN_UPDATE_OVERSEAS_GAMES", false)));

        // the tab's update prompt answered "取消": the launch screen accelerates the game, then opens its update
        AccelerationManager.INSTANCE.stopService(); // as in a new process, the core runs nothing yet
        VpnService.connected.clear();
        ShadowVpnService.setPrepareResult(null);
        Robolectric.buildActivity(GameLaunchActivity.class, new Intent()
                .putExtra("PROXY_APPS", old.packageName).putExtra("CAN_SPEED", 1)).setup();
        List<String> ran = new ArrayList<>();
        for (int i = 0; i < 3 && !ran.contains(GameUpdateService.class.getName()); i++) {
            waitUntil(() -> {
                try {
                    ran.addAll(runStartedServices());
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                return ran.contains(GameUpdateService.class.getName());
            });
        }
        settle();
        Intent open = shadowOf(app).getNextStartedActivity();
        while (open != null && !new ComponentName(app, GameUpdateActivity.class).equals(open.getComponent())) {
            open = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(open);
        Robolectric.buildActivity(GameUpdateActivity.class, open).setup();
        settle();
        tap("立即更新");
        settle();

        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Notification done = shadowOf(notifications).getNotification(old.packageName.hashCode());
        assertEquals("迷你小镇下载完成，点击安装", shadowOf(done).getContentText().toString());
        Intent installIntent = shadowOf(done.contentIntent).getSavedIntent();
        PackageInfo installed = install(installIntent, GameInfoUtil.getBaseApkPath(app, old.packageName));
        assertEquals(3, installed.versionCode);
    }
}
