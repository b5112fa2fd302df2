package com.android.feedback.impl.images;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;

import com.galtenor.kxqp.ui.activity.PickPictureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import imagepicker.ImageData;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The feedback picker lists the device's images and hands the tapped one back to its caller. */
@RunWith(RobolectricTestRunner.class)
public class ActivityShowImagesTest {
    public static File image;

    /** The device's media store, holding one image (the columns asked for, in their order). */
    public static class Media extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            Map<String, Object> row = new HashMap<>();
            row.put(MediaStore.Images.Media._ID, 1L);
            row.put(MediaStore.Images.Media.DISPLAY_NAME, image.getName());
            row.put(MediaStore.Images.Media.DATA, image.getAbsolutePath());
            row.put(MediaStore.Images.Media.SIZE, image.length());
            row.put(MediaStore.Images.Media.WIDTH, 8);
            row.put(MediaStore.Images.Media.HEIGHT, 8);
            row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            row.put(MediaStore.Images.Media.DATE_ADDED, 1L);
            MatrixCursor c = new MatrixCursor(projection);
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            c.addRow(values);
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /** Puts one image on the device and its media store. */
    public static void deviceWithOneImage() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM");
        dir.mkdirs();
        image = new File(dir, "shot.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ProviderInfo info = new ProviderInfo();
        info.authority = "media";
        Robolectric.buildContentProvider(Media.class).create(info);
    }

    @Test
    public void tappedImageIsReturned() throws Exception {
        deviceWithOneImage();
        // the feedback screen's picker (FeedbackActivity.openAlbum)
        ActivityController<PickPictureActivity> controller = Robolectric.buildActivity(PickPictureActivity.class).setup();
        ActivityShowImages activity = controller.get();
        for (int i = 0; i < 100 && activity.folders == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("DCIM", activity.folders.get(1).name);

        GridView grid = activity.findViewById(com.android.feedback.R.id.gv_image_show);
        grid.getAdapter().getView(1, null, grid).performClick();

        assertEquals(1, shadowOf(activity).getResultCode());
        Bundle bundle = shadowOf(activity).getResultIntent().getBundleExtra("image");
        assertEquals(image.getAbsolutePath(), ((ImageData) bundle.getSerializable("image")).path);
    }

    @Test
    public void imagesStayListedAfterRotation() throws Exception {
        deviceWithOneImage();
        ActivityController<PickPictureActivity> controller = Robolectric.buildActivity(PickPictureActivity.class).setup();
        for (int i = 0; i < 100 && controller.get().folders == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the loader keeps its cursor, read to its end, and hands it to the new screen
        controller.recreate();
        ActivityShowImages activity = controller.get();
        for (int i = 0; i < 100 && activity.folders == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, activity.folders.size());
    }
}
