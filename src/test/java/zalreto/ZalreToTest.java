package zalreto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.robolectric.RuntimeEnvironment;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import proxy.AccelerationManager;
import standin.StandIn;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ZalreToTest {

    /**
     * A probe of a reachable URL gives its HTTP code and time; an empty URL and an unreachable
     * host give their error codes, never an exception.
     */
    @Test
    public void probeGivesCodeAndTimeOrTheErrorCode() {
        StandIn.start();
        ZalreToResult ok = ZalreTo.Companion.pingUrl(new ZalreToConfig("https://cdn.example/games/img/starline.png", false), 3000, null);
        assertEquals(200, ok.getCode());
        assertTrue(ok.getDelay() >= 0);

        ZalreToResult empty = ZalreTo.Companion.pingUrl(new ZalreToConfig("", false), 3000, null);
        assertEquals(ZalreToResult.Companion.getUrlError().getFirst(), (Integer) empty.getCode());

        ZalreToResult refused = ZalreTo.Companion.pingUrl(new ZalreToConfig("https://127.0.0.1:1/", false), 1000, null);
        assertEquals(ZalreToResult.Companion.getExceptionError().getFirst(), (Integer) refused.getCode());
    }

    /**
     * The full-link probe of the node the core runs with goes through the probe server beside
     * the node: each of the ten TCP rounds reports the hop to the node, with no error.
     */
    @Test
    public void fullLinkProbeReportsTheHopToTheNode() throws Exception {
        StandIn.start();
        AccelerationManager.INSTANCE.setCurrentConfig("{\"host\":\"" + System.getProperty("standin.addr", "127.0.0.1") + "\",\"port\":\"8381\"}");
        AtomicReference<FullLinkPingState> state = new AtomicReference<>();
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) ->
                new ZalreTo().ping(RuntimeEnvironment.getApplication(), Collections.emptyList(), 3000, s -> {
                    state.set(s);
                    return kotlin.Unit.INSTANCE;
                }, cont));
        List<List<PingCounter>> tcp = state.get().getRouteHopsA();
        assertNotNull(tcp);
        assertEquals(10, tcp.size());
        for (List<PingCounter> round : tcp) {
            // the client's own delay, then the probe server's hop to the node
            assertEquals(2, round.size());
            assertEquals(0, round.get(1).getSuccessCount());
        }
    }
}
