package com.android.socket;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.init2.SocketKeepAliveTask;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZMSocketClientTest {

    /** The keep-alive task's socket receives a message the push server sends and shows it as a notification, once. */
    @Test
    public void socketMessageArrivesAsANotification() throws Exception {
        StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        new SocketKeepAliveTask(app).run();
        // what the process's ON_RESUME does; twice, as a second resume must not open a second socket
        ZMSocketClient.INSTANCE.syncStatus();
        ZMSocketClient.INSTANCE.syncStatus();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Notification shown = sendAndWait(manager);
        assertNotNull(shown);
        assertEquals("Line back", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your node is online", shown.extras.getString(Notification.EXTRA_TEXT));
        // the same message again (a server's retry) is dropped
        manager.cancel(9002);
        assertNull(sendAndWait(manager));
    }

    private static Notification sendAndWait(NotificationManager manager) throws Exception {
        HttpURLConnection send = (HttpURLConnection) new URL("http://push.example/push/socket/send").openConnection();
        send.setDoOutput(true);
        try (OutputStream out = send.getOutputStream()) {
            out.write(("{\"type\":\"notification\",\"data\":{\"msg_id\":9002,\"title\":\"Line back\","
                    + "\"content\":\"Your node is online\",\"click_url\":\"https://www.example/notice/9002\"}}").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, send.getResponseCode());
        Notification shown = null;
        for (int i = 0; i < 40 && shown == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            shown = shadowOf(manager).getNotification(9002);
        }
        return shown;
    }
}
