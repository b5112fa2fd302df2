/*
 * Connects over TCP to an ad-configuration server, waits for a two-byte "ok" handshake, then sends
 * one framed request for a session and reads framed replies. The request is encoded,
 * gzip-compressed JSON describing the app and device; the replies carry a session descriptor and
 * one ad setting per message. connect() resolves the host and tries up to three connections. On
 * success it starts four HandlerThreads: the read thread runs the blocking listenAndPrint loop,
 * the manager thread handles the handshake and done messages, the write thread sends the request,
 * and the timer thread fires a pull timeout. Parsed settings build up sdk and api ParallelAdBean
 * lists, which handleAdSdkDone and handleAdApiDone each hand to the OnSocketClientListener once;
 * after both have run, the socket is closed. If the connection fails, or the timeout fires with no
 * sdk settings, a config stored in AdConfigCache can be used instead, so callers set the ad type
 * and position before connect().
 */
package com.galtenor.kxqp.avds.socket;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.admodule.impl.IAdModuleImpl;
import com.galtenor.kxqp.avds.AvdSplashCallBackImp;
import com.galtenor.kxqp.avds.AvdsFactory;
import com.galtenor.kxqp.avds.config.AdConfig;
import com.galtenor.kxqp.avds.interstitial.StatisticForInsertAd;
import com.galtenor.kxqp.avds.recevier.HomeKeyEventReceiver;
import com.galtenor.kxqp.avds.util.GzipUtil;
import com.galtenor.kxqp.gs.util.EncryptUtil;
import com.galtenor.kxqp.info.DataInfo;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ads.AdControlManager;
import ads.report.BiReporter;
import ads.splash.SplashManager;
import adplat.AdPlatConfig;
import app.info.ApkInfo;
import app.info.DeviceInfo;
import log.Logger;
import com.android.admodule.manager.AdManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance covers one connection attempt: the done flags, the session-parsed flag,
 * tryConnectCount and the disconnect flag are only ever set or increased, never cleared, so state
 * from one connect() carries into the next.
 */
public class AdSocketClient {


    /**
     * Grows as the session is set up: connect() appends ad_type and ad_position, and
     * parseSessionId appends the server tag and ty. For example, a splash client at position 1
     * with tag abc and ty v3 ends up logging as AdSocketClient_splash_1_abc_v3.
     */
    private String TAG = "AdSocketClient";

    private Context applicationContext = null;
    /**
     * Host name that connect() resolves. connect() resets it and may replace it with a stored
     * override, then socketTryConnect() overwrites it with the numeric address it picks, so after
     * a connect it holds the address last dialed.
     */
    private String serverIp = "socket.example";
    /**
     * Filled from the DNS results in connect(); an address whose text contains a colon counts as
     * IPv6. When several addresses of one family come back, the last one in the array wins.
     */
    private String ipv6ServerIp = "";
    /**
     * The preset value stays in place when the lookup returns no IPv4 address, so the second and
     * third connection tries still have an address to dial.
     */
    private String ipv4ServerIp = "203.0.113.10";
    private int serverPort = 8080;

    /**
     * Becomes true only after the reader sees the "ok" handshake, and it switches listenAndPrint
     * from handshake reading to frame reading. disconnect() clears it.
     */
    private boolean connectServerSuccess = false;
    /**
     * All four handlers are created together in createManagerHandler() and stay null until a
     * connection succeeds, which is why destroy() null-checks each one.
     */
    private Handler managerHandler;
    private Handler readMsgHandler;
    private Handler writeMsgHandler;
    private Handler timerHandler;
    private OnSocketClientListener onSocketClientListener;
    /**
     * Message codes: 100 and 101 go to managerHandler, 10000 to timerHandler, and 1000 to
     * writeMsgHandler.
     */
    private static final int MSG_SOCKET_CONNECT_SUCCESS = 100;
    private static final int MSG_SOCKET_RECEIVE_MSG = 101;
    private static final int TIME_MSG_PULL_AD = 10000;
    private static final int TIME_MSG_SOCKET_DISCONNECT = 10001;
    private static final int WRITE_MSG_FOR_SESSION_ID = 1000;
    /**
     * 10 MiB, i.e. 10,485,760 bytes. Incoming header and body lengths are checked against it
     * before any array is allocated, which also keeps the later casts to int in range.
     */
    private static final long BUF_MAX_SIZE = 1024 * 1024 * 10;

    private String session_id = "";
    private String ad_tag = "";
    private String pull_type = "";
    /**
     * Default until parseSessionId runs; from then on it holds whatever the session sent, which is
     * an empty string when the key is missing.
     */
    public String ty = "v0";
    private int parallel_num = 0;
    /**
     * pool_num and pool_time_out keep these defaults only until a session is parsed, because
     * parseSessionId assigns optInt results, which are 0 for missing keys.
     */
    private int pool_num = 15;
    private int pool_time_out = 7500;
    /**
     * The v3 fields are replaced only when the session's ty is exactly "v3"; otherwise they keep
     * these defaults.
     */
    public int v3_mul = 3;
    public int v3_add = 10000;
    public int v3_max_id_num = 10;
    private String strategy = "";
    private String batch_id = "";
    private String probe_id = "";

    private String ad_type = "";
    private String ad_position = "";
    private String entry_name = "";
    private int ad_type_value = 0;
    /**
     * Set by disconnect() and never cleared; listenAndPrint checks it on each loop pass to stop
     * reading.
     */
    private boolean disconnect = false;
    /**
     * Set when the pull timeout is armed and used only to log the elapsed time when that timeout
     * fires.
     */
    private long startTime;
    /**
     * Replaced by a new instance on every new_session message and on every checkUseCacheConfig()
     * call. While it is non-null, each live sdk setting is also written into it.
     */
    private AdConfigCache adConfigCache;
    /**
     * True only after checkUseCacheConfig() found a stored session and a non-empty stored sdk list
     * and loaded them.
     */
    private boolean useCacheConfig;
    private long adActionLoadTime = 0;
    /**
     * Both lists are filled by parseAdSetting, and the same list objects go to the listener and to
     * getApiParallelAdBeanList(), not copies.
     */
    private List<ParallelAdBean> sdkParallelAdBeanList = new ArrayList<>();
    private List<ParallelAdBean> apiParallelAdBeanList = new ArrayList<>();
    /**
     * Counts the two done handlers that have really run (each runs at most once); when it reaches
     * 2, the timeout is cancelled and the socket closed.
     */
    private int adDoneCount = 0;
    /**
     * Holds the exception text trimmed by getFailedMsg(); it stays null if no failure message
     * matched the expected markers.
     */
    private String connectFailedMsg;
    private Socket socket = null;
    private InputStream inputStream;
    /**
     * Counts attempts across the recursive calls of socketTryConnect(): attempt 1 prefers IPv6,
     * and attempts 2 and 3 use IPv4.
     */
    private int tryConnectCount = 0;
    /**
     * hasHandleAdApiDone, hasHandleAdSdkDone and has_new_session_done make their handlers run
     * once; later calls return at the guard.
     */
    private boolean hasHandleAdApiDone;
    private boolean hasHandleAdSdkDone;
    private boolean has_new_session_done = false;

    /**
     * Callbacks arrive on different threads: onConnectServerSuccess on the manager thread;
     * onGetSessionId and the done callbacks on the reader, manager or timer thread, or on
     * connect()'s caller in the cache path; onDisconnect on the reader thread; onTimeOut on the
     * timer thread.
     */
    public interface OnSocketClientListener {
        void onConnectServerSuccess();

        void onGetSessionId();

        void onDisconnect();

        void onAdApiDone(List<ParallelAdBean> parallelAdBeans);

        void onAdSdkDone(List<ParallelAdBean> parallelAdBeans);

        void onTimeOut();
    }

    /**
     * Records construction time, which getAdDiffLoadTime() measures from.
     */
    public AdSocketClient() {
        adActionLoadTime = System.currentTimeMillis();
    }

    /**
     * Returns a constant true, so each supportIpv6() check in this class takes its IPv6-aware
     * branch.
     */
    public static boolean supportIpv6() {
        return true;
    }

