package com.ralnenia.patcher;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import io.sigpipe.jbsdiff.Diff;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * OBB patches: ObbDecorate.isPatcherSuccess builds the new OBB from the old one and the
 * downloaded diff with PatcherInstall.install(patch, old, new); ObbDecorate is not built yet, so the
 * test calls PatcherInstall as it does.
 */
@RunWith(RobolectricTestRunner.class)
public class PatcherInstallTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void buildsTheNewObbFromTheOldOneAndThePatch() throws Exception {
        byte[] oldObb = "main obb v1: maps, sounds, textures".repeat(200).getBytes(StandardCharsets.UTF_8);
        byte[] newObb = "main obb v2: maps, sounds, textures, new map".repeat(210).getBytes(StandardCharsets.UTF_8);
        File old = dir.newFile("main.1.obb");
        File patch = dir.newFile("main.2.patch");
        File result = new File(dir.getRoot(), "main.2.obb");
        Files.write(old.toPath(), oldObb);
        try (FileOutputStream out = new FileOutputStream(patch)) {
            Diff.diff(oldObb, newObb, out);
        }

        assertEquals(0, PatcherInstall.install(patch.getPath(), old.getPath(), result.getPath()));
        assertArrayEquals(newObb, Files.readAllBytes(result.toPath()));

        Files.write(patch.toPath(), "not a patch".getBytes(StandardCharsets.UTF_8));
        assertEquals(-2, PatcherInstall.install(patch.getPath(), old.getPath(), result.getPath()));
    }
}
