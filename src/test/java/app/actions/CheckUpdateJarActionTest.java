package app.actions;

import android.app.Application;
import android.content.Intent;

import com.galtenor.kxqp.SmtServService;
import com.galtenor.use.HackManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static com.galtenor.kxqp.ui.GamesTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The service that the main screen starts with ".CheckUpdateJarInfo" asks the server for the
 * plug-in jars' versions, downloads the newer jar through the download engine (its MD5 checked)
 * and JarDecorator unpacks it as the current jar, keeps its version and flags it for loading.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckUpdateJarActionTest {

    @Test
    public void downloadsAndKeepsTheServersJar() throws Exception {
        server();
        Application app = RuntimeEnvironment.getApplication();
        Intent check = new Intent(app.getPackageName() + ".CheckUpdateJarInfo").setClass(app, SmtServService.class);
        Robolectric.buildService(SmtServService.class, check).create().startCommand(0, 1);
        HackManager.StrogeInfo store = HackManager.getStrogeInfo();
        for (int i = 0; i < 200 && !app.getSharedPreferences("platform", 0).getBoolean("haveJarToUpdate", false); i++) {
            Thread.sleep(50);
        }
        assertTrue(app.getSharedPreferences("platform", 0).getBoolean("haveJarToUpdate", false));
        assertEquals(5, store.getVersion(app, "core", HackManager.StrogeInfo.CURRENT));
        assertTrue(new File(store.getFilePath(app, "core", HackManager.StrogeInfo.CURRENT)).isFile());
    }
}