    /**
     * Socket.isConnected() keeps returning true after close once a connection was made, so the
     * connectServerSuccess flag, which disconnect() clears, is what makes this false after a
     * disconnect.
     */
    public boolean isConnectedSuccess() {
        boolean isConnected = socket != null && socket.isConnected() && connectServerSuccess;
        Log.d(TAG, "isConnectedSuccess: " + isConnected + ", " + connectServerSuccess);
        return isConnected;
    }

    /**
     * Returns true when the socket connected or, on failure, when a cached config was loaded and
     * delivered. Returns false for no network, a bad address or a failure without a cache. It does
     * a DNS lookup and blocking connects on the calling thread, so on Android it must run off the
     * main thread.
     */
    public boolean connect(Context context) {
        // Appended on every call, so a second connect() on the same instance repeats the suffix.
        TAG = TAG + "_" + ad_type + "_" + ad_position;

        // Without an active network it returns before any cache check, so the listener gets no
        // done callbacks from this call.
        if (!DeviceInfo.isActiveNetworkConnected(context)) {
            Log.e(TAG, "connect: no network");
            return false;
        }

        // Resets the host on each call, because socketTryConnect() left serverIp holding the
        // numeric address it dialed last time.
        if (supportIpv6()) {
            serverIp = "socket.example";
        } else {
            serverIp = "203.0.113.10";
        }

        // A stored "host:port" string overrides the default. For example, "name:9000" gives host
        // name and port 9000, while "name:90a" keeps the preset port. A value with more colons
        // uses only its first two parts.
        String socketAddress = AdAutoPubCntUtil.getServerSocketAddress(context);
        if (!TextUtils.isEmpty(socketAddress)) {
            String[] addressArray = socketAddress.split(":");
            if (addressArray.length >= 2) {
                this.serverIp = addressArray[0];
                if (TextUtils.isDigitsOnly(addressArray[1])) {
                    this.serverPort = Integer.parseInt(addressArray[1]);
                }
                Logger.d(TAG, "from sp connect: " + serverIp + ", " + serverPort);
            }
        }

        // Lookup failures are only logged, so the addresses keep their previous values and the
        // connection tries go ahead with them.
        if (supportIpv6()) {
            try {
                Logger.d(TAG, "connect: start getAllByName");
                InetAddress[] allByName = InetAddress.getAllByName(serverIp);
                Logger.d(TAG, "connect: allByName = " + (allByName != null ? allByName.length : null));
                for (InetAddress inetAddress : allByName) {
                    Logger.d(TAG, "connect: inetAddress = " + inetAddress);
                    // getHostAddress() of an IPv6 address contains colons and an IPv4 one does
                    // not, which is the whole family test here.
                    if (inetAddress.getHostAddress().contains(":")) {
                        ipv6ServerIp = inetAddress.getHostAddress();
                    } else {
                        ipv4ServerIp = inetAddress.getHostAddress();
                    }
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Logger.d(TAG, "connect: ipv6ServerIp = " + ipv6ServerIp + ", ipv4ServerIp = " + ipv4ServerIp
                + ", serverIp = " + serverIp + ", port = " + serverPort);

        // Here serverIp is still the host name or override, not yet the resolved address;
        // socketTryConnect() makes that switch.
        if (!TextUtils.isEmpty(serverIp) && serverPort > 0) {
            boolean connectSuccess = socketTryConnect();
            if (socket != null && connectSuccess) {
                Logger.d(TAG, "\nconnect: success "
                        + "\nseverIp: " + serverIp
                        + "\nserverPort: " + serverPort
                        + "\nsocket: " + socket
                        + "\nlocalIp:" + getWifiIp(context)
                        + "\nad_type: " + ad_type
                        + "\nad_position: " + ad_position);

                // The application context is kept because the reader, the timeout and the request
                // body all use it after this call returns.
                applicationContext = context.getApplicationContext();

                BiReporter.getInstance()
                        .putString("99_ad_socket_connect_status", "connect_success")
                        .putString("99_ad_socket_type", ad_type)
                        .putString("99_ad_socket_position", ad_position)
                        .putString("99_ad_socket_ip", serverIp)
                        .putInt("99_ad_socket_port", serverPort)
                        .apply("99_ad_socket_connect_result");

                // Must come before the post below, because it creates readMsgHandler; it also arms
                // the pull timeout, counted from here rather than from the handshake.
                createManagerHandler(context);

                // listenAndPrint blocks for the whole connection, so it gets the read thread to
                // itself and connect() can return at once.
                readMsgHandler.post(() -> {
                    listenAndPrint(socket);
                });
                return true;
            } else {
                Log.e(TAG, "connect: failed " + serverIp + ", " + serverPort);

                // Besides reporting whether a cache exists, this call already fills the session
                // fields and sdk list from the cache when it returns true.
                boolean hasCacheConfig = checkUseCacheConfig(context);
                BiReporter reporter = BiReporter.getInstance()
                        .putString("99_ad_socket_connect_status", "connect_failed")
                        .putString("99_ad_socket_type", ad_type)
                        .putString("99_ad_socket_position", ad_position)
                        .putString("99_ad_socket_ip", serverIp)
                        .putInt("99_ad_socket_port", serverPort)
                        .putString("99_ad_socket_use_cache_config", hasCacheConfig ? "有緩存" : "无缓存");
                if (!TextUtils.isEmpty(connectFailedMsg)) {
                    reporter.putString("99_ad_socket_connect_failed_msg", connectFailedMsg);
                }
                reporter.apply("99_ad_socket_connect_result");

                // The cached sdk list goes out right away, the api listener gets an empty list
                // because isCache is true, and the second handler call closes the socket. The
                // method returns true, and isUseCacheConfig() tells this case apart from a live
                // connection.
                if (hasCacheConfig) {
                    Logger.d(TAG, "connect: 连接失败，使用缓存配置");
                    handleAdSdkDone(true, false);
                    handleAdApiDone(true, false);
                    return true;
                }
            }
        } else {
            // Reached when the stored override gave an empty host or a non-positive port.
            Log.e(TAG, "connect: error serverIp: " + serverIp + ", serverPort: " + serverPort);
            BiReporter.getInstance().putString("99_ad_socket_ip", serverIp)
                    .putInt("99_ad_socket_port", serverPort)
                    .putString("99_ad_socket_type", ad_type)
                    .putString("99_ad_socket_position", ad_position)
                    .apply("99_ad_socket_error_ip");
        }
        return false;
    }

    /**
     * Each attempt creates a new Socket with a 150 ms connect timeout. With an IPv6 address known:
     * try 1 uses IPv6, then tries 2 and 3 use IPv4, so the result is false only after three
     * failures. Without IPv6, all three tries go to the IPv4 address.
     */
    private boolean socketTryConnect() {
        boolean connectSuccess = true;
        try {
            tryConnectCount++;
            socket = new Socket();
            if (supportIpv6()) {
                // tryConnectCount is read after the increment above, so the first call sees 1.
                if (tryConnectCount == 1) {
                    if (!TextUtils.isEmpty(ipv6ServerIp)) {
                        serverIp = ipv6ServerIp;
                    } else if (!TextUtils.isEmpty(ipv4ServerIp)) {
                        serverIp = ipv4ServerIp;
                    }
                } else {
                    if (!TextUtils.isEmpty(ipv4ServerIp)) {
                        serverIp = ipv4ServerIp;
                    }
                }
            }

            Logger.d(TAG, "socketTryConnect: serverIp = " + serverIp + ", serverPort = " + serverPort + ", tryConnectCount = " + tryConnectCount);
            SocketAddress socketAddress = new InetSocketAddress(serverIp, serverPort);
            // A timeout after 150 ms throws like any other connection error and goes to the retry
            // logic below.
            socket.connect(socketAddress, 150);
        } catch (Exception e) {
            e.printStackTrace();

            String errorMsg = e.getMessage();
            Log.e(TAG, "connect: exception: " + errorMsg + ", tryConnectCount = " + tryConnectCount);

            // Only the failure of the first, IPv6 try is reported here, so the IPv6-specific
            // failure is recorded before the IPv4 retries; getFailedMsg runs first so the report
            // carries this attempt's text.
            if (supportIpv6() && !TextUtils.isEmpty(ipv6ServerIp) && tryConnectCount == 1) {
                getFailedMsg(e, errorMsg);
                BiReporter.getInstance()
                        .putString("99_ad_socket_connect_status", "connect_failed")
                        .putString("99_ad_socket_type", ad_type)
                        .putString("99_ad_socket_position", ad_position)
                        .putString("99_ad_socket_ip", serverIp)
                        .putInt("99_ad_socket_port", serverPort)
                        .putString("99_ad_socket_connect_failed_msg", connectFailedMsg)
                        .apply("99_ad_socket_connect_result");
            }

            // The inner call's result is returned as is, so only the last attempt logs its outcome
            // below; the third failure falls through and returns false.
            if (tryConnectCount < 3) {
                return socketTryConnect();
            }
            getFailedMsg(e, errorMsg);
            connectSuccess = false;
        }

        Logger.d(TAG, "socketTryConnect: tryConnectCount = " + tryConnectCount +
                ", connectSuccess = " + connectSuccess
                + ", connectFailedMsg = " + connectFailedMsg);
        return connectSuccess;
    }

    /**
     * Cuts the text between "from /" and "after 1". For example, "failed to connect to /A (port
     * 8080) from /B (port 5000) after 150ms" becomes "failed to connect to /A (port 8080) after
     * 150ms". The second marker matches because the connect timeout is 150 ms; other text leaves
     * connectFailedMsg unchanged.
     */
    private void getFailedMsg(Exception e, String errorMsg) {
        try {
            String subMsg = "from /";
            String subMsg2 = "after 1";
            if (errorMsg != null && errorMsg.contains(subMsg) && errorMsg.contains(subMsg2)) {
                int startIndex = errorMsg.indexOf(subMsg);
                int endIndex = errorMsg.indexOf(subMsg2);
                connectFailedMsg = errorMsg.substring(0, startIndex) + errorMsg.substring(endIndex);
                Log.e(TAG, "getFailedMsg: startIndex = " + startIndex + ", endIndex = " + endIndex + ", " + connectFailedMsg);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    private String getWifiIp(Context context) {
        return null;
    }


    /**
     * Runs on the read thread in two phases: it reads raw bytes until the "ok" handshake, then
     * reads length-prefixed frames until disconnect() sets the flag. A read failure in the frame
     * phase is caught inside the loop and leads through error() to the flag, so onDisconnect still
     * fires. A failure during a handshake read goes to the outer catch and skips onDisconnect.
     */
    private void listenAndPrint(Socket socket) {
        try {
            Logger.d(TAG, "listenAndPrint: " + socket + ", connectServerSuccess = " + connectServerSuccess);
            inputStream = socket.getInputStream();
            DataInputStream dataInputStream = new DataInputStream(inputStream);
            // Counts only messages that were built successfully; it goes out as arg1 for the
            // manager thread's log.
            int msgCount = 0;
            while (socket.isConnected() && !disconnect) {
                if (connectServerSuccess) {
                    // frame: 8-byte total length, 8-byte header length, header, body
                    AdSocketMsgBean adSocketMsgBean = null;
                    // Example frame: a total of 120 and a header length of 40 mean 40 header bytes
                    // and then 80 body bytes. readFully blocks until each array is full or the
                    // stream ends.
                    try {
                        byte[] headerLenArr = new byte[8];
                        dataInputStream.readFully(headerLenArr);
                        long lenI = ValueUtils.bytes2Long(headerLenArr);
                        // A zero total skips to the next pass without reading the header-length
                        // field, so the next 8 bytes are read as a new total.
                        if (lenI == 0) {
                            Log.e(TAG, "listenAndPrint: lenI is zero ");
                            continue;
                        }
                        byte[] bodyLenArr = new byte[8];
                        dataInputStream.readFully(bodyLenArr);
                        long headerLen = ValueUtils.bytes2Long(bodyLenArr);
                        // error() disconnects once the handshake is done, and continue then
                        // reaches the loop test, which sees the disconnect flag and ends the loop.
                        if (headerLen <= 0 || headerLen > BUF_MAX_SIZE) {
                            error("headerLen is not valid " + headerLen);
                            continue;
                        }
                        // 读取 header
                        byte[] headerArr = new byte[(int) headerLen];
                        // The header bytes are read before the body length is checked, so a bad
                        // total still consumes the header from the stream.
                        dataInputStream.readFully(headerArr);
                        // The body length comes from the total minus the header: 120 - 40 = 80,
                        // while a total of 30 with a 40-byte header gives -10 and is rejected.
                        long bodyDataLen = lenI - headerLen;
                        if (bodyDataLen < 0 || bodyDataLen > BUF_MAX_SIZE) {
                            error("bodyDataLen is not valid " + bodyDataLen);
                            continue;
                        }
                        byte[] bodyDataArr = null;

                        // 读取 body
                        if (bodyDataLen > 0) {
                            // An empty body leaves bodyDataArr null, and the builder receives null
                            // rather than a zero-length array.
                            bodyDataArr = new byte[(int) bodyDataLen];
                            dataInputStream.readFully(bodyDataArr);
                        }

                        adSocketMsgBean = AdSocketMsgBean.builder(headerArr, bodyDataArr);
                    } catch (Exception e) {
                        error("listenAndPrint has exception " + e.getMessage());
                    }

                    // Null here means either the builder returned null or a read or build step
                    // threw and error() already ran.
                    if (adSocketMsgBean == null) {
                        Log.e(TAG, "listenAndPrint: adSocketMsgBean is not valid");
                    } else {
                        msgCount++;
                        String msgType = adSocketMsgBean.op;
                        // new_session and ad messages are handled inline on the read thread, so
                        // every setting read before a done message is in the lists before that
                        // done message reaches the manager thread.
                        if (msgType.equals("new_session") || msgType.equals("ad")) {
                            processMessage(adSocketMsgBean);
                        } else {
                            managerHandler.sendMessage(managerHandler.obtainMessage(MSG_SOCKET_RECEIVE_MSG, msgCount, 0, adSocketMsgBean));
                        }
                    }
                } else {
                    // the server first answers with the 2-byte handshake "ok"
                    byte[] headerLenArr = new byte[2];
                    // A read can return fewer than two bytes; only a read that yields exactly "ok"
                    // switches to frame mode, and anything else is logged before the loop reads
                    // again.
                    int readLen = inputStream.read(headerLenArr);
                    // End of stream: the server closed the connection before the handshake
                    // finished, and the break still reaches the onDisconnect call below.
                    if (readLen == -1) {
                        Log.e(TAG, "listenAndPrint: len == -1");
                        break;
                    }
                    String s = new String(headerLenArr, 0, readLen);
                    Logger.d(TAG, "listenAndPrint: firstServerMsg = " + s);
                    if (TextUtils.equals(s, "ok")) {
                        // The manager message is queued before the flag is set; the manager thread
                        // then queues the session request on the write thread.
                        managerHandler.sendEmptyMessage(MSG_SOCKET_CONNECT_SUCCESS);
                        connectServerSuccess = true;
                    }
                }
            }
            Logger.d(TAG, "listenAndPrint: while done , msgCount = " + msgCount + ", allTime = 0, allLen = 0, allunzipLen = 0");
            // Runs on the read thread each time the loop ends normally, whether through the
            // disconnect flag or the end-of-stream break.
            if (onSocketClientListener != null) {
                onSocketClientListener.onDisconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "listenAndPrint: has exception2 = " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "listenAndPrint: has exception3 = " + e.getMessage());
        }
    }

    /**
     * Called on the read thread for new_session and ad messages. A new_session body is kept,
     * recorded in a fresh AdConfigCache and parsed; each ad body becomes one ParallelAdBean.
     */
    private void processMessage(AdSocketMsgBean adSocketMsgBean) {
        if (adSocketMsgBean == null) {
            return;
        }
        String msgType = adSocketMsgBean.op;
        if (!"ad".equals(msgType)) {
            Logger.d(TAG, "processMessage op : " + msgType);
        }

        switch (msgType) {
            case "new_session":
                // Kept so the done and timeout paths can call parseSessionId with it later; those
                // calls do nothing once the session has been parsed.
                currentNewSessionMsgBodyData = adSocketMsgBean.getBodyDataJson();
                Log.d(TAG, "processMessage currentNewSessionMsgBodyData : " + currentNewSessionMsgBodyData);
                // A fresh cache per session; parseAdSetting later adds each live sdk setting to
                // this same instance.
                adConfigCache = new AdConfigCache(applicationContext);
                adConfigCache.setNewSession(currentNewSessionMsgBodyData);
                parseSessionId(false, adSocketMsgBean.getBodyDataJson());
                break;

            case "ad":
                parseAdSetting(false, adSocketMsgBean.getBodyDataJson());
                break;

            case "ad_sdk_done":
                parseSessionId(false, currentNewSessionMsgBodyData);
                handleAdSdkDone(false, false);
                if (adConfigCache != null) {
                    adConfigCache.setSdkDone(ad_type, ad_position);
                }
                break;

            case "ad_api_done":
                if (apiParallelAdBeanList.size() > 0) {
                    parseSessionId(false, currentNewSessionMsgBodyData);
                }
                handleAdApiDone(false, false);
                break;

            case "cancel":

                break;

            default:
                Log.e(TAG, "processMessage error op type");
                break;
        }
    }

    /**
     * Always logs, but disconnects only once the handshake is done; before that the caller goes on
     * and the loop keeps reading.
     */
    private void error(String s) {
        Logger.e(TAG, "error: " + s);
        if (isConnectedSuccess()) {
            disconnect();
        }
    }

    /**
     * disconnect() runs first so the reader loop can end, and the listener is cleared so no
     * callback fires during teardown. quitSafely then stops each looper after the messages already
     * due have run.
     */
    public void destroy() {
        disconnect();
        setOnSocketClientListener(null);
        if (readMsgHandler != null) {
            readMsgHandler.removeCallbacksAndMessages(null);
            readMsgHandler.getLooper().quitSafely();
        }
        if (writeMsgHandler != null) {
            writeMsgHandler.removeCallbacksAndMessages(null);
            writeMsgHandler.getLooper().quitSafely();
        }
        if (managerHandler != null) {
            managerHandler.removeCallbacksAndMessages(null);
            managerHandler.getLooper().quitSafely();
        }
        if (timerHandler != null) {
            timerHandler.removeCallbacksAndMessages(null);
            timerHandler.getLooper().quitSafely();
        }
    }

    /**
     * The flag is set first, so when closing the input stream unblocks the reader, the loop test
     * sees it and exits. The output stream, input stream and socket are closed in separate tries,
     * so one failed close does not skip the others. It can be called again safely because each
     * close is guarded or caught.
     */
    public void disconnect() {
        Logger.d(TAG, "disconnect: " + disconnect);
        disconnect = true;
        if (socket != null) {
            try {
                if (socket.getOutputStream() != null) {
                    socket.getOutputStream().close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "disconnect: outputStream close exception: " + e.getMessage());
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(TAG, "disconnect: inputStream close exception: " + e.getMessage());
                }
            }

            try {
                if (!socket.isClosed()) {
                    socket.close();
                    Logger.d(TAG, "disconnect: success " + serverIp + ", " + serverPort);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "disconnect: socket close exception: " + e.getMessage());
            }
            // Cleared only when a socket exists, which is what makes isConnectedSuccess() false
            // from here on.
            connectServerSuccess = false;
        }
    }

    /**
     * Starts four HandlerThreads and arms the pull timeout with the stored delay. Each thread
     * keeps running until destroy() quits its looper.
     */
    private void createManagerHandler(Context context) {
        HandlerThread managerThread = new HandlerThread("ad-manager-handler");
        managerThread.start();
        managerHandler = new Handler(managerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_SOCKET_CONNECT_SUCCESS:
                        if (onSocketClientListener != null) {
                            onSocketClientListener.onConnectServerSuccess();
                        }
                        // The request is built and written on the write thread, which keeps
                        // network I/O and the body's many lookups off the manager thread.
                        writeMsgHandler.sendEmptyMessage(WRITE_MSG_FOR_SESSION_ID);
                        break;
                    case MSG_SOCKET_RECEIVE_MSG:
                        Logger.d(TAG, "handleMessage: MSG_SOCKET_RECEIVE_MSG: msg.arg1 = " + msg.arg1);
                        if (msg.obj != null) {
                            AdSocketMsgBean adSocketMsgBean = (AdSocketMsgBean) msg.obj;
                            handleServerMsg(adSocketMsgBean);
                        }
                        break;
                    default:
                        Log.e(TAG, "handleMessage: error msg: " + msg.what);
                        break;
                }
            }
        };

        // This handler is used only to post the listenAndPrint runnable; because that runnable
        // blocks, the read looper is busy for the whole connection.
        HandlerThread readMsgThread = new HandlerThread("ad-read-handler");
        readMsgThread.start();
        readMsgHandler = new Handler(readMsgThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Log.d(TAG, "handleMessage: readMsgHandler: " + msg.what);
            }
        };

        HandlerThread writeMsgThread = new HandlerThread("ad-write-handler");
        writeMsgThread.start();
        writeMsgHandler = new Handler(writeMsgThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Log.d(TAG, "handleMessage: writeMsgHandler: " + msg.what);
                switch (msg.what) {
                    case WRITE_MSG_FOR_SESSION_ID:
                        sendMsgToSeverForSessionId();
                        break;
                }
            }
        };

        HandlerThread timerThread = new HandlerThread("ad-timer-handler");
        timerThread.start();
        timerHandler = new Handler(timerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Log.d(TAG, "handleMessage: timerHandler: msg.what = " + msg.what);

                switch (msg.what) {
                    case TIME_MSG_PULL_AD:
                        handlePullAdTimeOut();
                        break;
                }
            }
        };
        // The timeout counts from this point; it is cancelled only when both done handlers have
        // run, otherwise handlePullAdTimeOut fires on the timer thread.
        int adPullOutTime = AdAutoPubCntUtil.getAdPullOutTime(context);
        timerHandler.sendEmptyMessageDelayed(TIME_MSG_PULL_AD, adPullOutTime);
        startTime = System.currentTimeMillis();
        Log.d(TAG, "createManagerHandler: start Time > adPullOutTime = " + adPullOutTime);
    }

