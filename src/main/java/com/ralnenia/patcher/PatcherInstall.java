/*
 * Rebuilds a new file from an old file and a bsdiff patch with jbsdiff. install reorders its
 * arguments into applyPatch, which marks libraryLoaded and calls patch; patch reads both inputs
 * fully into memory and writes the result, and applyPatch returns 0 on success or -2 when reading,
 * patching or writing throws.
 */
package com.ralnenia.patcher;

import android.util.Log;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import io.sigpipe.jbsdiff.Patch;

public class PatcherInstall {

    public static boolean nativeAvailable = true;
    public static boolean canPatcher = true;
    /**
     * Set to true on the first applyPatch call and left so.
     */
    public static boolean libraryLoaded;
    private static final String TAG = "PatcherInstall";

    /** Builds updateApkfile from apkPath and a bsdiff patch; 0 when done. */
    public static int applyPatch(String apkPath, String updateApkfile, String patchFile) {

        try {
            if (!libraryLoaded) {
                libraryLoaded = true;
            }
        } catch (Throwable t) {
            nativeAvailable = canPatcher = false;
            t.printStackTrace();
            return -1;
        }

        try {
            return patch(0, apkPath, updateApkfile, patchFile);
        } catch (Throwable t) {
            t.printStackTrace();
            Log.e(TAG, "install: patch error");
            return -2;
        }
    }

    /** The callers' order: the patch, the old file, the new file. */
    public static int install(String patchFile, String oldFile, String newFile) {
        return applyPatch(oldFile, newFile, patchFile);
    }

    private static int patch(int actionType, String apkPath, String updateApkfile, String patchFile) throws Exception {
        // Both files are read whole, so memory use grows with the old file plus the patch.
        byte[] old = Files.readAllBytes(Paths.get(apkPath));
        byte[] diff = Files.readAllBytes(Paths.get(patchFile));
        // FileOutputStream creates or truncates the output first, so a failed patch leaves a
        // partial file; try-with-resources still closes it.
        try (OutputStream out = new FileOutputStream(updateApkfile)) {
            Patch.patch(old, diff, out);
        }
        return 0;
    }
}
