/*
 * Watches network quality for the game currently being accelerated and reports it periodically as
 * a BI event. watchGame sets up three repeating runnables on one background Handler: a speed
 * sampler every second, a ping task every 30 seconds that appends samples to the shared records
 * map through addRecord, and a report task every 5 minutes that takes and clears that map,
 * aggregates it into a BiEventGameNetData and sends it. changeNode updates the node the tasks
 * share without restarting them. stopServices and onDestroy tear the Handler and flow observer
 * down; the Handler must exist, so watchGame has to follow onCreate.
 */
package com.galtenor.kxqp.proxy.netwatch;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galtenor.kxqp.gs.util.GsonUtils;
import com.galtenor.kxqp.proxy.netwatch.bean.GameNetWatchBean;
import com.galtenor.kxqp.proxy.netwatch.bean.RecordNetDataBean;
import com.galtenor.kxqp.statistics.bean.BiEventGameNetData;
import com.galtenor.kxqp.ui.data.model.NodeBeanWrapper;
import com.galtenor.kxqp.ui.data.model.ReginBean;
import com.open.netacc.App;

import proxy.AccelerationManager;
import lanvezo.NodeReloader;
import lanvezo.TimeUtils;
import appcontext.AppContextHolder;
import app.bootstrap.RestartBgService;
import app.flow.DownloadFlowCounter;
import app.flow.FlowPeriod;
import app.flow.GameFlowCounter;
import app.util.GameInfoUtil;
import zalreto.BaiduPingLocation;
import zalreto.ZalreToResult;
import logging.Logger;
import app.log.LogUploader;
import app.boot.ZalreToHelper;
import app.nodes.ServerNode;
import app.stats3.BiReporter;
import app.stats3.GameSessionTracker;
import app.stats3.StatusReportKt;
import app.collections.VpnChecker;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Service that is started with the game package in its intent extras, and that also observes
 * SsLocalFlowListenHelper so it can stop flow sampling when that helper reports an Exception.
 */
public class ReportNetDataService extends Service implements Observer {
    private final String TAG = "ReportNetDataService";
    /**
     * 5 * 60 * 1000 = 300000 ms, the delay ReportTask uses to re-post itself; watchGame posts the
     * first run with the same literal value.
     */
    private final int reportIntervalMs = 5 * 60 * 1000;
    /**
     * 30 * 1000 = 30000 ms between ping samples; the divisor 30f applied to flow totals in the
     * ping callback matches this interval in seconds.
     */
    private final int pingIntervalMs = 30 * 1000;
    /**
     * Bound to the looper of the HandlerThread created in onCreate; every periodic task in this
     * class is posted here, so they all run one after another on that thread.
     */
    private Handler workHandler;

    /**
     * Current batch of samples, keyed by "node_game", "node_down" or "baidu". addRecord writes to
     * it, and ReportTask takes it and clears it under the service's monitor.
     */
    private Map<String, List<RecordNetDataBean>> records = new HashMap<>();
    /**
     * Receives every sample that is added to records, but it is not cleared at report time; this
     * class clears it only in watchGame when a new game starts, so it holds the whole session.
     */
    public static Map<String, List<RecordNetDataBean>> allRecords = new HashMap<>();
    /**
     * 当前加速的游戏
     */
    private String currentPkg = "";
    /**
     * Both tasks are built in watchGame around one shared GameNetWatchBean, so a node change made
     * through either task is visible to both.
     */
    private PingRecordTask pingTask;
    private ReportTask reportTask;
    private ZalreToHelper pingHelper;
    private DownSpeedCalculator downSpeedCalculator;
    /**
     * Never set to false in this class, so the flow sampler and observer branches always run.
     */
    private boolean flowListenEnabled = true;
    /**
     * Holds whether the previous ping saw an sslocal error, so log capture starts only when errors
     * first appear after a clean sample.
     */
    private boolean sslocalConnected = false;
    /**
     * Limits the local-network snapshot to the first socket error in each report batch; ReportTask
     * resets it after each report and clearWatchState resets it on a game switch.
     */
    private boolean hasCheckLocalNetForThisConnection = false;
    private LogUploader logUploader = new LogUploader();
    /**
     * Bound clients get this empty Binder, which adds no methods of its own.
     */
    private IBinder binder = new ServiceBinder();

