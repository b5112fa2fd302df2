package download;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.download.DownloadModuleManager;
import app.download2.GenericDecorator;
import app.download3.DownBean;
import app.download3.DownInfo;
import com.galtenor.kxqp.ui.GamesTestSupport;
import standin.GamesEngineEndpoints;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Error paths of the download engine as the app sets it up (DownloadModuleManager: the retry
 * notifier, the APK's MD5 check) retries a failed connection twice before it reports the error,
 * and rejects a file whose MD5 is not the one announced, deleting it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameDownloadTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> events = new CopyOnWriteArrayList<>();

    private DownloadManager2 manager() {
        DownloadManager2 manager = DownloadModuleManager.getInstance(context);
        manager.notifier.addDecorator(new GenericDecorator("test", "test") {
            @Override
            public void onError(DownloadManager2 m, DownBean bean) {
                events.add("error " + bean.errorTypes);
            }
        });
        return manager;
    }

    private DownInfo info(String pkg, String md5, long size) {
        DownInfo info = new DownInfo();
        info.downloadUrl = "https://" + GamesEngineEndpoints.FILE_HOST + "/game/" + pkg + ".apk";
        info.filePath = new File(context.getFilesDir(), pkg + "/base.apk").getPath();
        new File(info.filePath).getParentFile().mkdirs();
        info.size = size;
        info.checkData = md5;
        info.checkMethod = "md5";
        info.type = "test"; // a game is shown paused while it may be retried (GameDecorator)
        info.extra = "{\"pkg\":\"" + pkg + "\",\"ver\":3}";
        return info;
    }

    private void await(String event) throws InterruptedException {
        for (int i = 0; i < 200 && events.stream().noneMatch(e -> e.startsWith(event)); i++) {
            Thread.sleep(25);
        }
        assertTrue(event + " in " + events, events.stream().anyMatch(e -> e.startsWith(event)));
    }

    @Test
    public void retriesAFailedConnectionTwiceAndRejectsAWrongMd5() throws Exception {
        StandIn server = GamesTestSupport.server();
        int before = server.requests().size();
        DownloadManager2 manager = manager();
        manager.start(new DownBean(info("com.example.missing", null, 1000)));
        await("error");
        assertEquals("error [1]", events.get(events.size() - 1));
        assertEquals(3, server.requests().size() - before);

        events.clear();
        DownBean bean = new DownBean(info("com.example.racer", "0123456789abcdef0123456789abcdef",
                GamesEngineEndpoints.apk("com.example.racer").length));
        manager.start(bean);
        await("error");
        assertEquals("error [31]", events.get(events.size() - 1));
        assertFalse(new File(bean.downInfo.filePath).exists());
        assertFalse(new File(bean.getTempPath()).exists());
    }
}
