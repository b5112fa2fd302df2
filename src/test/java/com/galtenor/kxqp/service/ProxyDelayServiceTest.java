package com.galtenor.kxqp.service;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ServiceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static com.galtenor.kxqp.support.AccelerateTestSupport.runStartedServices;
import static com.galtenor.kxqp.support.AccelerateTestSupport.server;
import static com.galtenor.kxqp.support.AccelerateTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProxyDelayServiceTest {

    /**
     * Started by its action for a game's server delays while no app types are kept, the
     * service has them checked: the server's app type list is fetched and kept, and its video
     * apps are what the service reads back.
     */
    @Test
    public void theDelayConfigFetchesAndKeepsTheAppTypes() throws Exception {
        server();
        Application app = RuntimeEnvironment.getApplication();
        Intent config = new Intent("com.mibelor.gspace.game_server_delay_config").setPackage(app.getPackageName());
        ServiceInfo answers = app.getPackageManager().resolveService(config, 0).serviceInfo;
        app.startService(config.setClassName(answers.packageName, answers.name).putExtra("pkgs", "com.example.racer"));
        assertEquals("[" + ProxyDelayService.class.getName() + "]", runStartedServices().toString());

        // it starts itself with the app type check
        assertTrue(waitUntil(() -> shadowOf(app).peekNextStartedService() != null));
        assertEquals("com.mibelor.gspace.check_app_video_type", shadowOf(app).peekNextStartedService().getAction());
        runStartedServices();
        assertTrue(waitUntil(() -> !ProxyDelayService.getAppTypeList(app).isEmpty()));
        assertEquals(Arrays.asList("com.example.tubeview", "com.example.livecast"), ProxyDelayService.getAppTypeList(app));
    }
}
