package com.galtenor.kxqp.ui.images;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;

import com.android.feedback.impl.images.ActivityShowImagesTest;
import com.mibelor.na.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;

import app.image.picker.ImageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A caller asks ImageManager for a cropped picture (the profile's avatar): the picker lists the
 * device's images, the tapped one goes to the crop screen, and the cropped square comes back to
 * the caller as a bitmap.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageShowActivityTest {

    @Test
    public void pickedImageComesBackCropped() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        ActivityShowImagesTest.deviceWithOneImage();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<Bitmap> cropped = new AtomicReference<>();
        ImageManager.getInstance().startCropActivity(caller, new ImageManager.BitmapCallback() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                cropped.set(bitmap);
            }

            @Override
            public void onError(String message) {
            }
        });
        ImageShowActivity picker = Robolectric.buildActivity(ImageShowActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        for (int i = 0; i < 100 && picker.folders == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        GridView grid = picker.findViewById(R.id.gv_image_show);
        // cell 0 is the camera, cell 1 the device's image
        grid.getAdapter().getView(1, null, grid).performClick();

        ShadowActivity.IntentForResult crop = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(400, crop.intent.getIntExtra("outputX", 0));
        // the crop app writes its square to the output the picker gave it
        try (FileOutputStream out = new FileOutputStream(picker.cameraImagePath)) {
            Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        assertTrue(crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT) != null);
        shadowOf(picker).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

        assertEquals(400, cropped.get().getWidth());
        assertTrue(picker.isFinishing());
    }

    /** A rotated picker gets the loader's cursor again, already read once: it still lists the image. */
    @Test
    public void rotatedPickerStillListsTheImage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        ActivityShowImagesTest.deviceWithOneImage();
        ActivityController<ImageShowActivity> controller = Robolectric.buildActivity(ImageShowActivity.class).setup();
        for (int i = 0; i < 100 && controller.get().folders == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ImageShowActivity rotated = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rotated.folders.get(0).images.size());
    }
}
