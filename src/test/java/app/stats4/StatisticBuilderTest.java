package app.stats4;

import android.content.Context;

import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import app.bisdk.BiSdk;
import app.stats3.BiReporter;
import app.stats3.GameEventReporter;
import app.stats3.StatisticsInitializer;
import push.ClickStatistics;
import standin.FeedbackEndpoints;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * With the statistics module set up as the start-up task does it, a game event reaches the
 * stand-in's statistics server, and a BI event the BI SDK; so does a click that the statistics
 * SDK's builder (com.galtenor.staticslio.use.StatisticsBuilder) sends.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticBuilderTest {

    @Test
    public void eventsReachTheStatisticsServerAndTheBiSdk() throws Exception {
        StandIn.start();
        Context context = RuntimeEnvironment.getApplication();
        StatisticsInitializer.initStatistics(context);

        new GameEventReporter(context).reportSearchDownloadSuccess();
        HashMap<String, String> page = new HashMap<>();
        page.put("current_page", "意见反馈页");
        BiReporter.reportPageOpen(page);

        JsonObject event = awaitEvent("eventId", "28000");
        assertTrue("the event reached the stand-in", event != null);
        assertEquals("behave_event", event.get("TableName").getAsString());
        assertEquals("搜索中成功下载一款游戏", event.get("label").getAsString());
        Object[] last;
        synchronized (BiSdk.events) {
            last = BiSdk.events.get(BiSdk.events.size() - 1);
        }
        assertEquals("page_open", last[0]);
        assertEquals("意见反馈页", ((JSONObject) last[1]).getString("current_page"));
    }

    @Test
    public void aNotificationCenterClickReachesTheStatisticsServer() throws Exception {
        StandIn.start();
        Context context = RuntimeEnvironment.getApplication();
        StatisticsInitializer.initStatistics(context);

        ClickStatistics.reportManagerCenterClick(context, 4711);

        JsonObject event = awaitEvent("stringKey1", "4711");
        assertTrue("the click reached the stand-in", event != null);
        assertEquals("statistic_event", event.get("TableName").getAsString());
        assertEquals("38000", event.get("priKey1").getAsString());
        assertEquals("3", event.get("priKey2").getAsString());
    }

    /** The event that the stand-in received with that value under that key, or null after 5 s. */
    private static JsonObject awaitEvent(String key, String value) throws InterruptedException {
        JsonObject event = null;
        for (int i = 0; i < 100 && event == null; i++) {
            Thread.sleep(50);
            synchronized (FeedbackEndpoints.statEvents) {
                for (JsonObject e : FeedbackEndpoints.statEvents) {
                    if (e.has(key) && value.equals(e.get(key).getAsString())) {
                        event = e;
                    }
                }
            }
        }
        return event;
    }
}
