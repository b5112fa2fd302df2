package app.log;

import android.content.Intent;
import android.os.Looper;

import com.galtenor.kxqp.ui.activity.GameLaunchActivity;
import com.github.shadowsocks.bg.VpnService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVpnService;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

import standin.FeedbackEndpoints;

import static com.galtenor.kxqp.support.AccelerateTestSupport.runStartedServices;
import static com.galtenor.kxqp.support.AccelerateTestSupport.server;
import static com.galtenor.kxqp.support.AccelerateTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * While a game is accelerated, the network report service's check finds the local proxy
 * unreachable (the VPN core stand-in carries no traffic); it dumps the device's log with logcat,
 * zips it and uploads it to the file store with an upload token, and sends its link to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class LogUploaderTest {

    @Test
    public void anUnreachableLocalProxyUploadsTheLog() throws Exception {
        server("com.example.racer");
        ShadowVpnService.setPrepareResult(null); // the user has allowed the VPN
        GameLaunchActivity launch = Robolectric.buildActivity(GameLaunchActivity.class, new Intent()
                .putExtra("PROXY_APPS", "com.example.racer").putExtra("CAN_SPEED", 1)).setup().get();
        List<String> services = new ArrayList<>();
        assertTrue(waitUntil(() -> {
            try {
                services.addAll(runStartedServices());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return services.contains("com.galtenor.kxqp.proxy.netwatch.ReportNetDataService");
        }));
        assertTrue(VpnService.connected.containsKey("com.example.racer"));
        int before = FeedbackEndpoints.logLinks.size();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30)); // the service's first check
        for (int i = 0; i < 4 && FeedbackEndpoints.logLinks.size() == before; i++) {
            waitUntil(() -> FeedbackEndpoints.logLinks.size() > before);
        }

        String link = FeedbackEndpoints.logLinks.get(before);
        String key = link.substring("https://img.files-cdn.example/".length());
        assertTrue(key, key.matches("log/sslocal_die_.*\\.zip"));
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(FeedbackEndpoints.files.get(key)))) {
            assertEquals(key.substring(4, key.length() - 4) + ".log", zip.getNextEntry().getName());
            // the empty log ends with the device's details, written once logcat has ended
            assertTrue(new String(zip.readAllBytes()).contains("model:" + android.os.Build.MODEL));
        }
        launch.stopVpnAccelerate(); // the game leaves the VPN core, for the tests after this one
        runStartedServices();
    }
}
