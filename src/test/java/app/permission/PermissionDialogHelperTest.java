package app.permission;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.ui.UserInfoEditActivity;
import com.galtenor.kxqp.ui.images.ImageShowActivity;
import com.galtenor.user.account.AccountTestSupport;
import com.mibelor.na.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.me.MeFragment;
import app.util.NotificationPermissionHelper;
import permission.ActionListener;

import static com.galtenor.user.account.AccountTestSupport.nextScreen;
import static com.galtenor.user.account.AccountTestSupport.tapRow;
import static com.galtenor.user.account.AccountTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The storage prompt before the avatar picker, and the notification prompt of the me tab. */
@RunWith(RobolectricTestRunner.class)
public class PermissionDialogHelperTest {

    @Test
    public void explainsStorageThenAsksTheSystemBeforeThePicker() throws Exception {
        AccountTestSupport.server();
        UserInfoEditActivity profile = AccountTestSupport.openProfile("13800000002");
        profile.findViewById(R.id.rl_user_icon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(profile).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        shadowOf(profile.getApplication()).grantPermissions(request.requestedPermissions);
        profile.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(ImageShowActivity.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void notificationsAreTurnedOnInTheAppsSettings() throws Exception {
        AccountTestSupport.server();
        NotificationManager notifications = (NotificationManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(notifications).setNotificationsEnabled(false);
        MeFragment me = AccountTestSupport.meTab();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, tapRow(me, "notification").getAction());

        // back from the settings: still off is denied, turned on is granted
        FragmentActivity page = me.requireActivity();
        List<String> answers = new ArrayList<>();
        ActionListener listener = new ActionListener() {
            @Override
            public void onGranted() {
                answers.add("granted");
            }

            @Override
            public void onDenied() {
                answers.add("denied");
            }
        };
        NotificationPermissionHelper.requestNotificationPermission("我的页面", page, listener);
        Intent settings = nextScreen();
        shadowOf(page).receiveResult(settings, Activity.RESULT_CANCELED, null);
        waitUntil(() -> answers.size() == 1);
        NotificationPermissionHelper.requestNotificationPermission("我的页面", page, listener);
        settings = nextScreen();
        shadowOf(notifications).setNotificationsEnabled(true);
        shadowOf(page).receiveResult(settings, Activity.RESULT_CANCELED, null);
        waitUntil(() -> answers.size() == 2);
        assertEquals(List.of("denied", "granted"), answers);
    }
}
