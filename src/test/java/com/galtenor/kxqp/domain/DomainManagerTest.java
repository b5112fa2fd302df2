package com.galtenor.kxqp.domain;

import android.app.Application;
import android.content.Context;

import com.galtenor.kxqp.network.api.HttpApiFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import account.dialog.ApiConfig;
import app.domain.DomainStore;
import app.util.ServerUrls;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The main domain's host is gone: a request through the app's client gets a backup domain
 * from the backup service, is sent again there, and the app's URLs move to the backup domain.
 */
@RunWith(RobolectricTestRunner.class)
public class DomainManagerTest {
    private final String mainDomain = ServerUrls.domain;

    @Test
    public void failingMainHostSwitchesToTheBackupDomain() throws Exception {
        StandIn server = StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        // the main domain that an earlier switch stored, whose host no longer resolves; a new
        // process reads it when the domain manager is made
        app.getSharedPreferences("sp_domain", Context.MODE_PRIVATE).edit()
                .putString("SP_KEY_MAIN_DOMAIN", "old-main.invalid").commit();
        newProcess();
        // a start on that data: while one thread makes the domain manager (which clears Api),
        // another makes Api's client, whose domain interceptor must not wait for the manager
        synchronized (DomainManager.Companion) {
            Thread io = new Thread(() -> new net.obtedex.DomainInterceptor(app));
            io.start();
            io.join(5000);
            assertFalse(io.isAlive());
        }
        DomainManager.getInstance(app);
        assertEquals("https://api.old-main.invalid/", ApiConfig.API_BASE_DOMAIN);

        assertTrue(HttpApiFactory.INSTANCE.createService(app, 5000, 5000, false, ApiConfig.API_BASE_DOMAIN)
                .postSslocalLogLink("https://img.files-cdn.example/log.zip").execute().isSuccessful());
        assertTrue(server.requests().stream().anyMatch(r -> (r.host + r.path).equals("api.standby.example/boost/config/sslog")));
        assertEquals("standby.example", ServerUrls.domain);
        assertEquals("https://api.standby.example/", ApiConfig.API_BASE_DOMAIN);
        // the backup is on (flag 1): it is the main domain from now on
        assertEquals("standby.example", app.getSharedPreferences("sp_domain", Context.MODE_PRIVATE)
                .getString("SP_KEY_MAIN_DOMAIN", ""));
    }

    @After
    public void restore() throws Exception {
        newProcess();
        ServerUrls.domain = mainDomain;
        ServerUrls.initUrls();
        ApiConfig.domainSuffix = mainDomain;
        ApiConfig.initUrls();
    }

    /** Clears what the domain classes keep for the process. */
    private static void newProcess() throws Exception {
        for (Class<?> c : new Class<?>[]{DomainManager.class, DomainStore.class, DomainFetcher.class}) {
            for (String name : new String[]{"INSTANCE", "instance"}) {
                try {
                    Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    f.set(null, null);
                } catch (NoSuchFieldException ignored) {
                }
            }
        }
    }
}