    /**
     * Runs on the timer thread when the server has not finished in time. Each done handler runs
     * once, so only the ones not yet run fire now. For example, if sdk was already done, only the
     * api handler delivers its partial list, the count reaches 2, and the socket closes.
     */
    private void handlePullAdTimeOut() {
        Log.d(TAG, "handlePullAdTimeOut: TIME_MSG_PULL_AD 超时 = " + Math.abs(System.currentTimeMillis() - startTime)
                + ", sdkParallelAdBeanList size = " + sdkParallelAdBeanList.size());

        BiReporter.getInstance()
                .putString("99_ad_socket_type", ad_type)
                .putString("99_ad_socket_position", ad_position)
                .putString("99_ad_socket_msg_ok", connectServerSuccess ? "ok" : "no")
                .putString("99_ad_socket_session_id", currentNewSessionMsgBodyData != null ? "有" : "无")
                .putInt("99_ad_socket_sdk", sdkParallelAdBeanList.size())
                .putInt("99_ad_socket_api", apiParallelAdBeanList.size())
                .apply("99_ad_socket_wait_msg_time_out");

        // The cache is used only when no live sdk setting arrived. If the live session was already
        // parsed, the cached session is ignored by parseSessionId's guard, but cached settings are
        // still appended to the lists.
        if (sdkParallelAdBeanList.size() == 0 && checkUseCacheConfig(applicationContext)) {
            handleAdSdkDone(true, true);
            // In the cache branch the api listener gets an empty list, even if live api settings
            // are already in apiParallelAdBeanList.
            handleAdApiDone(true, true);
        } else {
            parseSessionId(false, currentNewSessionMsgBodyData);
            handleAdSdkDone(false, true);
            handleAdApiDone(false, true);
        }

        if (onSocketClientListener != null) {
            onSocketClientListener.onTimeOut();
        }
    }

