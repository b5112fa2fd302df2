package app.push2;

import android.app.Application;
import android.content.Context;

import com.android.socket.ZMSocketClient;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.net.URL;

import app.init2.ManufacturerPushTask;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZMPushTest {

    /** On a Xiaomi phone the init task registers with the Xiaomi channel; its receiver's token goes to the push server over the socket. */
    @Test
    public void registersWithThePhoneMakersChannel() throws Exception {
        StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        ShadowBuild.setManufacturer("Xiaomi");
        app.getSharedPreferences("hello", Context.MODE_PRIVATE).edit().putString("statistics_uqid", "u-4").commit();
        new ManufacturerPushTask(app).run();
        // the push socket that the registration goes out on, as the keep-alive task and the process's resume open it
        ZMSocketClient.connect("push.example", 8888);
        ZMSocketClient.init(app);
        ZMSocketClient.INSTANCE.syncStatus();
        JsonObject registration = null;
        for (int i = 0; i < 100 && registration == null; i++) {
            Thread.sleep(50);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            for (JsonElement e : JsonParser.parseString(new String(new URL("http://push.example/push/socket/registrations").openStream().readAllBytes())).getAsJsonArray()) {
                if ("u-4".equals(e.getAsJsonObject().get("uqid").getAsString())) {
                    registration = e.getAsJsonObject();
                }
            }
        }
        assertNotNull(registration);
        assertEquals("xiaomi", registration.get("manufacturer").getAsString());
        assertTrue(registration.get("push_id").getAsString().startsWith("xiaomi-"));
        assertEquals(app.getPackageName(), registration.get("pkgname").getAsString());
        assertEquals("小米", ZMPush.currentBrand());
    }
}
