package com.galtenor.kxqp.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.galtenor.kxqp.ui.images.ImageShowActivity;
import com.galtenor.user.account.AccountTestSupport;
import com.google.gson.JsonObject;
import com.mibelor.na.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import account.dialog.UserManager;
import standin.AccountEndpoints;
import standin.FeedbackEndpoints;

import static com.galtenor.user.account.AccountTestSupport.nextScreen;
import static com.galtenor.user.account.AccountTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile's nickname, gender and birthday go to the server, and a picked picture becomes the avatar. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoEditActivityTest {

    /** The phone's media store, holding one picture (the gallery that the picker lists). */
    public static class Gallery extends ContentProvider {
        static File picture;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case MediaStore.MediaColumns.DATA: row[i] = picture.getPath(); break;
                    case MediaStore.MediaColumns.DISPLAY_NAME: row[i] = picture.getName(); break;
                    case MediaStore.MediaColumns.MIME_TYPE: row[i] = "image/png"; break;
                    default: row[i] = 600;
                }
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void savesTheEditedProfileAndUploadsThePickedAvatar() throws Exception {
        AccountTestSupport.server();
        UserInfoEditActivity profile = AccountTestSupport.openProfile("13800000002");
        JsonObject account = AccountEndpoints.accounts.get("13800000002");

        // the avatar: a picture picked from the gallery and cropped by the phone's crop app is uploaded
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Gallery.picture = new File(profile.getCacheDir(), "photo.png");
        Bitmap photo = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (OutputStream out = new FileOutputStream(Gallery.picture)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Robolectric.setupContentProvider(Gallery.class, "media");
        // FileProvider keeps each authority's folders from its first use; this test's data folder is new
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        profile.findViewById(R.id.rl_user_icon).performClick();
        ImageShowActivity picker = Robolectric.buildActivity(ImageShowActivity.class, nextScreen()).setup().get();
        waitUntil(() -> picker.imageGrid.getChildCount() > 1);
        picker.imageGrid.getChildAt(1).performClick();
        Intent crop = shadowOf(picker).getNextStartedActivityForResult().intent;
        // the crop app writes the square to the file that the picker named
        try (OutputStream out = new FileOutputStream(picker.cameraImagePath)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(picker).receiveResult(crop, Activity.RESULT_OK, null);
        waitUntil(() -> !UserManager.getInstance().getHeadIcon(profile).isEmpty());
        String avatar = UserManager.getInstance().getHeadIcon(profile);
        assertTrue(FeedbackEndpoints.files.keySet().stream().anyMatch(avatar::endsWith));
        assertEquals(avatar, account.get("headIconUrl").getAsString());

        // nickname, gender and birthday are saved when the page is left
        profile.findViewById(R.id.rl_user_nickname).performClick();
        Dialog nickname = ShadowDialog.getLatestDialog();
        ((EditText) nickname.findViewById(R.id.et_nickname)).setText("小明");
        nickname.findViewById(R.id.tv_ok).performClick();
        profile.findViewById(R.id.rl_user_sex).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.tv_man).performClick();
        profile.findViewById(R.id.rl_user_birthday).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "2000年1月1日".equals(profile.birthday));
        profile.findViewById(R.id.iv_back).performClick();
        waitUntil(profile::isFinishing);
        assertEquals("小明", account.get("nickname").getAsString());
        assertEquals(1, account.get("sex").getAsInt());
        assertEquals(profile.birthday, account.get("birthday").getAsString());
        assertEquals("小明", UserManager.getInstance().getNickname(profile));
    }
}
