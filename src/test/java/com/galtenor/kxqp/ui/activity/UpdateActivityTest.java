package com.galtenor.kxqp.ui.activity;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.galtenor.kxqp.service.update.UpdateService;
import com.mibelor.na.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import app.me.MeFragment;

import static com.galtenor.kxqp.ui.GamesTestSupport.install;
import static com.galtenor.kxqp.ui.GamesTestSupport.server;
import static com.galtenor.kxqp.ui.GamesTestSupport.settle;
import static com.galtenor.kxqp.ui.GamesTestSupport.texts;
import static com.galtenor.user.account.AccountTestSupport.meTab;
import static com.galtenor.user.account.AccountTestSupport.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The me tab's "检查更新" asks the server for the app's version; a newer one opens UpdateActivity
 * with the update dialog, whose button hands the APK's address to the phone's download manager;
 * when it reports the download complete, App's receiver hands the file to the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {

    @Test
    public void downloadsAndInstallsTheNewerApp() throws Exception {
        server();
        Application app = RuntimeEnvironment.getApplication();
        // the app's own update check, a service started by its action
        assertEquals(UpdateService.class.getName(), app.getPackageManager().resolveService(
                new Intent(app.getPackageName() + ".action_check_update").setPackage(app.getPackageName()), 0).serviceInfo.name);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MeFragment me = meTab();
        Intent open = tapRow(me, "checkUpdate");
        assertEquals(UpdateActivity.class.getName(), open.getComponent().getClassName());
        Robolectric.buildActivity(UpdateActivity.class, open).setup();
        settle();
        assertTrue(String.join("|", texts()), String.join("|", texts()).contains("New version"));
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();

        // the phone's download manager fetches the file to the request's destination and announces it
        DownloadManager downloads = app.getSystemService(DownloadManager.class);
        ShadowDownloadManager shadow = shadowOf(downloads);
        long id = app.getSharedPreferences("download_sp", 4).getLong("downloadId", -1);
        DownloadManager.Request request = shadow.getRequest(id);
        File apk = new File(shadowOf(request).getDestination().getPath());
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
            Files.copy(in, apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        settle();

        Intent started;
        do {
            started = shadowOf(app).getNextStartedActivity();
        } while (!Intent.ACTION_INSTALL_PACKAGE.equals(started.getAction()));
        PackageInfo installed = install(started, apk.getPath());
        assertEquals(200, installed.versionCode);
        assertEquals(app.getPackageName(), installed.packageName);
    }

    /** A second update screen over the first: the first one's dialog closes that screen, and the second's button still downloads. */
    @Test
    public void aSecondUpdateScreenKeepsItsDialogWorking() throws Exception {
        server();
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent open = tapRow(meTab(), "checkUpdate");
        UpdateActivity first = Robolectric.buildActivity(UpdateActivity.class, open).setup().get();
        settle();
        UpdateActivity second = Robolectric.buildActivity(UpdateActivity.class, open).setup().get();
        settle();
        assertTrue(first.isFinishing());
        assertFalse(second.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        assertTrue(app.getSharedPreferences("download_sp", 4).getLong("downloadId", -1) >= 0);
    }
}
