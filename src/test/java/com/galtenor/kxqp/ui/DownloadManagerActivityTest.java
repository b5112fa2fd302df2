package com.galtenor.kxqp.ui;

import android.Manifest;
import android.app.Application;

import com.mibelor.na.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.download.DownloadModuleManager;
import app.download2.GenericDecorator;
import app.download3.DownBean;
import app.util.GameInfoUtil;
import standin.StandIn;

import static com.galtenor.kxqp.ui.GamesTestSupport.server;
import static com.galtenor.kxqp.ui.GamesTestSupport.settle;
import static com.galtenor.kxqp.ui.GamesTestSupport.tap;
import static com.galtenor.kxqp.ui.GamesTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A download started from a search result shows in the download manager, whose row pauses it,
 * resumes it from where it stopped (an HTTP range) to its end, and deletes the downloaded file.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerActivityTest {

    @Test
    public void pausesResumesAndDeletesADownload() throws Exception {
        StandIn server = server();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // holds the download at its first written block (its tick outside the task's lock) until
        // the manager's row has been tapped
        CountDownLatch progressed = new CountDownLatch(1);
        CountDownLatch tapped = new CountDownLatch(1);
        DownloadModuleManager.getInstance(app).notifier.addDecorator(new GenericDecorator("test", "game") {
            @Override
            public void onCancel(DownBean bean) {
                progressed.countDown();
                try {
                    tapped.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
        Robolectric.buildActivity(GameSearchActivity.class).setup();
        settle();
        tap("迷你小镇");
        settle();
        tap("下载");
        settle();
        tap("继续下载");
        assertTrue(progressed.await(10, TimeUnit.SECONDS));

        settle();
        DownloadManagerActivity manager = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        settle();
        assertManagerShows("暂停|迷你小镇");
        tap("暂停");
        tapped.countDown();
        settle();
        assertManagerShows("继续|迷你小镇");
        File apk = new File(GameInfoUtil.getBaseApkPath(app, "com.example.tinygame"));
        assertFalse(apk.exists());

        tap("继续");
        settle();
        tap("继续下载");
        settle();
        assertManagerShows("安装|迷你小镇");
        StandIn.Req last = server.requests().stream().filter(r -> r.path.endsWith("tinygame.apk"))
                .reduce((a, b) -> b).get();
        assertTrue(last.header("Range"), last.header("Range").matches("bytes=[1-9]\\d*-\\d+"));
        assertTrue(apk.exists());

        manager.findViewById(R.id.iv_dele).performClick();
        settle();
        tap("确定");
        settle();
        assertFalse(apk.exists());
        assertEquals(0, manager.adapter.getData().size());
    }

    private static void assertManagerShows(String row) throws Exception {
        String shown = String.join("|", texts());
        assertTrue(shown, shown.substring(shown.indexOf("下载管理")).contains(row));
    }
}