    /**
     * Runs on the manager thread for every op other than new_session and ad. Here the op comes
     * from the header JSON, while listenAndPrint routed the message by the bean's op field.
     * ad_sdk_done makes sure a session is parsed before the sdk list goes out, and ad_api_done
     * parses the session only when some api setting arrived.
     */
    private synchronized void handleServerMsg(AdSocketMsgBean adSocketMsgBean) {
        Logger.d(TAG, "handleServerMsg: = " + adSocketMsgBean.toString());
        JSONObject headerDataJson = adSocketMsgBean.getHeaderDataJson();
        try {
            String op = headerDataJson.optString("op");
            Logger.d(TAG, "handleServerMsg: op: " + op);
            switch (op) {
                case "ad_sdk_done":
                    parseSessionId(false, currentNewSessionMsgBodyData);
                    handleAdSdkDone(false, false);
                    if (adConfigCache != null) {
                        adConfigCache.setSdkDone(ad_type, ad_position);
                    }
                    break;
                case "ad_api_done":
                    if (apiParallelAdBeanList.size() > 0) {
                        parseSessionId(false, currentNewSessionMsgBodyData);
                    }
                    handleAdApiDone(false, false);
                    break;
                case "cancel":
                    Log.e(TAG, "handleServerMsg: cancel");
                    break;
                default:
                    Log.e(TAG, "handleServerMsg: error op type");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "handleServerMsg: has exception = " + e.getMessage());
        }
    }

