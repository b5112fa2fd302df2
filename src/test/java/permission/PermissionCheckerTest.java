package permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.util.PermissionDialogHandler;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionCheckerTest {

    @Test
    public void asksForStorageAndReportsTheUsersAnswer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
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
        PermissionChecker checker = PermissionChecker.create(activity)
                .setPermissionInfo("storage", "", Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .setDialogHandler(new PermissionDialogHandler());
        checker.request(listener);
        shadowOf(Looper.getMainLooper()).idle();

        // the system dialog is up; the user allows it
        android.content.Intent dialog = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] asked = dialog.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        shadowOf(activity.getApplication()).grantPermissions(asked);
        PermissionRequestFragment fragment = (PermissionRequestFragment) activity.getFragmentManager().getFragments().get(0);
        fragment.onRequestPermissionsResult(fragment.getArguments().getInt("request_code"), asked,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of("granted"), answers);

        // granted now: a new request answers at once
        checker.request(listener);
        assertEquals(List.of("granted", "granted"), answers);
    }
}
