package ad.version;

import android.app.Application;
import android.os.Looper;

import com.android.admodule.impl.IAdModuleImpl;
import com.galtenor.kxqp.network.ApiSeverManager;
import com.galtenor.kxqp.pay.util.HackUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DynamicJarUtilsTest {

    /**
     * The ad configuration pull fetches the server's jar list; the jar it names is downloaded,
     * put in place with its version and loaded into the app's class loader; a newer version needs
     * no update.
     */
    @Test
    public void downloadedAdJarIsVersionedAndLoaded() throws Exception {
        StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        File placed = new File(IAdModuleImpl.getJarFilePath(app, "gdtnew"));
        ApiSeverManager.pullAdFromServer(app);
        for (int i = 0; i < 200 && IAdModuleImpl.getAdJarVersion(app, "gdtnew") != 36; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(placed.exists());
        assertFalse(new File(placed.getAbsolutePath() + ".tmp").exists());
        assertEquals(36, IAdModuleImpl.getAdJarVersion(app, "gdtnew"));
        assertFalse(IAdModuleImpl.isToUpdateJar(app, 17));
        JSONArray versions = new JSONArray(IAdModuleImpl.getAdJarVerJson(app));
        JSONObject gdt = versions.getJSONObject(1);
        assertEquals(17, gdt.getInt("adPlat"));
        assertEquals(36, gdt.getInt("jarVer"));

        IAdModuleImpl.loadDynamicJarWithAd(app);
        assertTrue(HackUtil.classLoaders.containsKey(placed.getAbsolutePath()));
    }
}
