package app.download4;

import android.content.Context;
import android.os.Looper;

import com.galtenor.kxqp.util.FileUtil;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.GamesEngineEndpoints;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The downloader (OkDownload) that the web page's APK links and the ad jars use fetches a file
 * from the stand-in and reports its start, progress and end.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManager2Test {

    @Test
    public void downloadsAFileWithProgress() throws Exception {
        StandIn.start();
        Context context = RuntimeEnvironment.getApplication();
        JsonObject answer = GamesEngineEndpoints.downloadInfo(GamesEngineEndpoints.game("com.example.racer"));
        File target = new File(context.getFilesDir(), "web/racer.apk");
        target.getParentFile().mkdirs();
        List<String> events = new CopyOnWriteArrayList<>();
        DownloadManager2.startDownload(context, answer.get("url").getAsString(), target, new DownloadManager2.DownloadListener2() {
            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public void onSuccess(String filePath) {
                events.add("success " + filePath);
            }

            @Override
            public void onProgress(int percent) {
                events.add("progress " + percent);
            }

            @Override
            public void onFailed(String msg) {
                events.add("failed " + msg);
            }
        }, true);
        for (int i = 0; i < 200 && events.stream().noneMatch(e -> e.startsWith("success") || e.startsWith("failed")); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        assertEquals("start", events.get(0));
        assertEquals("success " + target.getAbsolutePath(), events.get(events.size() - 1));
        assertEquals("progress 100", events.get(events.size() - 2));
        assertEquals(answer.get("md5").getAsString(), FileUtil.computeFileMd5(target.getPath()));
    }
}
