package com.galtenor.kxqp.download.service;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * InstallService reports a split install's session result (the PendingIntent that
 * DownloadUtil.installSplitApks commits the session with) as the app's split-install broadcast, and
 * opens the installer's confirmation when the user must act.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallServiceTest {

    @Test
    public void relaysTheSessionResultAndOpensTheConfirmation() {
        Application app = RuntimeEnvironment.getApplication();
        Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        Intent pending = new Intent("com.mibelor.na.action.install_splits_status")
                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
                .putExtra(PackageInstaller.EXTRA_PACKAGE_NAME, "com.example.tinygame")
                .putExtra(Intent.EXTRA_INTENT, confirm);
        Intent success = new Intent("com.mibelor.na.action.install_splits_status")
                .putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS)
                .putExtra(PackageInstaller.EXTRA_PACKAGE_NAME, "com.example.tinygame");
        InstallService service = Robolectric.buildIntentService(InstallService.class).create().get();
        service.onHandleIntent(pending);
        service.onHandleIntent(success);

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(2, sent.size());
        for (Intent intent : sent) {
            assertEquals("com.mibelor.na_action_split_install_callback", intent.getAction());
        }
        Bundle first = sent.get(0).getBundleExtra("bundle");
        assertEquals(PackageInstaller.STATUS_PENDING_USER_ACTION, first.getInt("status"));
        assertEquals(PackageInstaller.STATUS_SUCCESS, sent.get(1).getBundleExtra("bundle").getInt("status"));
        assertEquals("com.example.tinygame", sent.get(1).getBundleExtra("bundle").getString("pkg"));
        assertEquals(confirm.getAction(), shadowOf(app).getNextStartedActivity().getAction());
    }
}