    /**
     * Returns the same binder instance to every client that binds.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Starts a background-priority HandlerThread before anything is posted; watchGame refuses to
     * run while workHandler is still null.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        HandlerThread handlerThread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        workHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * Stops pinging, drops every pending runnable and ends the worker looper, then detaches the
     * flow observer so the helper no longer calls back into a dead service.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.i(TAG, "ReportNetDataService/onDestroy(), services is destroyed, pkg = 【" + currentPkg + "】");
        if (pingHelper != null) {
            pingHelper.stopPing();
        }
        pingHelper = null;
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
            workHandler.getLooper().quit();
        }
        if (flowListenEnabled) {
            SsLocalFlowListenHelper.getInstance().removeObserver(this);
        }
    }


    /**
     * Reads the game package and the dual-channel flag from the intent, falls back to the cached
     * package, resolves the node, and hands off to watchGame. Every path returns START_NOT_STICKY,
     * so the system does not recreate the service with a null intent after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With a true flag, stopServices only calls stopSelf and sends no unbind broadcast.
        if (intent == null) {
            stopServices(true);
            return Service.START_NOT_STICKY;
        }

        String pkg = intent.getStringExtra("key_acc_game_pkg");
        boolean isDualChannel = intent.getBooleanExtra("key_use_dual_open", false);

        // 没有传入pkg,就用本地的
        if (TextUtils.isEmpty(pkg)) {
            pkg = GameInfoUtil.getCachedGamePkg(this);
            if (TextUtils.isEmpty(pkg)) {
                stopServices(true);
                return Service.START_NOT_STICKY;
            }
        }

        // Node data for the package; the download node id comes from the node picked for it, or is
        // empty when none is found.
        ReginBean runningNode = GameInfoUtil.getRegionBean(this, pkg);
        ServerNode downloadNode = GameInfoUtil.pickDlNode(this, runningNode);
        String downloadNodeId = downloadNode != null ? downloadNode.getId() : "";
        // Without a running node there is no host to ping, so the service stops itself.
        if (runningNode == null) {
            stopServices(true);
            return Service.START_NOT_STICKY;
        }
        String host = runningNode.ip;
        String port = runningNode.port;
        // 是智能通道的话，上报的ip:port应该为重端口
        if (isDualChannel) {
            NodeBeanWrapper node = runningNode.node;
            if (node != null) {
                NodeBeanWrapper.ZSNodeBean zsGameValidateBean = node.getZsGameValidateBean();
                if (zsGameValidateBean != null) {
                    host = zsGameValidateBean.getServer();
                    port = String.valueOf(zsGameValidateBean.getServerPort());
                    downloadNodeId = "";
                }
            }
        }
        // Also used for repeat starts: watchGame flushes the previous game's batch before it
        // begins watching this one.
        watchGame(pkg, host, port, downloadNodeId, runningNode.nodePriority, isDualChannel);

        return Service.START_NOT_STICKY;
    }

    /**
     * Synchronized on the service, because ReportTask takes and clears records under the same
     * monitor. Each type's list is created on first use. Example: the first "baidu" sample creates
     * both lists, and later ones only append.
     */
    private synchronized void addRecord(String type, RecordNetDataBean recordNetDataBean) {
        List<RecordNetDataBean> recordNetDataBeans = records.get(type);
        if (recordNetDataBeans == null) {
            recordNetDataBeans = new ArrayList<>();
            records.put(type, recordNetDataBeans);
        }
        recordNetDataBeans.add(recordNetDataBean);

        // The same bean object goes into both maps, so later setter calls made on it are seen in
        // both.
        List<RecordNetDataBean> recordNetDataBeanList = allRecords.get(type);
        if (recordNetDataBeanList == null) {
            recordNetDataBeanList = new ArrayList<>();
            allRecords.put(type, recordNetDataBeanList);
        }
        recordNetDataBeanList.add(recordNetDataBean);
    }


    /**
     * Called when the accelerated node changes for the watched game. It discards the unreported
     * batch, so samples from the old node never mix with the new one, then points both tasks at
     * the new host and port and restarts speed measurement.
     */
    public void changeNode(String pkg, String newHost, String newPort, String nodePriority) {
        Logger.d(TAG, String.format("changeNode,currentPkg(%s),receive(%s,%s,%s)", currentPkg, pkg, newHost, newPort));
        // An empty currentPkg means nothing is being watched, so the service stops and unbinds
        // instead of switching.
        if (TextUtils.isEmpty(currentPkg)) {
            stopAndUnbind();
            return;
        }
        /**
         * 游戏没变，才切换节点
         */
        if (!currentPkg.equals(pkg)) {
            return;
        }

        // Clears only the batch under the lock; allRecords keeps the old node's samples.
        synchronized (this) {
            records.clear();
        }
        // The tasks share one GameNetWatchBean, so each call writes the same values to that one
        // object; a blank host or port leaves the current node in place.
        if (pingTask != null && !TextUtils.isEmpty(newHost) && !TextUtils.isEmpty(newPort)) {
            pingTask.changeNode(newHost, newPort, nodePriority);
        }
        if (reportTask != null && !TextUtils.isEmpty(newHost) && !TextUtils.isEmpty(newPort)) {
            reportTask.changeNode(newHost, newPort, nodePriority);
        }
        if (downSpeedCalculator != null && !TextUtils.isEmpty(newHost) && !TextUtils.isEmpty(newPort)) {
            downSpeedCalculator.reset();
        }

    }

    /**
     * Runs after each report: when the averaged game-node loss rate is above 0.8, it asks
     * NodeReloader for a new node and switches to it through changeNode. Any exception, including
     * a failed parse, is swallowed so the report cycle carries on.
     */
    private void checkGameNetData(BiEventGameNetData netData) {
        try {
            if (!AccelerationManager.connectStartTimes.containsKey(currentPkg)) {
                Logger.d(TAG, "checkGameNetData, connectedTimeInfo not contains " + currentPkg);
                return; //连接已断开
            }
            // packet_loss_rate was built with String.format, which can use a comma decimal
            // separator in some locales; swapping it for a dot lets parseFloat read values such as
            // "0,85".
            float currentLineLoseRate = Float.parseFloat(netData.packet_loss_rate.replace(',', '.')); //游戏节点丢包率
            Logger.e(TAG, "checkGameNetData, game lose rate=" + currentLineLoseRate);
            // Example: total loss 2.7 over 3 samples formats to "0.90", which parses to 0.9 and
            // triggers a node reload.
            if (currentLineLoseRate > 0.8) {
                //切换节点
                ReginBean reginBean = NodeReloader.INSTANCE.reloadNode(getBaseContext(), currentPkg);
                if (reginBean != null) {
                    changeNode(currentPkg, reginBean.ip, reginBean.port, reginBean.nodePriority);
                }
            }
        } catch (Exception e) { }
    }