    /**
     * Stays null until a new_session message arrives; a parseSessionId call with null uses up the
     * one-time parse and calls error().
     */
    private JSONObject currentNewSessionMsgBodyData;

    /**
     * Runs at most once; later calls only log. With no listener the flag and count still change
     * but nothing is reported or delivered. The second done handler to run, in either order,
     * cancels the timeout and disconnects.
     */
    private synchronized void handleAdSdkDone(boolean isCache, boolean isOutTime) {
        if (hasHandleAdSdkDone) {
            Log.e(TAG, "handleAdSdkDone: return hasHandleAdSdkDone useCacheConfig: " + isCache
                    + ", outTime: " + isOutTime);
            return;
        }

        hasHandleAdSdkDone = true;
        adDoneCount++;
        Logger.d(TAG, "handleAdSdkDone: ad sdk 配置" + (isOutTime ? "下发超时" : isCache ? "使用缓存" : "下发完成") + " sdkParallelAdBeanList size = " + sdkParallelAdBeanList.size() + ", adDoneCount = " + adDoneCount);
        if (onSocketClientListener != null) {
            // A non-empty list reports a load event with whether it came from cache. An empty one
            // reports a show event whose status says no SDK ad config exists, using the type value
            // set by setAdTypeValue.
            if (sdkParallelAdBeanList.size() > 0) {
                BiReporter.getInstance()
                        .putString("99_ad_socket_type", ad_type)
                        .putString("99_ad_socket_position", ad_position)
                        .putString("99_ad_socket_use_cache_config", isCache ? "缓存配置" : "实时配置")
                        .apply("99_ad_socket_load_sdk");
            } else {
                Logger.d(TAG, "handleAdSdkDone: ad_position = " + ad_position + ", ad_type_value = " + ad_type_value);
                BiReporter.getInstance()
                        .putString("99_ad_position_new", AdControlManager.instance.getPositionName((ClientParams.getAdPosition(ad_position))))
                        .putString("99_ad_type_new", AdControlManager.instance.getAdTypeName(getAdTypeValue()))
                        .putString("99_ad_start_mode", SplashManager.isCodeLaunch() ? "冷启动" : "热启动")
                        .putString("99_ad_pull_status", "SDK广告配置不存在")
                        .putBoolean("99_ad_app_is_foreground", HomeKeyEventReceiver.isUIForeground())
                        .putString("99_tag", ad_tag)
                        .putString("99_strategy_type", ty)
                        .apply("99_ad_event_show");
            }
            if (onSocketClientListener != null) {
                onSocketClientListener.onAdSdkDone(sdkParallelAdBeanList);
            }
        }
        if (adDoneCount == 2) {
            timerHandler.removeMessages(TIME_MSG_PULL_AD);
            disconnect();
        }
    }

    /**
     * Runs at most once. With isCache true the listener gets a new empty list whatever
     * apiParallelAdBeanList holds; otherwise it gets that live list itself.
     */
    private synchronized void handleAdApiDone(boolean isCache, boolean isOutTime) {
        if (hasHandleAdApiDone) {
            Log.e(TAG, "handleAdApiDone: return hasHandleAdApiDone");
            return;
        }

        hasHandleAdApiDone = true;
        adDoneCount++;
        Logger.d(TAG, "handleAdApiDone: ad api 配置" + (isOutTime ? "下发超时" : isCache ? "无" : "下发完成") + "  apiParallelAdBeanList size = " + apiParallelAdBeanList.size() + ", adDoneCount = " + adDoneCount);
        if (onSocketClientListener != null) {
            onSocketClientListener.onAdApiDone(isCache ? new ArrayList<ParallelAdBean>() : apiParallelAdBeanList);
        }
        if (adDoneCount == 2) {
            if (timerHandler != null) {
                timerHandler.removeMessages(TIME_MSG_PULL_AD);
            }
            disconnect();
        }
    }

