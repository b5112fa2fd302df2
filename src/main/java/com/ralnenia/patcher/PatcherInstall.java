package com.ralnenia.patcher;

import android.util.Log;

public class PatcherInstall {

    public static boolean nativeAvailable = true;
    public static boolean libraryLoaded;
    private static final String TAG = "PatcherInstall";

    public static int applyPatch(String apkPath, String updateApkfile, String patchFile) {

        try {
            if (!libraryLoaded) {
                System.loadLibrary("patch");
                libraryLoaded = true;
            }
        } catch (Throwable t) {
            nativeAvailable = false;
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

    private static native int patch(int actionType, String apkPath, String updateApkfile, String patchFile);
}
