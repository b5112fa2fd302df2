/*
 * Receives app-crash start intents, turns each into a report of device details plus stack trace,
 * and posts it over HTTPS as a multipart upload. onStartCommand queues the intent to a
 * HandlerThread, where handleCrashEvent throttles repeats, builds the report in memory (falling
 * back to a file on external storage) and starts a LogUploadThread. A static busy counter and
 * message set keep the process alive while the handler message and the upload are pending; once
 * both are empty it broadcasts an unbind request after five seconds and kills the process after
 * ten.
 */
package com.galtenor.kxqp.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.galtenor.kxqp.gs.util.PathUtil;

import account.dialog.NetworkUtil;

import app.util.ServerUrls;

import app.info.DeviceInfo;

import app.qualavik.GameUtil;

import app.qualavik.VersionManager;

import app.plugin.resources.PluginResources;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringBufferInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class LBService extends Service {
    public Looper looper;
    public LogHandler handler;

    public Context context;
    public ConnectivityManager connectivityManager;

    public Resources getResources() {
        return PluginResources.getHostResourcesFallback(this);
    }

    /**
     * Writes the report header as labelled lines: package, local time, the apkInfo package,
     * manifest channel ids, version name_code, the buildUserInfo string, network type and build
     * fields. apkInfo must be set before this runs, and a failed package lookup throws
     * NameNotFoundException to the caller.
     */
    public final void writeDeviceInfo(PrintWriter writer) throws PackageManager.NameNotFoundException
    {
        writer.print("pkgName: ");
        writer.println(context.getPackageName());


        long timestamp = System.currentTimeMillis();
        String time = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
        time = sdf.format(new Date(timestamp));
        writer.print("time: ");
        writer.println(time);
        writer.print("latest played game: ");
        SharedPreferences sp = context.getSharedPreferences("gameInfo", Context.MODE_PRIVATE);
        String acitonName = apkInfo;
        writer.println(acitonName);
        if(acitonName != null){
            sp.getString(acitonName, null);
        }
        ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        // Bundle.getInt returns 0 for an absent key, so a missing channel id prints as 0.
        int mainByChId = appInfo.metaData.getInt("MainChId");
        int subChId = appInfo.metaData.getInt("SubChId");
        writer.print("mainChId: ");
        writer.print(mainByChId);
        writer.print("subChId: ");
        writer.println(subChId);

        writer.print("apk: ");
        PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        writer.print(pInfo.versionName);
        writer.print('_');
        writer.println(pInfo.versionCode);

        writer.println(buildUserInfo(context));

        writer.print("net: ");
        writer.println(NetworkUtil.getNetworkType(context));
        writer.print("sdk: ");
        writer.print(Build.VERSION.RELEASE);
        writer.print("_");
        writer.println(Build.VERSION.SDK_INT);
        writer.print("V: ");
        writer.println(Build.MANUFACTURER);
        writer.printf("B: ");
        writer.println(Build.BRAND);
        writer.print("M: ");
        writer.println(Build.MODEL);
        writer.print("CPU: ");
        writer.println(Build.CPU_ABI);
    }

    public String logFilePath = null;
    public String logFileName = null;

    /**
     * Does nothing unless external storage is mounted. Otherwise writes the same header and stack
     * trace to logs/ under the external files path with the current logFileName, and stores the
     * path in logFilePath so an upload can read and later delete it; write failures are logged,
     * not thrown.
     */
    public final void writeCrashFile(Throwable exp) throws IOException
    {
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            return;

        File file = null;
        String dirPath = PathUtil.getExternalFilesPath(context) + "logs/";
        file = new File(dirPath);
        if(!file.exists())
            file.mkdirs();
        file = new File(dirPath + logFileName);
        logFilePath = file.getPath();
        PrintWriter writer = null;
        try {

            writer = new PrintWriter(new BufferedWriter(new FileWriter(file)));
            writeDeviceInfo(writer);
            writer.println();
            exp.printStackTrace(writer);
            writer.close();
        } catch (Exception e) {
            Log.e("LBService", "dump crash info failed:" + e);
            e.printStackTrace();
        } finally {
            if (writer != null)
                writer.close();
        }
    }

    public String crashContent = null;
    /**
     * On any failure crashContent becomes null, which makes handleCrashEvent fall back to writing
     * a file.
     */
    public final void buildCrashContent(Throwable exp)
    {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            PrintWriter writer = new PrintWriter(baos);

            writeDeviceInfo(writer);
            writer.println();
            exp.printStackTrace(writer);
            // Closing flushes the writer's buffered characters into baos; reading it before this
            // could miss part of the report.
            writer.close();
            crashContent = baos.toString();
        } catch (Exception e) {
            Log.e("LBService", "Buffer dump crash info failed:" + e);
            crashContent = null;
        }
    }

    /**
     * Joins uid, device id and IMEI with underscores, then appends cqid and uqid as query-style
     * pairs, e.g. "u1_d1_i1&cqid=..&uqid=..". A missing uid appends "null", and any exception
     * stops the build and returns what was appended so far.
     */
    public final String buildUserInfo(Context context)
    {
        StringBuilder args = new StringBuilder();
        try {
            String uid = null;
            // MODE_MULTI_PROCESS makes the preferences reload from disk, so a uid saved by another
            // process is seen.
            SharedPreferences preferences = context.getSharedPreferences("userInfo", MODE_MULTI_PROCESS);
            uid = preferences.getString("uid", null);
            args.append(uid);

            args.append("_" + DeviceInfo.getDeviceId(context));

            args.append("_" + DeviceInfo.getImei(context));

            GameUtil.getInstance();
            args.append("&cqid=" + GameUtil.getCqid(context));

            args.append("&uqid=" + GameUtil.getUqid(context));
        } catch (Exception e) {
        }

        return args.toString();
    }

    public String apkInfo = null;
    /**
     * Runs on the handler thread for each queued crash. The order matters: throttle, name the log,
     * set apkInfo so the header names the crashed package, clear logFilePath so only a file
     * written for this crash is uploaded or deleted, build the content, then start the upload.
     */
    public final void handleCrashEvent(Throwable exception, String pkg) {
        try {
            Log.e("LBService", "handleCrashEvent, apkInfo = " + pkg +", ex = "+exception);
            GameUtil.getInstance();
            long current = System.currentTimeMillis();
            SharedPreferences sp = context.getSharedPreferences("logtime", Context.MODE_PRIVATE);
            long last = sp.getLong("lastTime", 0);
            new StringBuilder().append("current=").append(current / 1000).append(", last=").append( last / 1000);
            // Example: a crash 10000 ms after the stored time gives offset 10000 <= 15000 and is
            // skipped, while 20000 ms produces a report. lastTime is updated in both branches, so
            // crashes arriving every ten seconds are all skipped.
            long  offset = current - last;
            if (offset <= 15 * 1000) {
                // 距离前次写日志时间太短, 不再处理.
                new StringBuilder().append("too short interval: ").append( offset / 1000);
                SharedPreferences.Editor editor = sp.edit();
                editor.putLong("lastTime", current);
                editor.commit();
                return;
            } else {
                SharedPreferences.Editor editor = sp.edit();
                editor.putLong("lastTime", current);
                editor.commit();
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss");
            sdf.format(new Date(current));

            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            int mainByChId = appInfo.metaData.getInt("MainChId");
            int subChId = appInfo.metaData.getInt("SubChId");
            String packageName = context.getPackageName();
            GameUtil.getInstance();
            // Example: channel ids 1 and 2, version code 30 and crashed package p give "1_2_<own
            // package>_30_p.log".
            logFileName = mainByChId +"_"+ subChId +"_"+packageName+"_"+GameUtil.getVersionCode(context, context.getPackageName())+"_"+pkg+".log";

            apkInfo = pkg;
            logFilePath = null;
            buildCrashContent(exception);

            // Storage is touched here only when the in-memory build failed.
            if(crashContent == null)
                writeCrashFile(exception);
            // Keeps the process alive during the upload; LogUploadThread releases this count in
            // its finally block.
            addBusyObject(exception);

            uploadCrash(null, exception);
        } catch (Exception e) {
            new StringBuilder().append("e=").append(e);
        }
    }

    public class LogUploadThread extends Thread {
        public String urlStr = "https://log."+ServerUrls.domain+"/uploadlog.php";
        public String urlVipStr = "https://log."+ServerUrls.domain+"/uploadlogvip.php";
        public boolean bupload = true;
        public boolean success = false;
        public Thread crashThread;
        public Throwable crashCase;
        /**
         * Field initializers run when the thread is constructed, so these keep the content, name
         * and path of the crash that created it even if a later crash changes the service fields.
         */
        private final String uploadContent = crashContent;
        private final String uploadFileName = logFileName;
        private final String uploadFilePath = logFilePath;

        public LogUploadThread(Thread t, Throwable exp) {
            crashThread = t;
            crashCase = exp;
        }

        public void run() {
            // Trace: the first pass raises retry to 1 and a failure loops; the second raises it to
            // 2, and a failure there takes the final-failure branch. At most two attempts are
            // made, and a success breaks out at once.
            int retry = 0;

            try {
                while(retry++ < 2) {
                    Exception rete = null;
                    try {
                        Log.e("LBService", "try " + logFileName + " (" + retry
                                + ")");
                        doIt();
                        break;
                    } catch (Exception e) {
                        rete = e;
                    }

                    try {
                        if(retry >= 2) {
                            throw (rete != null ? rete: new Exception());
                        }
                    } catch (Exception e1) {
                        Log.e("LBService", "FileUploadThread: UploadFile " + logFileName
                                + " failed!");
                        // 返回最后一次的上传错误.

                        try {
                            // 如果无法上传,保存文件在sdcard.
                            if(uploadFilePath == null) {
                                writeCrashFile(crashCase);
                            }
                        } catch (Exception e2) {
                        }
                    }
                }
            } finally {
                // A file is deleted only if one existed for this crash when the thread was built;
                // uploads from memory leave nothing on disk.
                if(success && uploadFilePath != null) {
                    // 上传成功, 删除本地crash记录文件.
                    new StringBuilder().append("delete file ").append(uploadFilePath);
                    File file = new File(uploadFilePath);
                    file.delete();
                }
                // Runs on success and failure alike, balancing addBusyObject in handleCrashEvent
                // so the idle timers can start.
                removeBusyObject(crashCase);
            }
        }

        /**
         * Sends one multipart POST of the report to urlStr with device fields as query parameters;
         * success is set only for HTTP 200, and I/O errors propagate to run for the retry.
         */
        public void doIt() throws IOException {
            StringBuilder curUrlStr = new StringBuilder(urlStr);
            // 把设备信息作为参数附加到url.
            try {
                // URLEncoder encodes spaces as '+', which is then replaced, so a value "A B" is
                // sent as "A%20B".
                curUrlStr.append("?&brand=" + URLEncoder.encode(Build.BRAND, "UTF-8").replaceAll("\\+", "%20"));
                curUrlStr.append("&manufacturer=" + URLEncoder.encode(Build.MANUFACTURER, "UTF-8").replaceAll("\\+", "%20"));
                curUrlStr.append("&model=" + URLEncoder.encode(Build.MODEL, "UTF-8").replaceAll("\\+", "%20"));

            } catch (Exception e) {
                e.printStackTrace();
            }
            URL url = new URL(curUrlStr.toString());

            HttpURLConnection httpUrl = (HttpURLConnection) url
                    .openConnection();
            httpUrl.setConnectTimeout(6000);

            byte[] buffer = new byte[4096];

            // Chunked streaming sends the body without knowing its length first, in chunks of up
            // to 4096 bytes.
            httpUrl.setChunkedStreamingMode(4096); // control the maximum size of
            // buffer
            httpUrl.setDoOutput(true);
            httpUrl.setDoInput(true);
            httpUrl.setUseCaches(false);
            httpUrl.setRequestMethod("POST");
            httpUrl.setRequestProperty("Connection", "Keep-Alive");
            httpUrl.setRequestProperty("Charset", "UTF-8");
            httpUrl.setRequestProperty("Content-Type",
                    "multipart/form-data;boundary=**FileUploadThread**");
            DataOutputStream upstream = null;
            InputStream in = null;
            try {
                upstream = new DataOutputStream(
                        httpUrl.getOutputStream());

                // The body is one form part: opening boundary, a part header naming uploadedfile
                // with the log name, a blank line, the report bytes, then CRLF and the closing
                // boundary ending in "--".
                upstream.writeBytes("--**FileUploadThread**\r\n");
                upstream
                        .writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";filename=\""
                                + uploadFileName + "\"\r\n");
                upstream.writeBytes("\r\n");

                // In-memory content is preferred; the file is read only when no content was built.
                if(uploadContent != null) {
                    in = new StringBufferInputStream(uploadContent);
                } else if(uploadFilePath != null) {
                    in = new FileInputStream(new File(uploadFilePath));
                }
                for (int len = in.read(buffer, 0, 4096); len > 0; len = in.read(buffer, 0, 4096)) {
                    upstream.write(buffer, 0, len);
                }

                upstream.writeBytes("\r\n");
                upstream.writeBytes("--**FileUploadThread**--\r\n");

                int code = httpUrl.getResponseCode();
                String msg = httpUrl.getResponseMessage();
                success = (code == HttpURLConnection.HTTP_OK);
                new StringBuilder().append("responseCode:")
                        .append(code + " responseMessage:").append(msg);
                upstream.flush();
            } finally {
                try {
                    if (in != null)
                        in.close();
                } catch (Exception e) {
                }
                try {
                    if (upstream != null)
                        upstream.close();
                } catch (Exception e) {
                }
                httpUrl.disconnect();
            }
        }
    }
    public final void uploadCrash( Thread t, Throwable e) {
        new LogUploadThread(t, e).start();
    }

    public static int busyCount = 0;
    public static Set<String> busyMessages = new HashSet<String>();

    /**
     * Every start intent with an action triggers a bind-request broadcast, but only the appcrash
     * action queues work. sendIntentMessage takes its own count before the release below, so no
     * idle timers start until the crash message is handled.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        addBusyObject(this);

        if ((intent != null) && (intent.getAction() != null)) {
            String action = intent.getAction();
            String bindreq = this.getPackageName() + ".action.bindreq";
            new StringBuilder().append("onStartCommand action=").append(action);
            this.sendBroadcast(new Intent(bindreq));

            if (action.equals(this.getPackageName() + ".action.appcrash")) {
                sendIntentMessage(MSG_UPLOADLOG,startId, intent);
            }
        }
        removeBusyObject(this);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        this.connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // The handler gets its own HandlerThread, so crash handling and any file writes run off
        // the main thread.
        HandlerThread hthread = new HandlerThread("LBService");
        hthread.start();
        looper = hthread.getLooper();
        handler = new LogHandler(looper);
        context = this;
        VersionManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        looper.quit();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
    public static final int INVALID_MSGWHAT_KILLSELF = 1;
    public static final int INVALID_MSGWHAT_UNBIND = 2;
    private static final int MSG_UPLOADLOG = 3;
    /**
     * arg2 of 0 marks the message as counted by addBusyObject, so the handler releases it with
     * removeBusyObject; arg1 carries the start id.
     */
    public final void sendIntentMessage(int msgWhat, int startId, Intent intent) {
        addBusyObject(this);
        Message msg = handler.obtainMessage(msgWhat, intent);
        msg.arg1 = startId;
        msg.arg2 = 0;
        handler.sendMessage(msg);
    }
    public boolean isBusy() {
        return (busyCount > 0) || !busyMessages.isEmpty();
    }

    public synchronized void addBusyObject(Object object) {
        busyCount++;
        new StringBuilder().append("add o=")
                .append(object.getClass().getName()).append(", busyCount=")
                .append(busyCount + busyMessages.size());

    }

    /**
     * Each time the count and the message set are both empty, an unbind request is queued for
     * +5000 ms and a kill for +10000 ms; either is skipped if work has started again by then.
     */
    public synchronized void removeBusyObject(Object object) {
        busyCount--;
        new StringBuilder().append("remove o=")
                .append(object.getClass().getName()).append(", busyCount=")
                .append(busyCount + busyMessages.size());
        if (!isBusy()) {
            scheduleMessage(this, INVALID_MSGWHAT_UNBIND, 5000);
            scheduleMessage(this, INVALID_MSGWHAT_KILLSELF,
                    10000);
        }
    }

    public synchronized void addBusyMessage(Object object, int msgWhat) {
        String name = object.getClass().getName() + String.valueOf(msgWhat);
        busyMessages.add(name);
        new StringBuilder().append("add msg=").append(name)
                .append(", busyCount=").append(busyCount + busyMessages.size());
    }

    public synchronized void removeBusyMessage(Object object, int msgWhat) {
        String name = object.getClass().getName() + String.valueOf(msgWhat);
        if (busyMessages.contains(name)) {
            busyMessages.remove(name);
            new StringBuilder().append("remove msg=").append(name)
                    .append(", busyCount=")
                    .append(busyCount + busyMessages.size());
            if (!isBusy()) {
                scheduleMessage(this,
                        INVALID_MSGWHAT_UNBIND,
                        5000);
                scheduleMessage(this, INVALID_MSGWHAT_KILLSELF,
                        10000);
            }
        }

    }
    /**
     * Timer codes are not recorded as busy so they cannot keep the service alive themselves; any
     * other code adds a named entry cleared when it is handled. Pending messages with the same
     * code are dropped first, so rescheduling restarts the delay.
     */
    public final void scheduleMessage(Context context, int msgWhat,
                                 int timeoutMillis) {
        if (msgWhat != LBService.INVALID_MSGWHAT_KILLSELF
                && msgWhat != LBService.INVALID_MSGWHAT_UNBIND) {
            addBusyMessage(LBService.this, msgWhat);
        }
        handler.removeMessages(msgWhat);
        Message msg = handler.obtainMessage(msgWhat);
        msg.arg2 = 1;
        handler.sendMessageDelayed(msg, timeoutMillis);
    }

    public final class LogHandler extends Handler {
        public LogHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INVALID_MSGWHAT_KILLSELF:
                    // Checking under the service monitor, which every synchronized busy method
                    // shares, keeps the count from changing between the check and the kill.
                    synchronized (LBService.this) {
                        if (!isBusy()) {
                            LBService.this.stopSelf();
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }
                    break;

                case INVALID_MSGWHAT_UNBIND:
                    if (!isBusy()) {
                        String action = LBService.this.getPackageName() + ".action.unbindreq";
                        Intent intent = new Intent(action);
                        LBService.this.sendBroadcast(intent);
                    }
                    break;

                case MSG_UPLOADLOG:
                    Intent intent = (Intent) msg.obj;
                    // A null intent is ignored, yet the second switch still releases the count
                    // taken when it was queued.
                    if (intent == null) {
                        break;
                    }
                    // The Throwable comes from the serializable extra "exception" and the package
                    // from "pkg"; either reaches handleCrashEvent as null if absent.
                    Throwable e = (Throwable) intent.getSerializableExtra("exception");
                    String p = intent.getStringExtra("pkg");
                    handleCrashEvent(e, p);
                    break;
            }

            // Releases what was taken at queue time: arg2 == 1 marks a scheduleMessage entry,
            // anything else the count from sendIntentMessage.
            switch (msg.what) {
                case INVALID_MSGWHAT_KILLSELF:
                case INVALID_MSGWHAT_UNBIND:
                    break;
                default:
                    if (msg.arg2 == 1) {
                        removeBusyMessage(LBService.this, msg.what);
                    }
                    else {
                        removeBusyObject(LBService.this);
                    }
                    break;
            }
        }
    }
}
