package com.galtenor.kxqp.provider;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lanvezo.MainProcessCaller;
import proxy.ProxyAppManager;

import static com.galtenor.kxqp.StartTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainProcessProviderTest {

    /**
     * The VPN process asks the main process through its provider to restart the VPN core, with
     * the game and node it ran last (its A/B switches: MainProcessCallerTest).
     */
    @Test
    public void theVpnProcessAsksTheMainProcess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ProxyAppManager.ProxyState.INSTANCE.setAdd(true);
        ProxyAppManager.ProxyState.INSTANCE.setPkg("com.example.racer");
        ProxyAppManager.ProxyState.INSTANCE.setConfigUrl("{\"host\":\"127.0.0.19\",\"port\":8381}");
        MainProcessCaller.INSTANCE.restartVpnServices();
        Intent[] core = new Intent[1];
        waitFor(() -> (core[0] = shadowOf(app).getNextStartedService()) != null);
        assertEquals("com.github.shadowsocks.bg.VpnService", core[0].getComponent().getClassName());
        assertEquals("com.example.racer", core[0].getStringExtra("pkg"));
        assertEquals("{\"host\":\"127.0.0.19\",\"port\":8381}", core[0].getStringExtra("CONFIG_URL_KEY"));
    }
}
