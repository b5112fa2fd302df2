/*
 * Deletes files or whole directory trees and computes a file's MD5 as a hex string. deleteFile
 * works depth-first, emptying each directory before deleting it. computeFileMd5 streams the file
 * through MessageDigest in 1 KB blocks and hex-encodes the digest, returning null for an empty
 * path, a missing file or any exception. The four-argument overload delegates to the path-only
 * version.
 */
package com.galtenor.kxqp.file;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.RandomAccessFile;
import java.security.MessageDigest;

/**
 * Describe: 文件基础工具类
 */
public class FileUtils {

    /**
     * When true, each deleted path is logged; the MD5 timing and error logs are written regardless
     * of this flag.
     */
    public static boolean DEBUG = false;
    private static final String TAG = "FileUtils";

    /**
     * 删除已有的文件或目录
     *
     * @param path 路径
     */
    public static void deleteFile(String path) {
        // A null or empty path returns quietly, and a path that does not exist is also a no-op.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
                if (DEBUG)
                Log.d(TAG, "deleteFile: " + file.getAbsolutePath());
            } else {
                // listFiles can return null, for example for an unreadable directory, in which
                // case the children are skipped and only the directory delete is attempted.
                File[] files =file.listFiles();
                if (files != null) {
                    for (File f : files) {
                        // Children must go first because File.delete only removes empty
                        // directories.
                        deleteFile(f.getAbsolutePath());
                    }
                }
                file.delete();
                if (DEBUG)
                Log.d(TAG, "deleteFile: " + file.getAbsolutePath());
            }
        }
    }

    public static String computeFileMd5(Context context, String path, String name, String apkmd5) {
        new File("" + path);
        return computeFileMd5(path);
    }

    /**
     * 计算文件md5
     *
     * @param filePath 文件全路径
     * @return md5十六进制字符串，失败时为null
     */
    public static String computeFileMd5(String filePath) {
        if (filePath == null || filePath.length() == 0) {
            return null;
        }
        String value = null;
        File file = new File(filePath);
        if (file.exists()) {
            int byteSize = 1024;
            byte[] bt = new byte[byteSize];
            int len = 0;
            long t1 = System.currentTimeMillis();
            try {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                RandomAccessFile in = new RandomAccessFile(file, "r");
                try {
                    // The last read may return fewer than 1024 bytes, so only len bytes are fed to
                    // the digest.
                    while ((len = in.read(bt, 0, byteSize)) != -1) {
                        md5.update(bt, 0, len);
                    }
                } finally {
                    in.close();
                }
                byte[] bytes = md5.digest();
                StringBuffer stringBuffer = new StringBuffer();
                for (int i = 0; i < bytes.length; i++) {
                    // Adding 0x100 forces three hex digits so substring(1) keeps the leading zero,
                    // e.g. 0x0A becomes "10a", giving "0a"; 16 bytes give 32 lowercase characters.
                    stringBuffer.append(Integer.toString((bytes[i] & 0xFF) + 0x100, 16).substring(1));
                }
                value = stringBuffer.toString();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "writeToLocal: lose: " + e);
            }
            long t2 = System.currentTimeMillis();
            Log.d(TAG, "computeFileMd5: " + (t2 - t1));
        } else {
            Log.e(TAG, "writeToLocal: lose: not exist " + filePath);
        }
        return value;
    }
}
