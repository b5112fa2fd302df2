package com.galtenor.kxqp;

import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIn;
import standin.StartEndpoints;

import static com.galtenor.kxqp.StartTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GankerTest {

    /**
     * The device check that starts with the BI SDK's device id: a device that the server holds no
     * report of sends its details once, takes the server's time and waits the server's interval
     * before it checks again (no retries meanwhile).
     */
    @Test
    public void aNewDeviceReportsOnceAndWaitsTheServersInterval() throws Exception {
        StandIn.start();
        Ganker.setChecking(false); // as in a new process, no check runs yet
        Ganker.setLastElapsedRealtime(0);
        String did = "device-" + System.nanoTime();
        Ganker.checkInner(RuntimeEnvironment.getApplication(), did, "80000001");
        waitFor(() -> StartEndpoints.deviceReports.containsKey(did));
        assertEquals(Build.MODEL, StartEndpoints.deviceReports.get(did).get("model").getAsString());
        waitFor(() -> Ganker.elapsedSinceCheck() > 0 && Ganker.isBlocked());
    }
}
