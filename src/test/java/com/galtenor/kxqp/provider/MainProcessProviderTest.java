package com.galtenor.kxqp.provider;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.bootstrap.RestartBgService;
import lanvezo.MainProcessCaller;
import proxy.AccelerationManager;
import proxy.ProxyAppManager;

import static com.galtenor.kxqp.StartTestSupport.waitFor;
import static com.galtenor.kxqp.support.AccelerateTestSupport.runStartedServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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

    /**
     * A restart asked without a config (the network report's, when the VPN is gone) takes the
     * game, node and mock setting that the core saved when it last connected.
     */
    @Test
    public void aRestartWithoutConfigTakesTheSavedProxyInfo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String config = "{\"host\":\"127.0.0.19\",\"port\":8381,\"password\":\"secret\"}";
        AccelerationManager.INSTANCE.startService(config, "com.example.racer", true, true);
        runStartedServices();
        RestartBgService.INSTANCE.restoreLastProxyAndSchedule(null);
        Intent[] core = new Intent[1];
        waitFor(() -> (core[0] = shadowOf(app).getNextStartedService()) != null);
        assertEquals("com.example.racer", core[0].getStringExtra("pkg"));
        assertEquals(config, core[0].getStringExtra("CONFIG_URL_KEY"));
        assertTrue(core[0].getBooleanExtra("mock", false));
        AccelerationManager.INSTANCE.startService("", "com.example.racer", false, false);
        runStartedServices(); // the game leaves the VPN core, for the tests after this one
    }

    /**
     * A node config that is not JSON is refused by the core and not kept, so the VPN process's
     * restart sends the last config that connected.
     */
    @Test
    public void aConfigThatIsNotJsonIsNotKeptForTheRestart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String config = "{\"host\":\"127.0.0.19\",\"port\":8381,\"password\":\"secret\"}";
        AccelerationManager.INSTANCE.startService(config, "com.example.racer", true, false);
        AccelerationManager.INSTANCE.startService("<html>node</html>", "com.example.racer", true, false);
        runStartedServices();
        MainProcessCaller.INSTANCE.restartVpnServices();
        Intent[] core = new Intent[1];
        waitFor(() -> (core[0] = shadowOf(app).getNextStartedService()) != null);
        assertEquals(config, core[0].getStringExtra("CONFIG_URL_KEY"));
        AccelerationManager.INSTANCE.startService("", "com.example.racer", false, false);
        runStartedServices(); // the game leaves the VPN core, for the tests after this one
    }
}
