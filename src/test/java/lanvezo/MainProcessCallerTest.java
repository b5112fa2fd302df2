package lanvezo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.bisdk.BiSdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Another process asks the main process's provider for an A/B switch: the local registry
 * decides the branches it holds, the BI SDK's remote config the others.
 */
@RunWith(RobolectricTestRunner.class)
public class MainProcessCallerTest {

    @Test
    public void abSwitchesAnswerOtherProcesses() {
        // "AC" is registered for branch 2 only, "AD" for none
        assertTrue(MainProcessCaller.INSTANCE.isAbEnabled("AC", 2));
        assertFalse(MainProcessCaller.INSTANCE.isAbEnabled("AC", 1));
        assertFalse(MainProcessCaller.INSTANCE.isAbEnabled("AD", 1));
        // an unregistered test follows the remote config, which names its branch
        BiSdk.abConfig.put("AT", "AT-3");
        assertTrue(MainProcessCaller.INSTANCE.isAbEnabled("AT", 3));
        assertFalse(MainProcessCaller.INSTANCE.isAbEnabled("AT", 1));
    }
}
