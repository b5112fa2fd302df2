package com.github.shadowsocks;

import android.app.Application;
import android.content.Intent;

import com.github.shadowsocks.bg.VpnService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import proxy.AccelerationManager;
import proxy.ProxyAppManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import org.robolectric.shadows.ShadowVpnService;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    /**
     * A3 (the launch screen's base, as GameLaunchActivity is not in the build yet): a start with a
     * node config saves the game in the proxy list and has the VPN core accelerate it on that node
     * (the profile filled from the config, the core's selection and node address); a failed config
     * connects nothing.
     */
    @Test
    public void startAcceleratesTheGameOnTheNodeOfItsConfig() throws Exception {
        ShadowVpnService.setPrepareResult(null); // the user has allowed the VPN
        Application app = RuntimeEnvironment.getApplication();
        AccelerationManager.INSTANCE.init(app, LaunchActivity.class);
        String config = new JSONObject().put("host", "127.0.0.19").put("port", 8381)
                .put("method", "aes-256-gcm").put("password", "secret").put("pkgName", "com.example.starline").toString();
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class, new Intent()
                .putExtra("CONFIG_URL_KEY", config).putExtra("PROXY_APPS", "com.example.starline")).create().get();

        activity.startVpnIfNeeded();
        runStartedService(app);

        assertTrue(VpnService.connected.containsKey("com.example.starline"));
        assertEquals("127.0.0.19", ProxyAppManager.INSTANCE.getProfile().getHost());
        assertEquals(8381, ProxyAppManager.INSTANCE.getProfile().getRemotePort());
        assertTrue(AccelerationManager.INSTANCE.getProxyApps().contains("com.example.starline"));
        assertEquals("8381", AccelerationManager.INSTANCE.getNodeAddress().getSecond());
        assertEquals(config, ProxyAppManager.ProxyState.INSTANCE.getConfigUrl());
        assertEquals("com.example.starline", new JSONArray(ProxyAppManager.INSTANCE.getProxyAppsJson(app)).getString(0));

        AccelerationManager.startService("{\"host\":\"127.0.0.19\"}", "com.example.racer");
        runStartedService(app);
        assertFalse(VpnService.connected.containsKey("com.example.racer"));
    }

    private static void runStartedService(Application app) {
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(VpnService.class, started).create().startCommand(0, 1);
    }
}
