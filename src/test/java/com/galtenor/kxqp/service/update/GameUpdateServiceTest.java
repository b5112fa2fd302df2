package com.galtenor.kxqp.service.update;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.gs.util.SpUtils;
import com.galtenor.kxqp.ui.activity.GameUpdateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.qualavik.PackageChangeReceiver;
import app.util.GameInfoUtil;

import static com.galtenor.kxqp.ui.GamesTestSupport.install;
import static com.galtenor.kxqp.ui.GamesTestSupport.server;
import static com.galtenor.kxqp.ui.GamesTestSupport.settle;
import static com.galtenor.kxqp.ui.GamesTestSupport.tap;
import static com.galtenor.kxqp.ui.GamesTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * G6: an installed game older than the server's is marked for update by the update check that the
 * accelerate tab starts (GameUpdateAction in SmtServService); the launch screen hands it to
 * GameUpdateService, which opens GameUpdateActivity; "立即更新" downloads the new APK, the
 * notification offers its install, and the installer installs the new version.
 */
@RunWith(RobolectricTestRunner.class)
public class GameUpdateServiceTest {

    @Test
    public void updatesAnOlderInstalledGame() throws Exception {
        server();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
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

        Robolectric.buildService(SmtServService.class, new Intent(app.getPackageName() + ".act.update")
                .setClass(app, SmtServService.class)).create().startCommand(0, 1);
        for (int i = 0; i < 100 && SpUtils.getInstance(app, "gameUpdate").getLong("lastRequestTime", 0) == 0; i++) {
            Thread.sleep(50);
        }
        Intent start = new Intent(app.getPackageName() + ".action_game_update").setClass(app, GameUpdateService.class)
                .putExtra("extra_game_pkg", old.packageName);
        Robolectric.buildService(GameUpdateService.class, start).create().startCommand(0, 1);
        settle();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(GameUpdateActivity.class.getName(), open.getComponent().getClassName());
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
