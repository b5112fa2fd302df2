package app.crash2;

import android.app.Application;
import android.content.Intent;

import com.galtenor.kxqp.service.LBService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import standin.StandIn;
import standin.StartEndpoints;

import static com.galtenor.kxqp.StartTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    /**
     * An uncaught exception reaches the app's crash handler, which has the report service
     * upload the device's details and the stack trace to the log server over HTTPS, and ends the process.
     */
    @Test
    public void aCrashIsUploadedAndEndsTheProcess() throws Exception {
        StandIn server = StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        // as on a phone, the platform's handler stands behind the one the app's start sets
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> { });
        CrashHandler.getInstance().init(app);
        CrashHandler.crashing = false; // a new process (an earlier test in this JVM may have crashed)
        Thread check = new Thread(() -> {
            throw new IllegalStateException("game check failed");
        });
        try {
            check.start();
            check.join();
            assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
            Intent report; // the report service, among the services that the app's start began
            do {
                report = shadowOf(app).getNextStartedService();
            } while (!LBService.class.getName().equals(report.getComponent().getClassName()));
            Robolectric.buildService(LBService.class, report).create().startCommand(0, 1);

            String name = "1120022_27_com.mibelor.na_25_com.mibelor.na.log";
            waitFor(() -> StartEndpoints.crashReports.containsKey(name));
            String upload = StartEndpoints.crashReports.get(name);
            assertTrue(upload.contains("mainChId: 1120022"));
            assertTrue(upload.contains("IllegalStateException: game check failed"));
            for (StandIn.Req req : server.requests()) { // the device's ids go over HTTPS
                if ((req.host + req.path).equals("log.vendor.example/uploadlog.php")) {
                    assertTrue(req.https);
                }
            }
        } finally {
            CrashHandler.crashing = false;
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
    }
}
