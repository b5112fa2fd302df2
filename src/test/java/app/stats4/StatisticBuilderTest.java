package app.stats4;

import android.content.Context;


import com.android.staticslio.StatisticsManager;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.ServerUrls;
import standin.FeedbackEndpoints;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** F4: an event built as GameEventReporter builds it reaches the stand-in's statistics server. */
@RunWith(RobolectricTestRunner.class)
public class StatisticBuilderTest {

    @Test
    public void eventIsKeptAndPostedToTheBehaviourUrl() throws Exception {
        StandIn.start();
        Context context = RuntimeEnvironment.getApplication();
        // as StatisticsInitializer.initStatistics sets the module up
        StatisticBuilder.setStatisticsClass("com.android.staticslio.StatisticsManager");
        StatisticsManager manager = StatisticsHelper.getInstance(context)
                .createManager(7000, context.getPackageName(), context.getPackageName() + ".staticslioprovider", "200", 1, false, false);
        StatisticsManager.setBehaveNewUrl(ServerUrls.behaveCountUrl);
        manager.putExtra_common_info("cqid", "cq-1");

        StatisticBuilder.getInstance().newEvent().setDescription("search download").setEventId(28000).setNoParams().send(context);

        JsonObject event = null;
        for (int i = 0; i < 100 && event == null; i++) {
            Thread.sleep(50);
            synchronized (FeedbackEndpoints.statEvents) {
                for (JsonObject e : FeedbackEndpoints.statEvents) {
                    if ("28000".equals(e.get("eventId").getAsString())) {
                        event = e;
                    }
                }
            }
        }
        assertTrue("the event reached the stand-in", event != null);
        assertEquals("behave_event", event.get("TableName").getAsString());
        assertEquals("search download", event.get("label").getAsString());
    }
}
