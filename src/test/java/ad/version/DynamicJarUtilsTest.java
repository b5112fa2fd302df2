package ad.version;

import android.app.Application;

import com.android.admodule.impl.IAdModuleImpl;
import com.galtenor.kxqp.network.ApiSeverice;
import com.galtenor.kxqp.pay.util.HackUtil;
import com.galtenor.kxqp.splash.bean.ResponseAdJarData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DynamicJarUtilsTest {

    /**
     * D6: the ad jar that the server's jar list names, once downloaded, is put in place with its
     * version and loaded into the app's class loader; a newer version needs no update.
     */
    @Test
    public void downloadedAdJarIsVersionedAndLoaded() throws Exception {
        StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        ApiSeverice api = new Retrofit.Builder().baseUrl("https://ad.booster.example/")
                .addConverterFactory(GsonConverterFactory.create()).build().create(ApiSeverice.class);
        ResponseAdJarData.DataBean jar = api.getAdJarInfo("", 25).execute().body().getData().get(0);
        assertEquals("gdtnew", jar.getJarName());
        // what the download manager does: the jar to "<jar>.tmp" beside its place
        File tmp = new File(IAdModuleImpl.getJarFilePath(app, jar.getJarName()) + ".tmp");
        tmp.getParentFile().mkdirs();
        try (InputStream in = new URL(jar.getDownloadUrl()).openStream()) {
            Files.copy(in, tmp.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        IAdModuleImpl.downloadAdJarFinish(app, jar.getJarName(), jar.getJarVer(), tmp.getAbsolutePath());

        File placed = new File(IAdModuleImpl.getJarFilePath(app, "gdtnew"));
        assertTrue(placed.exists());
        assertFalse(tmp.exists());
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
