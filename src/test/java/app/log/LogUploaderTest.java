package app.log;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.FeedbackEndpoints;
import standin.StandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** F3: the zipped log goes to the file store with an upload token, and its link to the server. */
@RunWith(RobolectricTestRunner.class)
public class LogUploaderTest {

    @Test
    public void zippedLogReachesTheServer() throws Exception {
        StandIn.start();
        Application app = RuntimeEnvironment.getApplication();
        // the zip LogUploader makes of the collected log (onLogFinished)
        File zip = new File(app.getCacheDir(), "sslocal_die_2026_01_02_03_04_05.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("sslocal_die_2026_01_02_03_04_05.log"));
            out.write("2026-01-02 03:04:05.678  100  101 E sslocal: connection refused\n".getBytes());
            out.closeEntry();
        }

        new LogUploader().uploadLog(zip.getAbsolutePath());

        String key = "log/" + zip.getName();
        assertEquals("https://img.files-cdn.example/" + key, FeedbackEndpoints.logLinks.get(FeedbackEndpoints.logLinks.size() - 1));
        assertArrayEquals(Files.readAllBytes(zip.toPath()), FeedbackEndpoints.files.get(key));
    }
}
