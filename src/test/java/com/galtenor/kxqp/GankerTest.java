package com.galtenor.kxqp;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIn;
import standin.StartEndpoints;

import static com.galtenor.kxqp.StartTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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

    /**
     * On a first start the device id changes before the statistics uid is written: the check that
     * waits for the uid reports under the newest id.
     */
    @Test
    public void theCheckThatWaitsForTheUidTakesTheNewestId() throws Exception {
        StandIn.start();
        Ganker.setChecking(false);
        Application app = RuntimeEnvironment.getApplication();
        Ganker.INSTANCE.setApplication(app);
        Ganker.INSTANCE.setPrefListener(null); // as in a new process
        String first = "device-" + System.nanoTime();
        String newest = first + "-new";
        Ganker.INSTANCE.updateDid(first);
        Ganker.INSTANCE.updateDid(newest);
        app.getSharedPreferences("hello", Context.MODE_PRIVATE).edit().putString("statistics_uqid", "80000001").commit();
        waitFor(() -> StartEndpoints.deviceReports.containsKey(newest));
        assertFalse(StartEndpoints.deviceReports.containsKey(first));
    }
}
