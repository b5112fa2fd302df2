package com.galtenor.kxqp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.galtenor.kxqp.ui.ForbiddenActivity;
import com.google.gson.JsonObject;
import com.mibelor.na.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

import app.init2.Init3rdSdkTask;
import standin.StandIn;
import standin.StartEndpoints;

import static com.galtenor.kxqp.StartTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForbiddenManagerTest {

    /**
     * Once the BI SDK has a device id, ForbiddenManager asks the server; a device that the
     * server bans sees ForbiddenActivity in the foreground, with the server's tips and the time left.
     */
    @Test
    public void aBannedDeviceSeesTheBanScreen() throws Exception {
        StandIn.start();
        JsonObject ban = new JsonObject();
        ban.addProperty("deviceId", "");
        ban.addProperty("ttl", 600);
        ban.addProperty("tips", "违规设备");
        StartEndpoints.ban(ban);
        try {
            Application app = RuntimeEnvironment.getApplication();
            newProcess();
            // as on a phone, the process lifecycle's provider is made at the start; then a screen shows
            Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
            Robolectric.buildActivity(Activity.class).setup();
            // the start-up task that runs once the privacy terms are accepted; as on a phone, the
            // main thread runs on (ForbiddenManager watches the process from there) before the
            // BI SDK has a device id
            ForbiddenManager.init(app);
            shadowOf(Looper.getMainLooper()).idle();
            new Init3rdSdkTask(app).run();
            Intent[] shown = new Intent[1];
            waitFor(() -> (shown[0] = shadowOf(app).getNextStartedActivity()) != null
                    && ForbiddenActivity.class.getName().equals(shown[0].getComponent().getClassName()));
            assertEquals("违规设备", shown[0].getStringExtra("tips"));
            long ttl = shown[0].getLongExtra("ttl", 0);
            assertTrue(ttl > 590_000 && ttl <= 600_000);
            ForbiddenActivity screen = Robolectric.buildActivity(ForbiddenActivity.class, shown[0]).setup().get();
            assertEquals("违规设备", ((TextView) screen.findViewById(R.id.tv_tips)).getText().toString());
        } finally {
            StartEndpoints.bans.remove("");
        }
    }

    /** ForbiddenManager as a new process has it (an earlier test in this JVM may have started it). */
    private static void newProcess() throws Exception {
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(ForbiddenManager.INSTANCE);
        Object[][] fields = {{"initialized", false}, {"paused", true}, {"startTime", 0L}, {"did", null},
                {"forbidden", null}, {"app", null}};
        for (Object[] f : fields) {
            Field field = ForbiddenManager.class.getDeclaredField((String) f[0]);
            field.setAccessible(true);
            field.set(null, f[1]);
        }
        Field checking = ForbiddenManager.class.getDeclaredField("checking");
        checking.setAccessible(true);
        ((AtomicBoolean) checking.get(null)).set(false);
    }
}
