package com.android.spush;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.galtenor.kxqp.SmtServService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushPullTest {

    /** A new application for each test: the push database's helper, a process-wide singleton, is made anew too. */
    @Before
    public void newPushDatabase() throws Exception {
        java.lang.reflect.Field helper = SPushDBHelper.class.getDeclaredField("mSPushDBHelper");
        helper.setAccessible(true);
        helper.set(null, null);
    }

    /** The host service pulls the stand-in's messages, stores them and announces them as notifications. */
    @Test
    public void pullStoresAndAnnouncesTheMessages() throws Exception {
        StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<SmtServService> service = Robolectric.buildService(SmtServService.class).create();
        service.withIntent(new Intent(app.getPackageName() + SPushUtils.ACTION_PUSH_PULL_INFO_FORCE)).startCommand(0, 1);
        Intent stored = null;
        for (int i = 0; i < 200 && stored == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                if ((app.getPackageName() + SPushUtils.ACTION_PUSH_SAVE_DB_OVER_ALARM).equals(started.getAction())) {
                    stored = started;
                }
            }
        }
        assertEquals(4, SPushDBHelper.getInstance(app).queryNotDeletedItems().size());
        boolean announced = false;
        for (Intent b : shadowOf(app).getBroadcastIntents()) {
            announced |= (app.getPackageName() + SPushService.ACTION_NEW_PUSH_MSG).equals(b.getAction());
        }
        assertTrue(announced);

        service.withIntent(stored).startCommand(0, 2);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        for (int i = 0; i < 100 && shadowOf(manager).size() < 4; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        List<String> titles = new ArrayList<>();
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            titles.add(n.extras.getString(Notification.EXTRA_TITLE));
        }
        assertTrue(titles.toString(), titles.contains("周末加速活动") && titles.contains("服务通知") && titles.contains("账号安全提示"));
    }
}
