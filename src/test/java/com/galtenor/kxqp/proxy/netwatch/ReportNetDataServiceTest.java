package com.galtenor.kxqp.proxy.netwatch;

import android.os.Handler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReportNetDataServiceTest {

    /**
     * A node change clears the samples taken so far; the five-minute report that finds none still
     * comes back for the next five minutes.
     */
    @Test
    public void aReportWithNoSamplesAfterANodeChangeStillComesBack() {
        ReportNetDataService service = Robolectric.buildService(ReportNetDataService.class).create().get();
        try {
            service.watchGame("com.example.racer", "127.0.0.2", "443", "", "1", false);
            service.changeNode("com.example.racer", "127.0.0.3", "443", "1");
            Handler workHandler = ReflectionHelpers.getField(service, "workHandler");
            Runnable reportTask = ReflectionHelpers.getField(service, "reportTask");
            // the tick: the queued report runs
            workHandler.removeCallbacks(reportTask);
            service.runReportTask();
            assertTrue(workHandler.hasCallbacks(reportTask));
        } finally {
            service.onDestroy();
        }
    }
}
