package app.util;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HttpFetcherTest {

    @Test
    public void fetchReachesTheStandInThroughTheHostsSetting() throws Exception {
        StandIn server = StandIn.start();
        AtomicReference<String> result = new AtomicReference<>();
        HttpFetcher.getInstance().fetchUrl("https://backup-bucket.example/domains.json", new HttpFetcher.ResultCallback() {
            @Override
            public void onSuccess(String html) {
                result.set(html);
            }

            @Override
            public void onFailed(String reason) {
                result.set("failed: " + reason);
            }
        }, "test-agent");
        for (int i = 0; i < 100 && result.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals("{\"dm\":\"backup-domain.example\"}", result.get().trim());
        StandIn.Req last = null;
        for (StandIn.Req req : server.requests()) {
            if ((req.host + req.path).equals("backup-bucket.example/domains.json")) {
                last = req;
            }
        }
        assertTrue("test-agent".equals(last.header("User-agent")) || "test-agent".equals(last.header("User-Agent")));
    }
}
