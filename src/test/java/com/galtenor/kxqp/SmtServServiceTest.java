package com.galtenor.kxqp;

import android.app.Application;
import android.content.Intent;

import com.galtenor.kxqp.gs.util.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.actions.UpdateConfigurationAction;
import standin.StandIn;

import static com.galtenor.kxqp.StartTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmtServServiceTest {

    /**
     * The background service hands a started action to the handler that takes it; the
     * configuration update asks the server for its switches and stores them with the version that
     * fetched them.
     */
    @Test
    public void theServiceRunsTheActionItIsStartedWith() throws Exception {
        StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        UpdateConfigurationAction.start(app);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SmtServService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(SmtServService.class, started).create().startCommand(0, 1);

        SpUtils configuration = SpUtils.getInstance(app, "sp_configuration");
        waitFor(() -> configuration.getBoolean("SP_KEY_CAN_UPDATE_OVERSEAS_GAMES", false));
        assertEquals(25, configuration.getInt("SP_KEY_LAST_UPDATE_CONFIGURATION_VER", 0));
    }
}
