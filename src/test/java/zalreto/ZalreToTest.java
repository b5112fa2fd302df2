package zalreto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ZalreToTest {

    /**
     * A7: a probe of a reachable URL gives its HTTP code and time; an empty URL and an unreachable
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
}
