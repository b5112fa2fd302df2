/*
 * Downloads a URL to a file on a background thread and checks the result against an expected MD5
 * hex string. download starts a DownloadThread that streams the HTTP body into targetPath. Every
 * outcome reaches DownLoadCallBack through runnables posted on mHandler, so callbacks run on the
 * looper of the thread that built this object. The MD5 of the written file is computed inside a
 * posted runnable and compared with the expected value, ignoring case. computeFileMd5 can also be
 * called directly.
 */
package com.android.airpush.util;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

public class DownLoadUtil {
    private static final String TAG = "DownLoadUtil";
    private String path;
    private String targetPath;
    private String md5;
    private DownLoadCallBack callBack;
    /**
     * Created in the field initializer, so it binds to the looper of the constructing thread;
     * building this object on a thread without a looper makes the Handler constructor throw.
     */
    Handler mHandler = new Handler();

    public DownLoadUtil(String path, String targetPath, String md5, DownLoadCallBack callBack) {
        this.path = path;
        this.targetPath = targetPath;
        this.md5 = md5;
        this.callBack = callBack;
    }

    /**
     * Returns at once; each call starts a new thread, and results arrive only through callBack.
     */
    public void download() {
        new DownloadThread().start();
    }

    class DownloadThread extends Thread {
        @Override
        public void run() {
            super.run();

            // An empty path, target or expected MD5 fails before any connection is opened.
            if (TextUtils.isEmpty(path)
                    || TextUtils.isEmpty(targetPath)
                    || TextUtils.isEmpty(md5)) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onDownFailed("invalid params");
                    }
                });
                return;
            }

            Log.d(TAG, "start");
            HttpURLConnection conn = null;
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                URL url = new URL(path);
                conn = (HttpURLConnection) url.openConnection();
                final int responseCode = conn.getResponseCode();
                Log.d(TAG, "responseCode = " + responseCode);
                // Any status other than 200, such as 206 or 404, is reported as a failure that
                // carries the code in its message.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    is = conn.getInputStream();
                    final File file = new File(targetPath);
                    // An existing file is deleted before writing; otherwise the parent directories
                    // are created so that the FileOutputStream can open the path.
                    if (file.exists()) {
                        file.delete();
                    } else {
                        file.getParentFile().mkdirs();
                    }
                    fos = new FileOutputStream(file);
                    // Copies in 4096-byte chunks; the loop stops at the first read that returns 0
                    // or less.
                    byte[] buf = new byte[1024 * 4];
                    int len;
                    while ((len = is.read(buf)) > 0) {
                        fos.write(buf, 0, len);
                    }
                    Log.d(TAG, "file path = " + file.getAbsolutePath() + ", isDirectory = " + file.isDirectory() + ", isFile = " + file.isFile());
                    Log.d(TAG, "\u6d93\u5b2d\u6d47\u7039\u5c7e\u762f");
                    // Hashing and comparison run on the handler's thread. Success is reported only
                    // when the file digest matches md5 ignoring case, so "ABC1..." and "abc1..."
                    // count as equal.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            String fileMd5 = computeFileMd5(file.getAbsolutePath());
                            Log.d(TAG, "fileMd5 = " + fileMd5 + ", md5 = " + md5);
                            if(TextUtils.equals(fileMd5.toLowerCase(), md5.toLowerCase())){
                                callBack.onDownSuccess();
                            }else{
                                callBack.onDownFailed("md5\u6d93\u5d84\u7af4\u93cd\ufffd");
                            }
                        }
                    });
                    Log.d(TAG, "end");
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onDownFailed("reponse Code = " + responseCode);
                        }
                    });
                }
            } catch (Exception e) {
                // Errors from a malformed URL, from connecting or from writing end here and are
                // reported with the exception message, which may be null.
                e.printStackTrace();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onDownFailed(e.getMessage());
                    }
                });
            } finally {
                // Closing fos flushes the file. A close failure posts another onDownFailed, so one
                // download can produce more than one callback.
                try {
                    if (fos != null) {
                        fos.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onDownFailed(e.getMessage());
                        }
                    });
                }
                // The connection is released last, after both streams are closed.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }

    public interface DownLoadCallBack {
        void onDownSuccess();

        void onDownFailed(String failedInfo);
    }

    /**
     * Returns null for an empty path, a missing file or any read or digest error; otherwise a
     * 32-character lowercase hex string.
     */
    public String computeFileMd5(String filePath) {
        if (filePath == null || filePath.length() == 0) {
            return null;
        }
        String result = null;
        File file = new File(filePath);
        if (file.exists()) {
            int BUFFER_SIZE = 1024;
            byte[] buffer = new byte[BUFFER_SIZE];
            int len = 0;
            MessageDigest messagedigest = null;
            try {
                messagedigest = MessageDigest.getInstance("MD5");
                FileInputStream in = new FileInputStream(file);
                while ((len = in.read(buffer, 0, BUFFER_SIZE)) != -1) {
                    messagedigest.update(buffer, 0, len);
                }
                in.close();
                byte[] bytes = messagedigest.digest();
                StringBuffer stringbuffer = new StringBuffer();
                for (int i = 0; i < bytes.length; i++) {
                    // Adding 0x100 forces three hex digits and substring(1) drops the leading one,
                    // so every byte becomes exactly two digits: 0x0a gives 0x10a, then "10a", then
                    // "0a".
                    stringbuffer.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
                }
                result = stringbuffer.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

}
