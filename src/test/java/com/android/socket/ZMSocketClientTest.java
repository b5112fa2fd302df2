package com.android.socket;

import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.messaging.SocketEventListener;
import app.messaging.SocketMessage;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZMSocketClientTest {

    /** P5: the socket connects, a stored notification arrives once, and a message goes out. */
    @Test
    public void socketDeliversNotificationsAndSendsMessages() throws Exception {
        StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        List<NotificationInfo> notifications = new CopyOnWriteArrayList<>();
        List<Boolean> states = new CopyOnWriteArrayList<>();
        ZMSocketClient.dispatchMessage(new SocketMessage("notification", "{\"uqid\":\"u-1\",\"manufacturer\":\"test\"}"));
        ZMSocketClient.connect("push.example", 8888).registerCallback(new SocketEventListener() {
            @Override
            public void onNotification(NotificationInfo n) {
                notifications.add(n);
            }

            @Override
            public void onConnectionState(boolean connected, String reason) {
                states.add(connected);
            }

            @Override
            public void onCommand(Command command) {
            }
        });
        ZMSocketClient.init(app);
        // what the process's ON_RESUME does; twice, as a second resume must not open a second socket
        ZMSocketClient.INSTANCE.syncStatus();
        ZMSocketClient.INSTANCE.syncStatus();
        for (int i = 0; i < 100 && notifications.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(1, notifications.size());
        assertEquals(9001, notifications.get(0).getId());
        assertEquals("https://www.example/notice/9001", notifications.get(0).getDeeplink());
        assertEquals(true, states.get(0));
        String registrations = "";
        for (int i = 0; i < 50 && !registrations.contains("u-1"); i++) {
            Thread.sleep(50);
            registrations = new String(new java.net.URL("http://push.example/push/socket/registrations").openStream().readAllBytes());
        }
        assertTrue(registrations, registrations.contains("u-1"));
    }
}
