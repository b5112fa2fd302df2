package com.github.shadowsocks.utils;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Set;

import static org.junit.Assert.assertTrue;

/**
 * The per-process config file that the proxy processes read, written beside the app's files.
 */
@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

    /**
     * A first write, in the app's private folder as on the phone, leaves the new file readable by
     * other users and its folder searchable.
     */
    @Test
    public void aNewConfigFileIsMadeReadable() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Files.setPosixFilePermissions(new File(FileUtil.getDataPkgPath(app)).toPath(),
                PosixFilePermissions.fromString("rwx------"));
        FileUtil.initProcessConfig(app, FileUtil.PROXY_DOWNLOAD_CONFIG, FileUtil.PROXY_DOWNLOAD);
        File config = new File(FileUtil.getDataPkgPath(app), FileUtil.PROXY_DOWNLOAD_CONFIG);
        Set<PosixFilePermission> file = Files.getPosixFilePermissions(config.toPath());
        Set<PosixFilePermission> folder = Files.getPosixFilePermissions(config.getParentFile().toPath());
        assertTrue(file.toString(), file.contains(PosixFilePermission.OTHERS_READ));
        assertTrue(folder.toString(), folder.contains(PosixFilePermission.OTHERS_EXECUTE));
    }
}
