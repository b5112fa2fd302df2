package app.util;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.galtenor.kxqp.support.AccelerateTestSupport.server;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ProxyConfigUtilTest {

    /**
     * The operator's IPs: the addresses that the server's operator-detect domain resolves to
     * are kept and go with each request as its operatorIp.
     */
    @Test
    public void theOperatorDomainsAddressesGoWithEachRequest() throws Exception {
        server();
        Application app = RuntimeEnvironment.getApplication();
        ProxyConfigUtil.fetchServiceProviderIp(app);
        assertEquals(System.getProperty("standin.addr", "127.0.0.1"), NetworkUtils.buildPostParams(app).getString("operatorIp"));
    }
}
