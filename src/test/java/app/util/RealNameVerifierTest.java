package app.util;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIn;
import standin.StartEndpoints;

import static com.galtenor.kxqp.StartTestSupport.waitFor;

@RunWith(RobolectricTestRunner.class)
public class RealNameVerifierTest {

    /**
     * The main screen's start asks the server whether the real-name check takes the ID card: its
     * switch on, the check asks for the card; off again, for the name and number.
     */
    @Test
    public void theServersIdCardSwitchDecides() throws Exception {
        StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        StartEndpoints.switches.addProperty("idCardVerify", 1);
        try {
            RealNameVerifier.requestRealNameVerify(app);
            waitFor(RealNameVerifier::isIdCardVerifyEnabled);
        } finally {
            StartEndpoints.switches.addProperty("idCardVerify", 0);
        }
        RealNameVerifier.requestRealNameVerify(app);
        waitFor(() -> !RealNameVerifier.isIdCardVerifyEnabled());
    }
}
