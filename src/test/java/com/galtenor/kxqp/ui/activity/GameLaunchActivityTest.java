package com.galtenor.kxqp.ui.activity;

import android.app.Application;
import android.content.Intent;

import com.github.shadowsocks.bg.VpnService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVpnService;

import java.util.ArrayList;
import java.util.List;

import proxy.AccelerationManager;

import static com.galtenor.kxqp.support.AccelerateTestSupport.runStartedServices;
import static com.galtenor.kxqp.support.AccelerateTestSupport.server;
import static com.galtenor.kxqp.support.AccelerateTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameLaunchActivityTest {

    /**
     * A3: the launch screen picks a region and node for the game from the server, has the VPN
     * core accelerate the game on that node, watches the network while it runs and starts the
     * game.
     */
    @Test
    public void acceleratesTheGameOnANodeAndStartsIt() throws Exception {
        server("com.example.tinygame");
        ShadowVpnService.setPrepareResult(null); // the user has allowed the VPN
        Application app = RuntimeEnvironment.getApplication();
        GameLaunchActivity launch = Robolectric.buildActivity(GameLaunchActivity.class, new Intent()
                .putExtra("PROXY_APPS", "com.example.tinygame").putExtra("CAN_SPEED", 1)).setup().get();

        List<String> services = new ArrayList<>();
        assertTrue(waitUntil(() -> {
            try {
                services.addAll(runStartedServices());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return VpnService.connected.containsKey("com.example.tinygame");
        }));
        String node = AccelerationManager.INSTANCE.getNodeAddress().getFirst();
        assertEquals(System.getProperty("standin.addr", "127.0.0.1"), node);
        assertTrue(waitUntil(() -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && "com.example.tinygame".equals(next.getComponent().getPackageName());
        }));
        assertTrue(services.toString(), services.contains("com.galtenor.kxqp.proxy.netwatch.ReportNetDataService"));
    }
}
