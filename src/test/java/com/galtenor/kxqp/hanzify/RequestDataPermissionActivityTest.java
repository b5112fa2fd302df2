package com.galtenor.kxqp.hanzify;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import app.qualavik.LiveDataBus;
import app.storage2.AndroidDataUriHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * HanzifyManager opens this screen (type 0 with the game's package) to get the game's
 * Android/data folder; the folder the user picks is kept and the grant is announced on the bus
 * that HanzifyManager observes.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestDataPermissionActivityTest {

    @Test
    public void asksForTheGamesDataFolderAndAnnouncesTheGrant() {
        List<Object> grants = new ArrayList<>();
        LiveDataBus.get().with("EVENT_DATA_PERMISSION_GRANT").observeForever(grants::add);
        Intent start = new Intent().putExtra("type", 0).putExtra("pkg", "com.example.tinygame");
        ActivityController<RequestDataPermissionActivity> controller =
                Robolectric.buildActivity(RequestDataPermissionActivity.class, start).setup();
        RequestDataPermissionActivity activity = controller.get();

        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        assertEquals(DocumentsContract.buildDocumentUri(AndroidDataUriHelper.AUTHORITY,
                "primary:Android/data/com.example.tinygame"), picker.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI));

        Uri tree = AndroidDataUriHelper.treeUri("com.example.tinygame");
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(tree, activity.getContentResolver().getPersistedUriPermissions().get(0).getUri());
        assertEquals(1, grants.size());
        assertEquals(Boolean.TRUE, grants.get(0));
        assertTrue(activity.isFinishing());
    }
}
