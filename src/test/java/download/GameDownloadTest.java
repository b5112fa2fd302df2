package download;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.galtenor.kxqp.util.FileUtil;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import apk.ApkModule;
import app.download2.GenericDecorator;
import app.download3.DownBean;
import app.download3.DownInfo;
import app.download3.RetryDecorator;
import standin.GamesEngineEndpoints;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * G4: the download engine as DownloadModuleManager sets it up (the retry notifier, the APK's MD5
 * check) fetches a game's file from the stand-in. DownloadModuleManager itself is not built yet
 * (its decorators need the start part's App), so the test starts at its DownloadManager2.
 */
@RunWith(RobolectricTestRunner.class)
public class GameDownloadTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> events = new CopyOnWriteArrayList<>();

    private DownloadManager2 manager(boolean pauseOnFirstProgress) {
        DownloadManager2 manager = new DownloadManager2(context);
        RetryDecorator notifier = new RetryDecorator(manager);
        notifier.addDecorator(new GenericDecorator("test", "game") {
            @Override
            public void onProgress(DownBean bean, long size) {
                if (pauseOnFirstProgress && !events.contains("pause")) {
                    manager.pause(bean.getIdentification());
                }
                events.add("progress " + size);
            }

            @Override
            public void onPause(DownBean bean) {
                events.add("pause");
            }

            @Override
            public void onComplete(DownBean bean) {
                events.add("complete");
            }

            @Override
            public void onError(DownloadManager2 m, DownBean bean) {
                events.add("error " + bean.errorTypes);
            }
        });
        manager.setNotifier(notifier);
        ApkModule module = new ApkModule(context);
        manager.getCheckers().put(module.getCheckMethod(), module);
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
        info.type = "game";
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
    public void downloadsPausesResumesWithRangeAndChecksTheMd5() throws Exception {
        StandIn server = StandIn.start();
        JsonObject answer = GamesEngineEndpoints.downloadInfo(GamesEngineEndpoints.game("com.example.tinygame"));
        long size = answer.get("length").getAsLong();
        DownloadManager2 manager = manager(true);
        DownBean bean = new DownBean(info("com.example.tinygame", answer.get("md5").getAsString(), size));

        manager.start(bean);
        await("pause");
        Thread.sleep(100);
        assertEquals(2, manager.getStatus(bean.getIdentification()));
        long partial = bean.getCompletedSize();
        assertTrue(partial > 0 && partial < size);

        manager.resume(bean.getIdentification());
        await("complete");
        File file = new File(bean.downInfo.filePath);
        assertEquals(answer.get("md5").getAsString(), FileUtil.computeFileMd5(file.getPath()));
        assertFalse(new File(bean.getTempPath()).exists());
        assertTrue(events.contains("progress " + size));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.mibelor.na.act.check.md5".equals(i.getAction())
                        && "com.example.tinygame".equals(i.getStringExtra("pkg"))));
        StandIn.Req last = server.requests().get(server.requests().size() - 1);
        String range = last.header("Range");
        assertTrue(range, range.matches("bytes=\\d+-" + (size - 1)) && !range.startsWith("bytes=0-"));
    }

    @Test
    public void retriesAFailedConnectionTwiceAndRejectsAWrongMd5() throws Exception {
        StandIn server = StandIn.start();
        int before = server.requests().size();
        DownloadManager2 manager = manager(false);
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