    /**
     * True only while both the connection-start map and App.connectionInfos hold the package; the
     * ping task stops the service as soon as this turns false.
     */
    boolean isAccelerating(String pkg) {
        return AccelerationManager.connectStartTimes.containsKey(pkg) && App.connectionInfos.containsKey(pkg);
    }

    /**
     * Runs on the caller's thread. The task also re-posts itself on workHandler.
     */
    public void runReportTask() {
        // A null reportTask, meaning no game has been watched yet, makes this a no-op. When it
        // does run, a new run is posted on workHandler in addition to the scheduled one.
        if (reportTask != null) {
            reportTask.run();
        }
    }

    /**
     * Clears per-game ping and observer state before a new game is watched; the order of these
     * steps has no effect.
     */
    private void clearWatchState() {
        if (pingHelper != null) {
            pingHelper.stopPing();
            pingHelper = null;
        }
        if (flowListenEnabled) {
            SsLocalFlowListenHelper.getInstance().removeObserver(this);
        }
        sslocalConnected = false;  // 游戏切换，重置状态
        hasCheckLocalNetForThisConnection = false;
    }


    /**
     * Observer callback from SsLocalFlowListenHelper. An Exception argument stops observation and
     * cancels the pending speed-sampler post; any other argument is ignored.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (!flowListenEnabled) {
            return;
        }
        if (arg instanceof Exception) {
            SsLocalFlowListenHelper.getInstance().removeObserver(this);

            if (workHandler != null) {
                workHandler.removeCallbacks(downSpeedCalculator);
            }
        }
    }

    /**
     * Stops with the full teardown and the unbind broadcast, as opposed to stopServices(true).
     */
    private void stopAndUnbind() {
        stopServices(false);
    }


