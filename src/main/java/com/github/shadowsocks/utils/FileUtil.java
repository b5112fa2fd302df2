/*
 * Writes a small per-process proxy config file into the app's package data directory and makes it
 * readable to other users. initProcessConfig looks up a version number stored in SharedPreferences
 * through SpUtils. It rewrites the file through writeConfig when the file is missing, is a
 * directory, or has an old version. It then calls setCanReadOfFile on the result. getProcessPid
 * separately reads a process id from a pid file under the files directory, using isNumeric to
 * check the text.
 */
package com.github.shadowsocks.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Pattern;

public class FileUtil {
    private static final String TAG = "FileUtilInCore";

    /**
     * Numeric twin of PROXY_DOWNLOAD; getProcessPid compares against the string form.
     */
    public static final int PROXY_DOWNLOAD_INTEGER = 11089;

    /**
     * Stored after each successful config write; initProcessConfig rewrites only when the stored
     * value is below 2, so stored values 2 and 3 both count as current.
     */
    public static final int SSLOCAL_VERSION = 3;

    public static final String PROXY_DOWNLOAD = "11089";
    public static final String PROXY_DOWNLOAD_CONFIG = "netproxy2.cfg";
    public static final String PROXY_DOWNLOAD_FLOW = "down_flow_proxy.cfg";

    public static final String PID_FILE_DOWNLOAD = "pid_file_download";

    /**
     * The version key is per process name, so each config file is tracked on its own, and a
     * missing key reads as 0. Example: on the first run it reads 0, finds no file, writes it and
     * stores 3. A later run reads 3 and leaves an existing regular file untouched.
     */
    public static void initProcessConfig(Context context, String processName, String configName) {
        //读取是否已经初始化过固定线程dcs网络端口（sp存储端口版本号）
        String sslVerName = SpUtils.SP_SSL_LOCAL_VERSION + processName;
        int verCode = SpUtils.getInstance(context, SpUtils.SP_TOTAL_INFO).getInt(sslVerName, 0);

        String dataPkg = getDataPkgPath(context);
        File fileDirs = new File(dataPkg);
        // getDataPkgPath returns the parent of files/, so the config sits beside files/, not
        // inside it.
        File mDestFile = new File(fileDirs, processName);

        if (!fileDirs.exists()) {
            fileDirs.mkdirs();
        }
        Log.d(TAG, "initProcessConfig: -----destDir----" + mDestFile.getAbsolutePath());
        if (mDestFile.exists()) {
            // A directory at that path or a stored version below 2 counts as stale, so the file is
            // deleted and written again.
            if (mDestFile.isDirectory() || verCode < 2) {
                //将之前VPN文件先删除掉
                mDestFile.delete();
                writeConfig(mDestFile, configName, context, sslVerName);
            }
        } else {
            writeConfig(mDestFile, configName, context, sslVerName);
        }
        // Runs on every call, even when nothing was rewritten, so permissions are set again each
        // time; if the file is still absent, it only logs.
        setCanReadOfFile(mDestFile);
    }

    /**
     * Makes the file world-readable, then walks up its ancestors and makes each one
     * world-executable so the path can be traversed. The walk stops at a missing parent or at /,
     * /data, /data/data, /data/app or /data/user, which the regex matches. Example: for
     * /data/user/0/pkg/name it marks /data/user/0/pkg and /data/user/0, then stops at /data/user.
     */
    public static void setCanReadOfFile(File destFile) {
        if (destFile == null || !destFile.exists()) {
            Log.e(TAG, "setCanReadOfFile: null" + destFile);
            return;
        }
        //设置文件可读及父目录执行权限
        destFile.setReadable(true, false);
        File parentFile = destFile.getParentFile();
        while (true) {
            if (parentFile == null || !parentFile.exists()){
                return;
            }
            if (parentFile.getAbsolutePath().matches("/(data(/data|/app|/user)?)?")){
                return;
            }
            parentFile.setExecutable(true, false);
            parentFile = parentFile.getParentFile();
            if (parentFile == null){
                return;
            }
        }
    }

    /**
     * Drops the last path segment of the files directory and appends a slash, e.g.
     * /data/user/0/pkg/files becomes /data/user/0/pkg/.
     */
    public static String getDataPkgPath(Context context) {
        StringBuilder userPath = new StringBuilder(context.getFilesDir().toString());
        int indexWhere = userPath.lastIndexOf("/");
        userPath = new StringBuilder(userPath.substring(0, indexWhere) + "/");
        Log.d("TAG", "getDataPkgPath userPath: " + userPath);
        return userPath.toString();
    }

    private static void writeConfig(File mDestFile, String configName, Context context, String sslVerName) {
        String configs;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            // Three lines pair socks5, socks5v6 and ssudp with a loopback address (IPv4, IPv6,
            // IPv4) followed by configName; the stream is not in append mode, so any old content
            // is replaced.
            configs = "socks5 127.0.0.1 " + configName + "\n" +
                "socks5v6 ::1 " + configName + "\n" +
                "ssudp 127.0.0.1 " + configName + "\n";
            byte[] bytes = configs.getBytes();
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(mDestFile));
            bufferedOutputStream.write(bytes);
            bufferedOutputStream.close();
            // closed successfully, no second close needed
            bufferedOutputStream = null;
            //记录sp当前版本号
            SpUtils.getInstance(context, SpUtils.SP_TOTAL_INFO).putInt(sslVerName, SSLOCAL_VERSION);
            Log.d(TAG, "initProcessConfig: --------configs: " + configs);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns -1 unless processName equals PROXY_DOWNLOAD and files/pid_file_download starts with
     * a line of digits. Example: a first line of 4321 gives 4321, while an empty file, a line of
     * 12a, or any other process name gives -1.
     */
    public static int getProcessPid(Context context, String processName){
        int process_pid = -1;
        File filesDir = context.getFilesDir();
        if (!filesDir.exists() || filesDir.isFile()){
            Log.d(TAG, "getProcessPid: -------not exist -----");
            return process_pid;
        }
        String fileName = null;
        if (TextUtils.equals(processName, PROXY_DOWNLOAD)){
            fileName = filesDir.getAbsolutePath() + "/" + PID_FILE_DOWNLOAD;
        }
        Log.d(TAG, "getProcessPid: -------" + fileName);
        if (fileName == null) {
            return process_pid;
        }
        File pidFile = new File(fileName);
        if (!pidFile.exists() || !pidFile.isFile()){
            return process_pid;
        }
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(pidFile));
            String processPid = bufferedReader.readLine();
            // isNumeric accepts the empty string, so the emptiness check has to run first; a digit
            // run too large for int makes valueOf throw, leaving -1.
            if (!TextUtils.isEmpty(processPid) && isNumeric(processPid)){
                process_pid = Integer.valueOf(processPid);
            }
            Log.i(TAG, "getProcessPid: ------------process_pid: " + process_pid);
        }catch (IOException e){
            e.printStackTrace();
        }finally {
            if (bufferedReader != null){
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // any other failure is swallowed and the current value returned
            return process_pid;
        }
    }

    /**
     * True for a string made only of ASCII digits, including the empty string; the pattern is
     * compiled again on each call.
     */
    public static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

}
