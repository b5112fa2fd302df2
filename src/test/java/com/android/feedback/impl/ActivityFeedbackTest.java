package com.android.feedback.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.android.feedback.R;
import com.galtenor.kxqp.ui.activity.FeedbackActivity;
import com.galtenor.kxqp.ui.activity.PickPictureActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import app.util.FeedbackUtil;
import imagepicker.ImageData;
import standin.FeedbackEndpoints;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Feedback with an image: the image goes to the file store with a token, the feedback to the server. */
@RunWith(RobolectricTestRunner.class)
public class ActivityFeedbackTest {

    @Test
    public void feedbackWithImageReachesTheServer() throws Exception {
        StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        File image = new File(app.getCacheDir(), "shot.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // the me tab's feedback entry (MeClickListener) opens the screen through FeedbackUtil
        Activity me = Robolectric.buildActivity(Activity.class).setup().get();
        FeedbackUtil.showFeedback(me, 0);
        Intent intent = shadowOf(me).getNextStartedActivity();
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();

        // an empty text gives the code's message and sends nothing
        activity.findViewById(R.id.btn_commit).performClick();
        assertEquals(activity.getString(R.string.feedback_opinion_content), ShadowToast.getTextOfLatestToast());

        // the second issue type ("other"); the picker hands back an image (clicks within 300 ms of the last one are dropped)
        activity.mainTypeGrid.performItemClick(null, 1, 1);
        Thread.sleep(350);
        activity.findViewById(R.id.iv_capture).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PickPictureActivity.class.getName(), pick.getComponent().getClassName());
        ImageData picked = new ImageData();
        picked.path = image.getAbsolutePath();
        picked.displayName = image.getName();
        Bundle bundle = new Bundle();
        bundle.putSerializable("image", picked);
        shadowOf(activity).receiveResult(pick, 1, new Intent().putExtra("image", bundle));
        assertEquals(1, activity.imagePaths.size());

        ((EditText) activity.findViewById(R.id.edt_opinion)).setText("The game disconnects every few minutes");
        ((EditText) activity.findViewById(R.id.edt_contact)).setText("13800000000");
        Thread.sleep(350);
        activity.findViewById(R.id.btn_commit).performClick();

        JsonObject sent = null;
        for (int i = 0; i < 200 && activity.successLayout.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        synchronized (FeedbackEndpoints.feedbacks) {
            sent = FeedbackEndpoints.feedbacks.get(FeedbackEndpoints.feedbacks.size() - 1);
        }
        assertEquals("The game disconnects every few minutes", sent.get("content").getAsString());
        assertEquals("13800000000", sent.get("contact_info").getAsString());
        assertEquals(10, sent.get("type").getAsInt());
        String link = sent.getAsJsonArray("picture").get(0).getAsString();
        String key = link.substring("https://img.files-cdn.example/".length());
        assertTrue("the image is in the file store", FeedbackEndpoints.files.containsKey(key));
        assertEquals(View.VISIBLE, activity.successLayout.getVisibility());
    }
}