    /**
     * With false it quits the worker looper, detaches the observer, flushes the batch through a
     * last report on the caller's thread, and broadcasts an unbind action to local receivers. With
     * true it only calls stopSelf.
     */
    private void stopServices(boolean sendLocalBroadcast) {
        if (!sendLocalBroadcast) {
            if (workHandler != null) {
                workHandler.removeCallbacksAndMessages(null);
                workHandler.getLooper().quit();
            }

            if (flowListenEnabled) {
                SsLocalFlowListenHelper.getInstance().removeObserver(this);
            }
            // Runs after removeCallbacksAndMessages, so the remaining samples are still reported
            // once even though the scheduled run was cancelled.
            runReportTask();
            Logger.i(TAG, "ReportNetDataService/stopServices(), stop watching pkg = 【" + currentPkg + "】");
            // The action string is built from this app's package name; local receivers listen for
            // exactly this value.
            Intent intent = new Intent(getPackageName() + ".action.unbind.report.net.data.service");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        stopSelf();
    }

    /**
     * Switches watching to a new game. Its order matters: the old batch is reported while the old
     * tasks still hold the old node, old ping and flow state is cleared, pending runnables are
     * cancelled, and only then are new tasks created and scheduled.
     */
    public void watchGame(String pkg, String host, String port, String downloadNodeId, String nodePriority, boolean isDualChannel) {
        if (workHandler == null) {
            Logger.e(TAG, "ReportNetDataService/watchGame(),error,illegal argument,workHandler = 【null】");
            return;
        }

        if (TextUtils.isEmpty(pkg) || TextUtils.isEmpty(host)) {
            Logger.e(TAG, "ReportNetDataService/watchGame(),error,illegal argument,"
                    + "intent = 【" + "not null" + "】,pkg = 【" + pkg + "】,host = 【" + host + "】");
            stopAndUnbind();
            return;
        }
        // 执行上一个游戏的上报逻辑
        runReportTask();
        // Must follow the flush, because the flush reads hasCheckLocalNetForThisConnection and the
        // ping helper state that this call resets.
        clearWatchState();

        // PingRecordTask compares its package against this field, so any task from the previous
        // game that still runs exits without re-posting.
        currentPkg = pkg;

        // Cancels the previous game's ping, report and sampler runnables so that only the new set
        // repeats.
        workHandler.removeCallbacksAndMessages(null);
        Logger.i(TAG, "ReportNetDataService/watchGame(),start watching,pkg = 【" + currentPkg + "】");
        GameNetWatchBean gameNetWatchBean = new GameNetWatchBean(currentPkg, host, port, downloadNodeId, nodePriority, isDualChannel);
        // allRecords is cleared here in addition to records, because a new game starts a new
        // session history.
        synchronized (this) {
            records.clear();
            allRecords.clear();
        }
        // The first ping comes after 30 s and the first report after 5 min, so about ten ping
        // samples make up a normal batch.
        workHandler.postDelayed(pingTask = new PingRecordTask(gameNetWatchBean), 30 * 1000);
        workHandler.postDelayed(reportTask = new ReportTask(gameNetWatchBean), 5 * 60 * 1000);
        // The sampler starts after 1 s and then runs every second; startListen is called before
        // addObserver so this service gets the helper's updates.
        if (flowListenEnabled) {
            downSpeedCalculator = new DownSpeedCalculator(pkg);
            workHandler.postDelayed(downSpeedCalculator, 1000);
            SsLocalFlowListenHelper.getInstance().startListen().addObserver(this);
        }
    }

    /**
     * 一秒钟获取网速
     */
    private class DownSpeedCalculator implements Runnable {
        private final String TAG = "CalcDownSpeedOneSecond";

        /**
         * 游戏包名
         */
        private String pkg;

        /**
         * Two counters, one under "game" and one under "download", built once per watched package;
         * the getters return zeros if a key is missing.
         */
        Map<String, FlowPeriod> flowsByType = new HashMap<>();

        public DownSpeedCalculator(String pkg) {
            this.pkg = pkg;
            flowsByType.put("game", new GameFlowCounter(pkg));
            flowsByType.put("download", new DownloadFlowCounter(pkg));
        }

        /**
         * Returns {peak, total} from the game counter; the ping callback divides total by 30 to
         * get the average per second over one ping interval.
         */
        public long[] getGameFlow() {
            FlowPeriod gameFlow = flowsByType.get("game");
            if (gameFlow != null) {
                return new long[]{gameFlow.getPeakFlow(), gameFlow.getTotalFlow()};
            }
            return new long[]{0L, 0L};
        }

        public long[] getDownloadFlow() {
            FlowPeriod downFlow = flowsByType.get("download");
            if (downFlow != null) {
                return new long[]{downFlow.getPeakFlow(), downFlow.getTotalFlow()};
            }
            return new long[]{0L, 0L};
        }

        /**
         * Called after each ping sample reads the counters, so the next 30-second window starts
         * from zero; it does nothing for an empty package.
         */
        public void clearResult() {
            Logger.d(TAG, "CalcDownSpeedOneSecond/clearResult,pkg=" + pkg + ",size=" + flowsByType.size());
            if (!TextUtils.isEmpty(pkg) && flowsByType.size() > 0) {
                for(FlowPeriod flow : flowsByType.values()) {
                    flow.clear();
                }
            }
        }

        /**
         * Called on a node change, instead of clearResult, so measurements from the old node are
         * not carried over.
         */
        public void reset() {
            Logger.d(TAG, "CalcDownSpeedOneSecond/reset,pkg=" + pkg + ",size=" + flowsByType.size());
            if (!TextUtils.isEmpty(pkg) && flowsByType.size() > 0) {
                for(FlowPeriod flow : flowsByType.values()) {
                    flow.reset();
                }
            }
        }

        /**
         * Asks each counter to calculate, then re-posts itself after 1 s, so it keeps running
         * until its callbacks are removed from workHandler.
         */
        @Override
        public void run() {
            Logger.d(TAG, "CalcDownSpeedOneSecond/run,pkg=" + pkg + ",size=" + flowsByType.size());
            if (!TextUtils.isEmpty(pkg) && !flowsByType.isEmpty()) {
                for(FlowPeriod flow : flowsByType.values()) {
                    flow.calculate();
                }
            }
            workHandler.postDelayed(this, 1000);
        }
    }

    /**
     * Builds one BI event from a batch: game-node delay, ttl, loss, speed and error fields from
     * "node_game", download speeds from "node_down", and reference delay and loss from "baidu".
     */
    private class ReportTask implements Runnable {

        /**
         * The same instance PingRecordTask holds, so node changes through either task show up
         * here.
         */
        private GameNetWatchBean gameNetWatchBean;

        public ReportTask(GameNetWatchBean gameNetWatchBean) {
            this.gameNetWatchBean = gameNetWatchBean;
        }

        /**
         * Updates the host, port and priority used in the report's node_ID and node_IP fields;
         * earlier samples in the batch were already discarded by the caller.
         */
        public void changeNode(String newHost, String newPort, String nodePriority) {
            if (gameNetWatchBean != null) {
                Logger.d(TAG, String.format("Report/changeNode,current(%s,%s,%s),new(%s,%s,%s)", gameNetWatchBean.getHost(),
                        gameNetWatchBean.getPort(), gameNetWatchBean.getNodePriority(),
                        newHost, newPort, nodePriority));
                gameNetWatchBean.setHost(newHost);
                gameNetWatchBean.setPort(newPort);
                gameNetWatchBean.setNodePriority(nodePriority);
            }
        }

        /**
         * Re-posts itself first, so the 5-minute cycle continues even when the batch is empty or a
         * later step throws.
         */
        @Override
        public void run() {
            if (workHandler != null) {
                workHandler.postDelayed(this, reportIntervalMs);
            }
            // An empty batch, such as one a node change cleared, is skipped until the next tick.
            if (records == null || records.isEmpty()) {
                Logger.i(TAG, "Report/report bean is null or empty,beans=【" + records + "】");
                return;
            }
            // Totals for the game-node samples. Delay and ttl averages count only positive
            // readings, while the loss average divides by every sample.
            int aveDelay = 0;
            //计算平均延时
            float sumDelay = 0f;
            int totalPacketDelay = 0;

            //计算平均ttl
            int sumTtl = 0;
            int totalPacketTtl = 0;

            long downPeak = 0;

            long downSum = 0;
            int totalPacketDown = 0;

            //总丢包率
            float totalPocketLoss = 0f;

            float maxDelay = 0;
            int maxTtl = 0;

            float variance = 0f;
            int over100MsNum = 0;
            int sslocalDieNum = 0;

            // The report object; any field this method never sets keeps its default.
            BiEventGameNetData netData = new BiEventGameNetData();

            // Each flag turns true when any sample in the batch lacks a running VPN or background
            // process.
            boolean vpnFlag = false;
            boolean bgFlag = false;

            List<RecordNetDataBean> gameRecords;
            List<RecordNetDataBean> gameDownloadRecords;
            List<RecordNetDataBean> baiduRecords;
            // Takes the lists and clears the map in one locked step, so samples added during
            // aggregation go into the next batch and are not lost.
            synchronized (ReportNetDataService.this) {
                gameRecords = records.get("node_game");
                gameDownloadRecords = records.get("node_down");
                baiduRecords = records.get("baidu");
                records.clear();
            }

            if (gameRecords != null && !gameRecords.isEmpty()) {
                for (int i = 0; i < gameRecords.size(); i++) {
                    RecordNetDataBean gameRecord = gameRecords.get(i);
                    if (gameRecord == null) {
                        continue;
                    }
                    sumDelay += gameRecord.getDelay();
                    sumTtl += gameRecord.getTtl();
                    // Zero readings still add to the sums but are left out of the counts. Example:
                    // delays 40, 60 and 0 give sumDelay 100 and totalPacketDelay 2.
                    if (gameRecord.getDelay() > 0) {
                        totalPacketDelay++;
                    }
                    if (gameRecord.getTtl() > 0) {
                        totalPacketTtl++;
                    }
                    //累计平均下载速率
                    if (gameRecord.getAveDownload() > 0) {
                        downSum += gameRecord.getAveDownload();
                        totalPacketDown++;
                    }
                    // Loss is averaged over gameRecords.size(), so samples with zero delay still
                    // count toward the loss rate.
                    totalPocketLoss += gameRecord.getPackageLoseRate();

                    maxDelay = Math.max(maxDelay, gameRecord.getDelay());
                    maxTtl = Math.max(maxTtl, gameRecord.getTtl());

                    downPeak = Math.max(downPeak, gameRecord.getMaxDownload());

                    if (gameRecord.getDelay() >= 100) {
                        over100MsNum++;
                    }

                    if (!gameRecord.isSslocalAlive()) {
                        sslocalDieNum++;
                    }

                    //链接ss失败
                    if (!TextUtils.isEmpty(gameRecord.getSslocalConnectEx())) {
                        netData.socket_err_code2.add(gameRecord.getSslocalConnectEx());
                    }

                    // Only the first sample with a positive error delay is used, and its loss rate
                    // is taken with it.
                    if (netData.err_baidu_delay == 0 && gameRecord.getErrBaiduDelay() > 0) {
                        netData.err_baidu_delay = gameRecord.getErrBaiduDelay();
                        netData.err_baidu_loss_rate = gameRecord.getErrBaiduLossRate();
                    }
                    if (netData.err_domestic_node_delay == 0 && gameRecord.getErrDomesticNodeDelay() > 0) {
                        netData.err_domestic_node_delay = gameRecord.getErrDomesticNodeDelay();
                        netData.err_domestic_node_loss_rate = gameRecord.getErrDomesticNodeLossRate();
                    }

                    //vpn是否关闭
                    if (!vpnFlag) {
                        // Stays true once set, so a single sample without VPN marks the whole
                        // batch.
                        vpnFlag = !gameRecord.isVpnOpened();
                    }
                    //bg是否运行
                    if (!bgFlag) {
                        bgFlag = !gameRecord.isBgProcessRunning();
                    }
                }

                // Gets "否" when the batch had any sample without VPN or background process,
                // otherwise "是".
                netData.vpn_detection_result = vpnFlag ? "否":"是";
                netData.bg_detection_result = bgFlag ? "否":"是";

                //游戏数据
                if (totalPacketDelay == 0) {
                    // With no positive delay the average stays 0 and no variance is accumulated.
                    netData.ave_delay = 0;
                } else {
                    // Rounded up to an integer. Example: 100 / 2 = 50, and the variance uses the
                    // same integer 50 as its centre.
                    aveDelay = (int)Math.ceil(sumDelay * 1f / totalPacketDelay);
                    int delayOffset = aveDelay;
                    // Only positive delays contribute. Example: (40-50)² + (60-50)² = 200, and
                    // dividing by 2 at variance_delay gives 100.
                    if (delayOffset > 0) {
                        for (int i = 0; i < gameRecords.size(); i++) {
                            RecordNetDataBean gameRecord = gameRecords.get(i);
                            if (gameRecord == null) {
                                continue;
                            }
                            if (gameRecord.getDelay() > 0) {
                                float value = (gameRecord.getDelay() - delayOffset) * (gameRecord.getDelay() - delayOffset);
                                variance += value;
                            }
                        }
                    }
                    netData.ave_delay = aveDelay;
                }

                if (totalPacketTtl == 0) {
                    netData.ave_ttl = 0;
                } else {
                    // Integer division rounds down. Example: ttl 50 and 51 give 101 / 2 = 50.
                    netData.ave_ttl = sumTtl / totalPacketTtl;
                }

                if (totalPacketDown == 0) {
                    netData.ave_download = 0;
                } else {
                    // Converts to kilobytes before averaging, and both divisions are integer.
                    // Example: samples 2048 and 4096 give 6144 / 1024 = 6, then 6 / 2 = 3.
                    netData.ave_download = (int) (downSum / 1024 / totalPacketDown);
                }
                // Example: losses 0.9, 0.9 and 0.9 over 3 samples give "0.90"; checkGameNetData
                // later parses this string back.
                netData.packet_loss_rate = String.format("%.2f", totalPocketLoss / gameRecords.size());
                netData.max_delay = (int)Math.ceil(maxDelay);
                netData.max_ttl = maxTtl;
                netData.max_download = (int) (downPeak / 1024);
                netData.variance_delay = (int)(variance / totalPacketDelay);
                // The share of delay readings at 100 ms or more among positive readings. Example:
                // 1 of 4 gives "0.25".
                netData.above_100ms_rate = String.format("%.2f", (totalPacketDelay == 0 ? 0f : over100MsNum * 1f / totalPacketDelay));
                netData.sslocal_die_num = sslocalDieNum;
            }

            //下载数据
            if (gameDownloadRecords != null && gameDownloadRecords.size() > 0) {
                // Each ping tick adds one "node_down" record whose speeds come from the download
                // flow counter; the average counts only positive samples.
                int downloadTotalPacketDown = 0;
                long downloadDownSum = 0;
                long downloadDownPeak = 0;

                // Skips null entries; the peak is the highest per-tick peak, converted to
                // kilobytes below.
                for (RecordNetDataBean downloadRecord : gameDownloadRecords) {
                    if (downloadRecord == null) {
                        continue;
                    }
                    if (downloadRecord.getAveDownload() > 0) {
                        downloadDownSum += downloadRecord.getAveDownload();
                        downloadTotalPacketDown++;
                    }
                    downloadDownPeak = Math.max(downloadDownPeak, downloadRecord.getMaxDownload());
                }

                if (downloadTotalPacketDown == 0) {
                    netData.download_ave_download = 0;
                } else {
                    netData.download_ave_download = (int) (downloadDownSum / 1024 / downloadTotalPacketDown);
                }
                netData.download_max_download = (int)(downloadDownPeak / 1024);
            }


            //百度数据
            if (baiduRecords != null && baiduRecords.size() > 0) {
                // Reference-target statistics. The average and variance count positive delays,
                // while the 100 ms rate and loss divide by every Baidu sample.
                int baiduTotalCount = 0;
                float baiduSumDelay = 0f;
                float baiduPacketLose = 0f;
                float baiduMaxDelay = 0f;
                float baiduVariance = 0f;
                int baiduOver100MsNum = 0;

                // Unlike the game loop, there is no null check here, so each "baidu" entry is
                // expected to be non-null; PingRecordTask always adds a constructed bean.
                for (RecordNetDataBean baiduRecord : baiduRecords) {
                    baiduSumDelay += baiduRecord.getDelay();
                    baiduPacketLose += baiduRecord.getPackageLoseRate();
                    baiduMaxDelay = Math.max(baiduMaxDelay, baiduRecord.getDelay());
                    if (baiduRecord.getDelay() >= 100) {
                        baiduOver100MsNum++;
                    }
                    if (baiduRecord.getDelay() > 0) {
                        baiduTotalCount++;
                    }
                }

                // Rounded-up mean used as the variance centre. Example: delays 30 and 50 give
                // ceil(80 / 2) = 40 and variance (100 + 100) / 2 = 100.
                int baiduDelayOffset = (int)Math.ceil(baiduSumDelay / baiduTotalCount);
                if (baiduDelayOffset > 0) {
                    for (RecordNetDataBean baiduRecord : baiduRecords) {
                        if (baiduRecord.getDelay() > 0) {
                            float value = (baiduRecord.getDelay() - baiduDelayOffset) * (baiduRecord.getDelay() - baiduDelayOffset);
                            baiduVariance += value;
                        }
                    }
                }

                if (baiduTotalCount == 0) {
                    netData.baidu_ave_delay = 0;
                } else {
                    netData.baidu_ave_delay = (int)Math.ceil(baiduSumDelay / baiduTotalCount);
                }
                // Example: delays 120, 80, 0 and 30 give 1 / 4 = "0.25", because the zero reading
                // still counts in the denominator.
                netData.baidu_above_100ms_rate = String.format("%.2f", baiduOver100MsNum * 1f / baiduRecords.size());
                netData.baidu_max_delay = (int)Math.ceil(baiduMaxDelay);
                netData.baidu_packet_loss_rate = String.format("%.2f", baiduPacketLose / baiduRecords.size());
                netData.baidu_variance_delay = (int)(baiduVariance / baiduTotalCount);
            }

            // Reads the shared bean at report time, so after changeNode the new host:port is
            // reported.
            netData.node_ID = gameNetWatchBean.getHost() + ":" + gameNetWatchBean.getPort();
            netData.download_node_ID = gameNetWatchBean.getDownNodeId();

            // Extra key-value fields are added alongside the typed ones; all of them are sent
            // together through toMap.
            netData.put("node_IP", gameNetWatchBean.getHost() + ":" + gameNetWatchBean.getPort());
            netData.put("game_packagename", gameNetWatchBean.getPkg());
            netData.put("is_udp_direct_out", StatusReportKt.describeDnsMode(getApplicationContext(), gameNetWatchBean.getPkg()));
            netData.put("acc_mode",  gameNetWatchBean.isUseDualChannel() ? "smart" : "common");

            BiReporter.reportGameNetData(netData.toMap());
            Logger.i(TAG, String.format("ReportNetDataService/Report,data report,pkg(%s),ip(%s),port(%s)",
                    gameNetWatchBean.getPkg(), gameNetWatchBean.getHost(), gameNetWatchBean.getPort()));
            Logger.i(TAG, "ReportNetDataService/Report,data report,BI data = " + GsonUtils.toJson(netData));

            // Allows one new local-network snapshot in the next batch.
            hasCheckLocalNetForThisConnection = false;
            // Runs last, because a loss-triggered changeNode clears records and rewrites the
            // shared bean.
            checkGameNetData(netData);
        }
    }

    /**
     * Takes one sample every 30 s: a synchronous ping of the node and of Baidu, then an
     * asynchronous full-link probe through ZalreToHelper whose callback finishes and stores the
     * "node_game" and "node_down" records.
     */
    private class PingRecordTask implements Runnable {

        private GameNetWatchBean gameNetWatchBean;
        private String pkg;

        /**
         * The package is stored separately from the bean, so later node changes to the shared bean
         * do not change which game is checked.
         */
        public PingRecordTask(GameNetWatchBean gameNetWatchBean) {
            this.pkg = gameNetWatchBean.getPkg();
            this.gameNetWatchBean = gameNetWatchBean;
        }

        /**
         * Writes to the same bean ReportTask holds; the next ping already targets the new host.
         */
        public void changeNode(String newHost, String newPort, String nodePriority) {
            if (gameNetWatchBean != null) {
                Logger.d(TAG, String.format("Record/changeNode,current(%s,%s,%s),new(%s,%s,%s)", gameNetWatchBean.getHost(),
                        gameNetWatchBean.getPort(), gameNetWatchBean.getNodePriority(),
                        newHost, newPort, nodePriority));
                gameNetWatchBean.setHost(newHost);
                gameNetWatchBean.setPort(newPort);
                gameNetWatchBean.setNodePriority(nodePriority);
            }
        }

        /**
         * Checks run before the re-post, so a task from another game, or from a game no longer
         * accelerating, stops repeating; the second case also stops the service.
         */
        @Override
        public void run() {
            // A task left over from a previous game finds that currentPkg has moved on and exits
            // without re-posting.
            if (gameNetWatchBean == null || !TextUtils.equals(gameNetWatchBean.getPkg(), currentPkg)) {
                Logger.i(TAG, "ReportNetDataService/Record,error, gameNetWatchBean = 【" + gameNetWatchBean + "】");
                return;
            }
            if (!isAccelerating(pkg)) {
                stopAndUnbind();
                return;
            }

            // Re-posts before the ping work, so a failure later in this run does not end the
            // cycle.
            if (workHandler != null) {
                workHandler.postDelayed(this, pingIntervalMs);
            }

            // Both targets are pinged with the same arguments, and the records below are built the
            // same way from the returned arrays.
            float[] nodeDatas = TimeUtils.ping(gameNetWatchBean.getHost(), 2, 3);
            float[] baiduDatas = TimeUtils.ping("www.baidu.com", 2, 3);

            // The first two returned values are halved and the third is used as is, both here and
            // for the node record.
            RecordNetDataBean baiduRecordNetDataBean = new RecordNetDataBean(baiduDatas[0] / 2, (int) (baiduDatas[1] / 2), baiduDatas[2]);

            addRecord("baidu", baiduRecordNetDataBean);

            // This bean is added to the batch only inside the async callback, after the full-link
            // fields are filled in.
            RecordNetDataBean recordNetDataBean = new RecordNetDataBean(nodeDatas[0] / 2, (int) (nodeDatas[1] / 2), nodeDatas[2]);
            boolean bgProcessRunning = RestartBgService.INSTANCE.isBgProcessRunning();
            recordNetDataBean.setBgProcessRunning(bgProcessRunning);

            // When no VPN is found but the game still counts as accelerating, the background
            // service is asked to restore the last proxy.
            boolean vpnUsed = VpnChecker.isVpnUsed();
            recordNetDataBean.setVpnOpened(vpnUsed);
            if (!vpnUsed && isAccelerating(pkg)) {
                RestartBgService.INSTANCE.restoreLastProxyAndSchedule(null);
            }

            // Created on first use and reused; clearWatchState drops it on a game switch so the
            // next game gets a helper for its own package.
            if (pingHelper == null) {
                pingHelper = new ZalreToHelper(ReportNetDataService.this, pkg);
            }
            // The callback fills the full-link fields, decides on the sslocal and socket error
            // flags, stores the records, and moves the flow counters into them.
            pingHelper.ping((pingHelper2, pingState, pos) -> {
                // 如果游戏现在已经终止加速，就不处理
                if (!isAccelerating(pkg)) {
                    // Samples that arrive after acceleration ended are dropped and not added to
                    // the batch.
                    Log.e(TAG, "ReportNetDataService/Record: finish http ping,but game is not accelerating");
                    return null;
                }
                // sslocalErr is set by the first connect-failed or process-not-found result, and
                // isSocketErr by any result that is not HTTP 200.
                boolean sslocalErr = false, isSocketErr = false;
                // Each result is sorted by target type into the game, login or download fields;
                // download results are further split by whether they used the proxy.
                for (ZalreToResult result : pingState.fullLinkPingResult.getFirst()) {
                    if (pingHelper2.isGameTarget(result)) {
                        recordNetDataBean.setFullLinkGameCode(result.getCode());
                        recordNetDataBean.setFullLinkGameDelay(result.getDelay());
                        recordNetDataBean.setFullLinkGameErrMsg(result.getErrorMessage());
                    } else if (pingHelper2.isLoginTarget(result)) {
                        recordNetDataBean.setFullLinkLoginCode(result.getCode());
                        recordNetDataBean.setFullLinkLoginDelay(result.getDelay());
                        recordNetDataBean.setFullLinkLoginErrMsg(result.getErrorMessage());
                    } else if (pingHelper2.isDownloadTarget(result)) {
                        if (result.getConfig().getUseProxy()) {
                            recordNetDataBean.setFullLinkDownCode(result.getCode());
                            recordNetDataBean.setFullLinkDownDelay(result.getDelay());
                            recordNetDataBean.setFullLinkDownErrMsg(result.getErrorMessage());
                        } else {
                            recordNetDataBean.setByPassDownCode(result.getCode());
                            recordNetDataBean.setByPassDownDelay(result.getDelay());
                            recordNetDataBean.setFullLinkDownErrMsg(result.getErrorMessage());
                        }
                    }
                    // Only a connect-failed code stores its message as the sslocal exception;
                    // process-not-found sets the flag without a message.
                    if (!sslocalErr
                            && (result.getCode() == ZalreToResult.Companion.getConnectFailedError().getFirst().intValue()
                                || result.getCode() == ZalreToResult.Companion.getProcessNotFoundError().getFirst().intValue())) {
                        if (result.getCode() == ZalreToResult.Companion.getConnectFailedError().getFirst().intValue()) {
                            recordNetDataBean.setSslocalConnectEx(result.getErrorMessage());
                        }
                        sslocalErr = true;
                    }
                    if (!isSocketErr && result.getCode() != HttpURLConnection.HTTP_OK) {
                        isSocketErr = true;
                    }
                }
                // Records whether the local proxy process is running; ReportTask counts the
                // samples where it was not as sslocal_die_num.
                recordNetDataBean.setSslocalAlive(com.github.shadowsocks.bg.LocalProxyProcess.Companion.isRunning(AppContextHolder.getContext()));

                // keep sslocalErr check state, and only send start catch log msg when first catch err on ss
                if (!sslocalConnected && sslocalErr) {
                    // Starts log capture only when an sslocal error follows a sample without one,
                    // so a run of failures triggers it once.
                    logUploader.startCatchLog(AppContextHolder.getContext());
                }
                sslocalConnected = sslocalErr;

                // Location details are copied into the record only on a socket error, and at most
                // once per report batch.
                BaiduPingLocation pingNode = pingState.getPingNode();

                if (isSocketErr && !hasCheckLocalNetForThisConnection && pingNode != null) {
                    recordNetDataBean.setErrBaiduDelay(pingNode.getBaiduPosition().getFirst());
                    recordNetDataBean.setErrBaiduLossRate(pingNode.getBaiduPosition().getSecond());
                    recordNetDataBean.setErrDomesticNodeDelay(pingNode.getNodePosition().getFirst());
                    recordNetDataBean.setErrDomesticNodeLossRate(pingNode.getNodePosition().getSecond());

                    hasCheckLocalNetForThisConnection = true;
                }
                // Added before the download fields are set below; because the map holds this same
                // object, the report still sees the values set later.
                addRecord("node_game", recordNetDataBean);
                GameSessionTracker.INSTANCE.recordNetData(ReportNetDataService.this, recordNetDataBean);

                //填入一组全0数据,保证下载置零
                RecordNetDataBean recordDownNetDataBean = new RecordNetDataBean(0f, 0, 0f);
                // The all-zero download record is added on every tick and then gets the download
                // counter's values when flow listening is on.
                addRecord("node_down", recordDownNetDataBean);

                // Reads {peak, total} from the sampler and divides the total by 30, the ping
                // interval in seconds. Example: a total of 61440 gives an average of 2048.
                if (flowListenEnabled) {
                    long[] gameData = downSpeedCalculator.getGameFlow();
                    recordNetDataBean.setMaxDownload(gameData[0]);
                    recordNetDataBean.setAveDownload(gameData[1] / 30f);

                    long[] downloadData = downSpeedCalculator.getDownloadFlow();
                    recordDownNetDataBean.setMaxDownload(downloadData[0]);
                    recordDownNetDataBean.setAveDownload(downloadData[1] / 30f);

                    // Resets the counters for the next 30-second window right after they are read.
                    downSpeedCalculator.clearResult();
                    //清除上一条runnable
                    if (workHandler != null) {
                        // Removing before re-posting keeps a single sampler runnable in the queue
                        // and realigns its 1-second cadence with this sample.
                        workHandler.removeCallbacks(downSpeedCalculator);
                        workHandler.postDelayed(downSpeedCalculator, 1000);
                    }
                }

                Logger.i(TAG, String.format("ReportNetDataService/Record,data record,pkg(%s),ip(%s),port(%s),"
                                + "ave_delay(%s),ave_ttl(%s),pocket_loss(%s),game_max_down(%s),game_ave_down(%s),down_max_down(%s),down_ave_down(%s),"
                                + "baidu_delay(%s),baidu_ttl(%s),baidu_packet_loss(%s),sslocalAlive(%s)",
                        gameNetWatchBean.getPkg(), gameNetWatchBean.getHost(), gameNetWatchBean.getPort(),
                        recordNetDataBean.getDelay(), recordNetDataBean.getTtl(), recordNetDataBean.getPackageLoseRate(),
                        recordNetDataBean.getMaxDownload(), recordNetDataBean.getAveDownload(),
                        recordDownNetDataBean.getMaxDownload(), recordDownNetDataBean.getAveDownload(),
                        baiduRecordNetDataBean.getDelay(), baiduRecordNetDataBean.getTtl(), baiduRecordNetDataBean.getPackageLoseRate(),
                        recordNetDataBean.isSslocalAlive()));

                return null;
            });
        }
    }

    /**
     * Plain Binder returned by onBind; callers get no methods through it.
     */
    private class ServiceBinder extends Binder {
    }
}