    /**
     * Replaces adConfigCache with a fresh instance over the given context. It returns true only
     * when a stored session and a non-empty stored sdk array both exist; in that case the session
     * and every stored setting have already been parsed with isCache true, so they are not written
     * back into the cache.
     */
    private boolean checkUseCacheConfig(Context context) {
        adConfigCache = new AdConfigCache(context);
        boolean hasSdkCacheConfig = adConfigCache.checkHasSdkCacheConfig(ad_type, ad_position);
        Log.d(TAG, "checkUseCacheConfig: hasSdkCacheConfig = " + hasSdkCacheConfig);
        if (hasSdkCacheConfig) {
            JSONObject bodyDataJson = adConfigCache.getNewSession(ad_type, ad_position);
            JSONArray adSettingArr = adConfigCache.getSdkAd(ad_type, ad_position);
            if (bodyDataJson != null && adSettingArr != null && adSettingArr.length() > 0) {
                useCacheConfig = true;
                parseSessionId(true, bodyDataJson);
                for (int i = 0; i < adSettingArr.length(); i++) {
                    JSONObject adSettingItem = adSettingArr.optJSONObject(i);
                    parseAdSetting(true, adSettingItem);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Runs at most once, and the flag is set before the null check, so a null body uses up the
     * single chance and a later new_session body is ignored. Missing keys overwrite fields with
     * empty strings or zero; for example, a body without pool_num sets pool_num to 0 rather than
     * keeping 15.
     */
    private synchronized void parseSessionId(boolean isCache, JSONObject bodyDataJson) {
        if (has_new_session_done) {
            Log.e(TAG, "parseSessionId: new_session_done = " + has_new_session_done);
            return;
        }

        has_new_session_done = true;
        Logger.d(TAG, "parseSessionId: isCache = " + isCache + ", bodyDataJson = " + (bodyDataJson != null ? bodyDataJson.toString() : null) + ", new_session_done = " + has_new_session_done);
        if (bodyDataJson != null) {
            // Only a non-empty session_id replaces the stored one, so the empty initial value can
            // remain.
            String session_id = bodyDataJson.optString("session_id");
            if (!TextUtils.isEmpty(session_id)) {
                setSession_id(session_id);
            }

            String tag = bodyDataJson.optString("tag");
            if (!TextUtils.isEmpty(tag)) {
                ad_tag = tag;
                TAG = TAG + "_" + ad_tag;
            } else {
                Log.e(TAG, "parseSessionId: error ad config, no adTag");
            }

            String pull_type = bodyDataJson.optString("pull_type");
            String ty = bodyDataJson.optString("ty");
            this.pull_type = pull_type;
            this.ty = ty;
            strategy = bodyDataJson.optString("strategy");

            Logger.d(TAG, "parseSessionId: pull_type = " + pull_type + ", ty = " + ty);

            if (!TextUtils.isEmpty(ty)) {
                TAG = TAG + "_" + ty;
            }

            parallel_num = bodyDataJson.optInt("parallel_num");
            pool_num = bodyDataJson.optInt("pool_num");
            pool_time_out = bodyDataJson.optInt("pool_time_out");
            // For example, ty "v3" with only v3_mul 2 present sets v3_mul to 2 and v3_add and
            // v3_max_id_num to 0.
            if (TextUtils.equals(ty, "v3")) {
                v3_mul = bodyDataJson.optInt("v3_mul");
                v3_add = bodyDataJson.optInt("v3_add");
                v3_max_id_num = bodyDataJson.optInt("v3_max_id_num");
                Logger.d(TAG, "parseSessionId: v3_mul = " + v3_mul + ", v3_add = " + v3_add + ", v3_max_id_num = " + v3_max_id_num);
            }

            // batch_id and probe_id are read only for pull_type "max"; "parallel" only logs, and
            // any other value does neither.
            if (TextUtils.equals("max", pull_type)) {
                Log.d(TAG, "parseSessionId: ad新并行策略: " + ad_tag + ", ty = " + ty);
                batch_id = bodyDataJson.optString("batch_id");
                probe_id = bodyDataJson.optString("probe_id");
                Logger.d(TAG, "parseSessionId: parallel_num = " + parallel_num + ", pool_num = " + pool_num + ", pool_time_out = " + pool_time_out + ", strategy = " + strategy + ", batch_id = " + batch_id + ", probe_id = " + probe_id);
            } else if (TextUtils.equals("parallel", pull_type)) {
                Log.d(TAG, "parseSessionId: ad老并行策略: " + ad_tag + ", ty = " + ty);
            }

            if (onSocketClientListener != null) {
                onSocketClientListener.onGetSessionId();
            }
        } else {
            // error() disconnects only if the handshake is done; the connection-failure cache path
            // never gets here because it checks for a non-null session first.
            error("parseSessionId no sessionId");
        }
    }

    /**
     * Builds one ParallelAdBean from one setting; missing numbers become 0 through optInt. sdk
     * settings keep their price as given and are appended. api settings are kept only at or above
     * S2S_LIMIT and may get their price from the ad data. An exception, for example from a missing
     * ad_api_fill object, drops the setting without adding it.
     */
    private synchronized void parseAdSetting(boolean isCache, JSONObject bodyDataJson) {
        if (bodyDataJson == null) {
            return;
        }

        try {
            String ty = bodyDataJson.optString("ty");
            // The setting's "id" is stored as the bean's string id.
            int priority = bodyDataJson.optInt("id");
            String logicPlat = bodyDataJson.optString("logic_plat");//逻辑平台
            int adPlat = bodyDataJson.optInt("ad_plat");//广告平台
            String adId = bodyDataJson.optString("ad_id");//广告ID
            int price = bodyDataJson.optInt("price");//价格
            int price_type = bodyDataJson.optInt("price_type");//价格类型
            int out_time = bodyDataJson.optInt("out_time");
            // "sid" becomes the bean's array index, the key getParalleAdConfigList() groups by.
            int divide_id = bodyDataJson.optInt("sid");
            int ok_per = bodyDataJson.optInt("ok_per");
            int is_now = bodyDataJson.optInt("is_now");
            ParallelAdBean parallelAdBean = new ParallelAdBean();
            parallelAdBean.setTag(ad_tag);
            parallelAdBean.setId(String.valueOf(priority));
            parallelAdBean.setLogicPlat(logicPlat);
            parallelAdBean.setAdPlat(adPlat);
            parallelAdBean.setAdId(adId);
            parallelAdBean.setOut_time(out_time);
            parallelAdBean.setOk_per(ok_per);
            parallelAdBean.setArrayIndex(divide_id);
            parallelAdBean.setIs_now(is_now);
            if (TextUtils.equals(ty, "sdk")) {//sdk广告配置
                parallelAdBean.setPrice(price);
                sdkParallelAdBeanList.add(parallelAdBean);
                // Only live settings are copied into the cache, so replaying cached settings with
                // isCache true does not add them again.
                if (!isCache && adConfigCache != null) {
                    adConfigCache.addSdkAd(bodyDataJson);
                }
            } else if (TextUtils.equals(ty, "api")) {//api广告配置
                if (adPlat >= AvdsFactory.S2S_LIMIT) {//保证adplat较大
                    JSONObject apiBodyDataJson = bodyDataJson.optJSONObject("ad_api_fill");
                    // Code 1 is the only value given further handling below; the bean keeps any
                    // other code and is still added and reported.
                    int code = apiBodyDataJson.optInt("code");
                    LogUtil.splitOut(TAG, "parseAdSetting: api code = " + code + ", ad_plat = " + adPlat + ", ad_id = " + adId + ", price = " + price + ", price_type = " + price_type + ", body = " + bodyDataJson.toString());
                    parallelAdBean.setCodeId(code);
                    if (code == 1) {
                        JSONObject dataJson = apiBodyDataJson.optJSONObject("data");
                        //聚合sdk竞价
                        if (price_type == 2) {
                            // A price_type of 2 marks a competing ad, so statisticForApiAd reports
                            // price_param as -1 and puts the actual price under price.
                            parallelAdBean.setCompeteAd(true);
                        }
                        // Plats from 1030 to 1050 inclusive carry their ad data in a nested
                        // factoryData object; all others use the data object itself.
                        if (adPlat >= 1030 && adPlat <= 1050) {
                            JSONObject factoryData = dataJson.optJSONObject("factoryData");
                            parallelAdBean.setAdData(factoryData);
                            // A price of -1 means the price is read from the ad data. For example,
                            // a data price of 350 sets the bean price to 350, while a data price
                            // of 0 leaves the bean's initial price. Any other price, such as 200,
                            // is used as is.
                            if (price == -1) {
                                int biddingPrice = factoryData.optInt("price");
                                Log.d(TAG, "parseAdSetting: biddingPrice = " + biddingPrice);
                                if (biddingPrice > 0) {
                                    parallelAdBean.setPrice(biddingPrice);
                                }
                            } else {
                                parallelAdBean.setPrice(price);
                            }
                        } else {
                            parallelAdBean.setAdData(dataJson);
                            if (price == -1) {
                                int biddingPrice = dataJson.optInt("price");
                                Log.d(TAG, "parseAdSetting: biddingPrice = " + biddingPrice);
                                if (biddingPrice > 0) {
                                    parallelAdBean.setPrice(biddingPrice);
                                }
                            } else {
                                parallelAdBean.setPrice(price);
                            }
                        }
                        // Since && binds tighter than ||, a filled ad is demoted to code 0 when
                        // its price is not positive, its data is missing, or it has neither an
                        // image nor a video. A price of 350 with only a video stays at code 1.
                        if (parallelAdBean.getPrice() <= 0 ||
                                parallelAdBean.getAdData() == null
                                || TextUtils.isEmpty(parallelAdBean.getAdData().optString("image")) && TextUtils.isEmpty(parallelAdBean.getAdData().optString("video"))) {
                            parallelAdBean.setCodeId(0);
                            Log.e(TAG, "parseAdSetting: load success, but error config = " + parallelAdBean.getPrice()
                                    + ", adPlat = " + adPlat + ",  adId = " + adId + ", "
                                    + (parallelAdBean.getAdData() != null ? "image: " + parallelAdBean.getAdData().optString("image")
                                    + ", video: " + parallelAdBean.getAdData().optString("video") : "null"));
                        }
                    }
                    // Every api bean is added, whatever its code, so the list holds failures too;
                    // getApiHighestPriceParallelAdBean filters for code 1.
                    apiParallelAdBeanList.add(parallelAdBean);
                    statisticForApiAd(parallelAdBean);
                } else {
                    Log.e(TAG, "parseAdSetting: error ad plat: " + bodyDataJson.toString());
                }
            } else {
                Log.e(TAG, "parseAdSetting: error type");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every api bean first reports a request event, then a success for code 1, a timeout for code
     * 504, or a failure for any other code, including beans demoted to 0. Only the insert and
     * splash ad types report; any other type reports nothing.
     */
    private void statisticForApiAd(ParallelAdBean bean) {
        Log.d(TAG, "statisticForApiAd: " + bean.toString());
        Map<String, Object> params = new HashMap<>();
        params.put("adPlat", bean.getAdPlat());
        params.put("adId", bean.getAdId());
        if (bean.isCompeteAd()) {
            params.put("price_param", -1);
            params.put("price", bean.getPrice());
        } else {
            params.put("price_param", bean.getPrice());
        }
        params.put("tag", ad_tag);
        switch (ad_type) {
            case "insert":
                new StatisticForInsertAd().postStatistic(applicationContext, AvdSplashCallBackImp.ACTION_REQUEST_AD, params, ClientParams.getAdPosition(ad_position), bean.getIs_now());
                if (bean.getCodeId() == 1) {
                    new StatisticForInsertAd().postStatistic(applicationContext, AvdSplashCallBackImp.ACTION_REQUEST_AD_SUCCESS, params, ClientParams.getAdPosition(ad_position), bean.getIs_now());
                } else if (bean.getCodeId() == 504) {
                    new StatisticForInsertAd().postStatistic(applicationContext, AvdSplashCallBackImp.ACTION_REQUEST_AD_OUT_TIME, params, ClientParams.getAdPosition(ad_position), bean.getIs_now());
                } else {
                    new StatisticForInsertAd().postStatistic(applicationContext, AvdSplashCallBackImp.ACTION_REQUEST_AD_FAILD, params, ClientParams.getAdPosition(ad_position), bean.getIs_now());
                }
                break;
            case "splash":
                SplashManager.getInstance().handleSplashStatistic(applicationContext, AvdSplashCallBackImp.ACTION_REQUEST_AD, params, ClientParams.getAdPosition(ad_position), bean.getIs_now());
                if (bean.getCodeId() == 1) {
                    SplashManager.getInstance().handleSplashStatistic(applicationContext, AvdSplashCallBackImp.ACTION_REQUEST_AD_SUCCESS, params, ClientParams.getAdPosition(ad_position), bean.getIs_now());
                } else if (bean.getCodeId() == 504) {
                    SplashManager.getInstance().handleSplashStatistic(applicationContext, AvdSplashCallBackImp.ACTION_REQUEST_AD_OUT_TIME, params, ClientParams.getAdPosition(ad_position), bean.getIs_now());
                } else {
                    SplashManager.getInstance().handleSplashStatistic(applicationContext, AvdSplashCallBackImp.ACTION_REQUEST_AD_FAILD, params, ClientParams.getAdPosition(ad_position), bean.getIs_now());
                }
                break;
        }
    }

    /**
     * Runs once on the write thread after the handshake. The frame is an 8-byte total (header plus
     * compressed body), an 8-byte header length, the header JSON and then the compressed encoded
     * body. The 32-byte header {"version":3,"op":"new_session"} with a 500-byte compressed body
     * gives a total of 532.
     */
    private void sendMsgToSeverForSessionId() {
        try {
            JSONObject headerJson = new JSONObject();
            headerJson.put("version", 3).put("op", "new_session");
            JSONObject bodyDataJson = getBodyJson(applicationContext);
            // Both the length and the bytes written come from the same toString() call on the same
            // object, so the length field matches the header sent.
            int headerLen = headerJson.toString().getBytes().length;
            LogUtil.splitOut(TAG, "sendMsgToSeverForSessionId: origin =  " + bodyDataJson);
            String encodeData = EncryptUtil.encode(bodyDataJson.toString());
            LogUtil.splitOut(TAG, "sendMsgToSeverForSessionId: start gzip ");
            long startTime = System.currentTimeMillis();
            byte[] gzip = GzipUtil.gzipB(encodeData);
            long diffTime = System.currentTimeMillis() - startTime;
            LogUtil.splitOut(TAG, "sendMsgToSeverForSessionId: end gzip diffTime = " + diffTime);
            // The same layout listenAndPrint expects: total length first, header length second.
            byte[] bodyDataLenArr = ValueUtils.long2Bytes(gzip.length + headerLen);
            byte[] headerLenArr = ValueUtils.long2Bytes(headerLen);
            byte[] headerArr = headerJson.toString().getBytes();

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byteArrayOutputStream.write(bodyDataLenArr);
            byteArrayOutputStream.write(headerLenArr);
            byteArrayOutputStream.write(headerArr);
            byteArrayOutputStream.write(gzip);
            byte[] allData = byteArrayOutputStream.toByteArray();
            sendMsgToSever(socket, allData);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "sendMsgToSeverForSessionId: has exception = " + e.getMessage());
        }
    }

    /**
     * An IOException is only logged and the request is lost; the pull timeout armed in
     * createManagerHandler then ends the wait.
     */
    private void sendMsgToSever(Socket socket, byte[] data) {
        try {
            socket.getOutputStream().write(data);
            Logger.d(TAG, "sendMsgToSever: end");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private int getAdTypeValue() {
        return ad_type_value;
    }

    public String getAd_type() {
        return ad_type;
    }

    public String getAd_position() {
        return ad_position;
    }

    public String getAd_tag() {
        return ad_tag;
    }

    public void setOnSocketClientListener(OnSocketClientListener onSocketClientListener) {
        this.onSocketClientListener = onSocketClientListener;
    }

    public void setAd_position(String ad_position) {
        this.ad_position = ad_position;
    }

    public void setAd_type(String ad_type) {
        this.ad_type = ad_type;
    }

    /**
     * Read only by the "SDK ad config missing" report in handleAdSdkDone.
     */
    public void setAdTypeValue(int value) {
        ad_type_value = value;
    }

    /**
     * Milliseconds since this client was constructed; abs keeps the value non-negative if the wall
     * clock was set back.
     */
    public long getAdDiffLoadTime() {
        return Math.abs(System.currentTimeMillis() - adActionLoadTime);
    }


    /**
     * Returns the live list that parseAdSetting appends to on the read thread, not a snapshot.
     */
    public List<ParallelAdBean> getApiParallelAdBeanList() {
        return apiParallelAdBeanList;
    }

    public boolean isUseCacheConfig() {
        return useCacheConfig;
    }

    /**
     * Returns null when the ad factory cannot be created or no api bean has code 1. Otherwise it
     * returns the first code-1 bean after sorting by ParallelAdBean's own ordering.
     */
    public ParallelAdBean getApiHighestPriceParallelAdBean(Context context) {
        //选择最优广告平台
        AvdsFactory avdsFactory = AdManager.initAdFactory(context, 1000);
        Log.d(TAG, "getApiHighestPriceParallelAdBean: avdsFactory = " + avdsFactory);
        if (avdsFactory == null) {
            return null;
        }
        // Works on a copy, so the filter loop does not iterate the list the read thread may still
        // be appending to.
        List<ParallelAdBean> parallelAdBeanList = new ArrayList<>(apiParallelAdBeanList);
        List<ParallelAdBean> adSuccGroupList = new ArrayList<>();
        for (ParallelAdBean parallelAdBean : parallelAdBeanList) {
            if (parallelAdBean.getCodeId() == 1) {
                adSuccGroupList.add(parallelAdBean);
            }
        }
        ParallelAdBean apiHighestPriceParallelAdBean = null;
        if (adSuccGroupList.size() > 0) {
            Collections.sort(adSuccGroupList);
            apiHighestPriceParallelAdBean = adSuccGroupList.get(0);
        }
        Log.d(TAG, "getApiHighestPriceParallelAdBean: " + apiHighestPriceParallelAdBean);
        return apiHighestPriceParallelAdBean;
    }


    public String getSession_id() {
        return session_id;
    }

    /**
     * Called only from parseSessionId, and only with a non-empty id.
     */
    private void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    /**
     * Builds the new_session request body from app, device, install and cache data. All puts share
     * one try, so an exception partway stops adding the remaining keys, and the partly built
     * object is still returned and sent.
     */
    private JSONObject getBodyJson(Context context) {
        JSONObject bodyDataJson = new JSONObject();
        try {
            // On the first request this is still the initial empty string, since no session has
            // been parsed yet.
            bodyDataJson.put("session_id", getSession_id());
            bodyDataJson.put("ad_ty", getAd_type());
            bodyDataJson.put("ad_pos", getAd_position());
            bodyDataJson.put("pkgname", context.getPackageName());
            bodyDataJson.put("chid", ApkInfo.readMainChannel(context));
            bodyDataJson.put("subchid", ApkInfo.readSubChannel(context));
            bodyDataJson.put("vercode", ApkInfo.getApkVersionCode(context));
            bodyDataJson.put("vername", ApkInfo.getApkVersionName(context));
            bodyDataJson.put("screen_width", DeviceInfo.getScreenWidth(context));
            bodyDataJson.put("screen_height", DeviceInfo.getScreenHeight(context));
            bodyDataJson.put("model", DeviceInfo.getModel());
            bodyDataJson.put("product", DeviceInfo.getProduct());
            bodyDataJson.put("manufacturer", DeviceInfo.getManufacturer());
            bodyDataJson.put("brand", DeviceInfo.getBrand());
            bodyDataJson.put("androidid", DeviceInfo.getDeviceId(context));
            bodyDataJson.put("oaid", DataInfo.getOaid());
            bodyDataJson.put("ua", AdParamGetUtil.getUa(context));
            bodyDataJson.put("app_list", AppListJSON.getAppList(context));
            bodyDataJson.put("pkg_list", AppListJSON.getPackageList());
            bodyDataJson.put("os_ver_code", DeviceInfo.getSdkInt());
            bodyDataJson.put("os_ver_name", DeviceInfo.getOsVersion());
            bodyDataJson.put("apiVer", 8);
            bodyDataJson.put("mac", AdParamGetUtil.getMac(context));
            bodyDataJson.put("networktype", AdParamGetUtil.getNetworkType(context));
            bodyDataJson.put("lang", DeviceInfo.getLanguage2());
            bodyDataJson.put("density", DeviceInfo.getScreenResolution(context));
            bodyDataJson.put("density_1", AdParamGetUtil.getLcdSize(context));
            bodyDataJson.put("ip", DeviceInfo.getLocalIpAddress());
            bodyDataJson.put("app_store_vc", AdParamGetUtil.getOppoStoreVersion(context));
            bodyDataJson.put("an_ip", AdParamGetUtil.getAllIPv6());
            bodyDataJson.put("first_ap_time", IAdModuleImpl.getNewUserFirstTime(context));

            bodyDataJson.put("isEmulator", DataInfo.isEmulator() ? 1 : 0);
            bodyDataJson.put("is_game", DataInfo.getIs_game());
            bodyDataJson.put("is_vip", DataInfo.isIsVip() ? 1 : 0);
            // The stored result string is sent as a JSON array; a string that fails to parse is
            // skipped by the inner catch, and the remaining keys are still added.
            String lastResultData = new AdConfigCache(context).getAdResult(getAd_type(), getAd_position());
            if (!TextUtils.isEmpty(lastResultData)) {
                try {
                    bodyDataJson.put("last_win2", new JSONArray(lastResultData));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                bodyDataJson.put("cpu_cores", Runtime.getRuntime().availableProcessors());
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

            String cityIp = DataInfo.getCityIp();
            if (!TextUtils.isEmpty(cityIp)) {
                bodyDataJson.put("ipv4", cityIp);
            }

            String lastStrategy = AdControlManager.instance.getLastStrategy();
            if (!TextUtils.isEmpty(lastStrategy)) {
                bodyDataJson.put("bi_branch", lastStrategy);
            }

            // Each platform entry contributes its AdPlat id only when its value under the current
            // ad_type key is above 0. For example, with ad_type "splash", {"AdPlat":7,"splash":1}
            // adds 7 and {"AdPlat":8,"splash":0} does not.
            String supportStr = AdPlatConfig.getSupportPlatJson();
            if (!TextUtils.isEmpty(supportStr)) {
                JSONArray supportPlatArray = new JSONArray();
                JSONArray jsonArray = new JSONArray(supportStr);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    int supportPlatId = jsonObject.optInt("AdPlat");
                    if (jsonObject.optInt(ad_type, 0) > 0) {
                        supportPlatArray.put(supportPlatId);
                    }
                }
                bodyDataJson.put("support_ad_plat", supportPlatArray);
            } else {
                Log.e(TAG, "getBodyJson: supportPlat is empty");
            }
            bodyDataJson.put("support_bidding_plat", new JSONArray(AdConfig.getSupportBiddingPlat(context)));

            // Walks ClientParams.marketPkgList in order and, for each name found among the cached
            // installed packages, adds one {name: versionCode} object; break stops at the first
            // match for each name.
            JSONArray marketArr = new JSONArray();
            SoftReference<List<PackageInfo>> packageCache = DataInfo.getInstalledPackagesCache();
            if (packageCache != null) {
                for (String pkg : ClientParams.marketPkgList) {
                    List<PackageInfo> packageInfos = packageCache.get();
                    for (PackageInfo packageInfo : packageInfos) {
                        if (TextUtils.equals(packageInfo.packageName, pkg)) {
                            JSONObject marketObj = new JSONObject();
                            marketObj.put(pkg, packageInfo.versionCode);
                            marketArr.put(marketObj);
                            break;
                        }
                    }
                }
            }
            // The key is left out entirely when no listed package is installed.
            if (marketArr.length() > 0) {
                bodyDataJson.put("market_version", marketArr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bodyDataJson;
    }

    /**
     * These getters expose values set by parseSessionId: before it runs they return the field
     * initializers, and afterwards missing keys show as empty strings or 0.
     */
    public String getPull_type() {
        return pull_type;
    }

    public int getParallel_num() {
        return parallel_num;
    }

    public int getPool_num() {
        return pool_num;
    }

    public int getPool_time_out() {
        return pool_time_out;
    }

    public String getBatch_id() {
        return batch_id;
    }

    public String getProbe_id() {
        return probe_id;
    }

    /**
     * Groups beans by array index (the setting's sid), keeping input order inside each group. For
     * example, sids [2, 1, 2] give one group with the first and third beans and one with the
     * second. The groups come out in HashMap key-set order, which Java does not define, so callers
     * should not rely on sid order.
     */
    public List<List<ParallelAdBean>> getParalleAdConfigList(List<ParallelAdBean> configList) {
        List<List<ParallelAdBean>> lists = new ArrayList<>();
        Map<Integer, List<ParallelAdBean>> stringListHashMap = new HashMap<>();
        for (ParallelAdBean parallelAdBean : configList) {
            if (!stringListHashMap.containsKey(parallelAdBean.getArrayIndex())) {
                List<ParallelAdBean> list = new ArrayList<>();
                list.add(parallelAdBean);
                stringListHashMap.put(parallelAdBean.getArrayIndex(), list);
            } else {
                stringListHashMap.get(parallelAdBean.getArrayIndex()).add(parallelAdBean);
            }
        }

        for (Integer integer : stringListHashMap.keySet()) {
            lists.add(stringListHashMap.get(integer));
        }

        Log.d(TAG, "getParalleAdConfigList: lists size = " + lists.size());
        return lists;
    }

    /**
     * For logging only: it lists scalar state but leaves out the ad lists, handlers and socket.
     */
    @Override
    public String toString() {
        return "AdSocketClient{" +
                "TAG='" + TAG + '\'' +
                ", applicationContext=" + applicationContext +
                ", serverIp='" + serverIp + '\'' +
                ", serverPort=" + serverPort +
                ", connectServerSuccess=" + connectServerSuccess +
                ", session_id='" + session_id + '\'' +
                ", ad_tag='" + ad_tag + '\'' +
                ", pull_type='" + pull_type + '\'' +
                ", ty='" + ty + '\'' +
                ", parallel_num=" + parallel_num +
                ", pool_num=" + pool_num +
                ", pool_time_out=" + pool_time_out +
                ", v3_mul=" + v3_mul +
                ", v3_add=" + v3_add +
                ", v3_max_id_num=" + v3_max_id_num +
                ", strategy='" + strategy + '\'' +
                ", batch_id='" + batch_id + '\'' +
                ", probe_id='" + probe_id + '\'' +
                ", ad_type='" + ad_type + '\'' +
                ", ad_position='" + ad_position + '\'' +
                ", entry_name='" + entry_name + '\'' +
                ", ad_type_value=" + ad_type_value +
                ", disconnect=" + disconnect +
                ", startTime=" + startTime +
                ", adConfigCache=" + adConfigCache +
                ", useCacheConfig=" + useCacheConfig +
                ", adActionLoadTime=" + adActionLoadTime +
                ", adDoneCount=" + adDoneCount +
                ", hasHandleAdApiDone=" + hasHandleAdApiDone +
                ", hasHandleAdSdkDone=" + hasHandleAdSdkDone +
                ", has_new_session_done=" + has_new_session_done +
                '}';
    }

    public String getStrategy() {
        return strategy;
    }

    /**
     * Only stored here and read back by getEntry_name() and toString(); nothing else in this class
     * uses it.
     */
    public void setEntry_name(String entry_name) {
        this.entry_name = entry_name;
    }

    public String getEntry_name() {
        return entry_name;
    }
}
