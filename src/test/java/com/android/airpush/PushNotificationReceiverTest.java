package com.android.airpush;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationReceiverTest {

    /** The older push's notification click, relayed by the receiver, opens its real intent and reports the click. */
    @Test
    public void clickOpensTheRealIntentAndReportsIt() {
        Application app = RuntimeEnvironment.getApplication();
        Intent real = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.example/notice/7"));
        real.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        real.putExtra("index", 7);
        real.putExtra("notification", "thirdApp");
        Intent click = new Intent(app, PushNotificationReceiver.class);
        click.putExtra("realIntent", real);
        app.sendBroadcast(click);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Intent report = shadowOf(app).getNextStartedService();
        assertEquals("com.galtenor.kxqp.action.notification.statistics", report.getAction());
        assertEquals("com.galtenor.kxqp.SmtServService", report.getComponent().getClassName());
        assertEquals(7, report.getIntExtra("index", 0));
        assertEquals("https://www.example/notice/7", shadowOf(app).getNextStartedActivity().getDataString());
    }
}
