package com.open.netacc;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.galtenor.kxqp.gs.util.SpUtils;
import com.github.shadowsocks.bg.VpnService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import proxy.AccelerationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * The manifest's App starts the VPN core's client and listens to it; when the core reports
     * the game being accelerated as connected, App keeps the connected games, hands them on to the
     * screens ("act.vpn.app") and remembers the game as the last accelerated one.
     */
    @Test
    public void theCoresConnectedGamesReachTheScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof App);
        List<String> heard = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getStringExtra("acc_app_info"));
            }
        }, new IntentFilter(app.getPackageName() + ".act.vpn.app"), Context.RECEIVER_NOT_EXPORTED);

        App.accelratingPackage = "com.example.starline";
        AccelerationManager.startService(new JSONObject().put("host", "127.0.0.19").put("port", 8381)
                .put("method", "aes-256-gcm").put("password", "secret").toString(), "com.example.starline");
        Intent core = shadowOf(app).getNextStartedService();
        Robolectric.buildService(VpnService.class, core).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(AccelerationManager.appInfos.containsKey("com.example.starline"));
        assertEquals(1, heard.size());
        assertTrue(new JSONObject(heard.get(0)).has("com.example.starline"));
        assertEquals("com.example.starline",
                SpUtils.getInstance(app, "sp_node_cache").getString("SP_KEY_LAST_ACCELERATE_PKG", ""));
        assertNull(App.accelratingPackage);
    }
}
