/*
 * Shows a list of games whose rows follow each game's download and install state, and reports
 * which rows the user has seen. Games entering the list are passed to the download service's
 * startDownload and games leaving it to startUpdate, with this adapter as listener. The service's
 * callbacks look the package up in positionByPackage, which binding fills, and redraw that row
 * either fully or with the "notifyProgress" payload that BaseGameAdapter routes to bindPayload.
 * Exposure reporting runs only when enabled: when scrolling stops, a check runs three seconds
 * later and reports each newly visible position once, provided the page and area captured at
 * scheduling are still current.
 */
package com.galtenor.kxqp.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mibelor.na.R;
import com.galtenor.kxqp.ui.data.model.GameInfo;
import com.galtenor.kxqp.ui.widget.GameInfoProgressView;
import com.galtenor.kxqp.ui.widget.ProgressView;
import com.github.jdsjlzx.recyclerview.LRecyclerView;

import abtest.AbUtil;
import app.dialog.ConfirmDialog;
import app.download5.DownloadTipsService;
import app.download5.GlobalDownloadSupport;
import kotlin.jvm.functions.Function1;
import app.stats3.BiReporter;
import app.stats3.GameEventReporter;
import kotlin.Unit;
import app.util.FormatUtils;
import app.util.FreeSpeedConfig;
import app.util.GameInfoUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class DataAdapter2 extends BaseGameAdapter<GameInfo> implements DownloadTipsService.DownloadActionListener, LRecyclerView.LScrollListener {
    /**
     * Taken from the global download support after binding it to the context; rebound to the
     * activity on each resume.
     */
    public DownloadTipsService downloadManager;
    public FragmentManager fragmentManager;
    public FragmentActivity activity;
    /**
     * Values 1, 2 and 3 pick which success events onUpdateStarted and onDownloadFailed report; 4
     * lets onGameDeleted remove the row.
     */
    public int downloadMode = 0;

    /**
     * Receives each newly seen game with its 1-based position and the page code captured when the
     * check was scheduled.
     */
    public interface ExposeListener {
        void onExpose(GameInfo gameInfo, int position, String channelCode);
    }

    /**
     * Wall-clock time of the last payload redraw per package in onDownloadCancelled, used to drop
     * calls within 300 ms.
     */
    public HashMap<String, Long> lastNotifyTimes = new HashMap<>();
    /**
     * Written on every full and payload bind; nothing in this class removes entries, so a package
     * maps to the last position it was bound at.
     */
    public HashMap<String, Integer> positionByPackage = new HashMap<>();
    /**
     * Positions whose redraw was held back during scrolling; a set, so repeated holds for one
     * position redraw it once.
     */
    public Set<Integer> pendingPositions = new HashSet<>();
    public boolean isScrolling = false;

    public Handler handler;
    public RecyclerView.LayoutManager layoutManager;
    public ExposeListener exposeListener;
    /**
     * Page and expose area captured by scheduleExposure; reportExposure does nothing if the
     * current values differ, so a check started on one page never reports on another.
     */
    public String channelCode = "";
    public String channelVersion = "";
    /**
     * Positions already reported as exposed. Each position is reported at most once while it stays
     * in this set; setData unmarks those that another game takes.
     */
    public HashSet<Integer> exposedPositions = new HashSet<>();
    public boolean exposeEnabled = false; //曝光开关，默认关
    public boolean showRank;

    /**
     * Instantiates a new Data adapter.
     *
     * @param context the context
     */
    public DataAdapter2(Context context, FragmentActivity fragmentActivity, FragmentManager fragmentManager, int downloadMode, boolean showRank) {
        super(context);
        activity = fragmentActivity;
        this.fragmentManager = fragmentManager;
        // The adapter keeps whatever bindContext returns as its manager.
        downloadManager = GlobalDownloadSupport.getInstanceWithContext(context).bindContext(context);

        this.showRank = showRank;
        this.downloadMode = downloadMode;

        // Rebinding on each resume keeps the service's context pointing at this activity once it
        // is in front again.
        fragmentActivity.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_RESUME) {
                    downloadManager.bindContext(fragmentActivity);
                }
            }
        });
        // Main-looper handler, so the delayed exposure check reads the layout manager on the UI
        // thread.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void setData(Collection<GameInfo> data) {
        Iterator<GameInfo> iterator = items.iterator();
        while (iterator.hasNext()) {
            GameInfo gameInfo = iterator.next();
            downloadManager.startUpdate(gameInfo, this);
        }
        // data must be non-null here: it is iterated and copied below, unlike in the base setData.
        iterator = data.iterator();
        while (iterator.hasNext()) {
            GameInfo thrid = iterator.next();
            downloadManager.startDownload(thrid, this);
        }
        // A position stays marked only while the same game stays there, as when a page is
        // appended; a game that takes a marked position, as in a new search, is reported again.
        List<GameInfo> next = new ArrayList<>(data);
        // Example: old list A,B,C with 0 to 2 marked and new list A,B,D,E keeps 0 and 1 and drops
        // 2. This must run before super.setData, while items still holds the old list.
        exposedPositions.removeIf(p -> p >= next.size() || p >= items.size()
                || !TextUtils.equals(next.get(p).packageName, items.get(p).packageName));
        super.setData(data);
    }

    @Override
    public void addData(Collection<GameInfo> data) {
        // The base appends and notifies the inserted range first; exposure marks stay, since
        // earlier positions keep their games.
        super.addData(data);
        Iterator<GameInfo> iterator = data.iterator();
        while (iterator.hasNext()) {
            GameInfo third = iterator.next();
            downloadManager.startDownload(third, this);
        }
    }

    @Override
    public void clearData() {
        // Each game is handed to startUpdate before the list is emptied, while items still holds
        // it.
        Iterator<GameInfo> iterator = items.iterator();
        while (iterator.hasNext()) {
            GameInfo third = iterator.next();
            downloadManager.startUpdate(third, this);
        }
        super.clearData();
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.common_game;
    }

    @Override
    public void bindPayload(ViewCacheHolder holder, int position, List<Object> payloads) {
        // Reads the live GameInfo from the download service by package rather than the list entry.
        // Runs for payload redraws and from bindItem with null payloads while a download is in
        // progress; payloads are never read.
        GameInfo gameInfo = downloadManager.getGameInfo(items.get(position).packageName);

        View downloadContainer = holder.findView(R.id.download_state);
        View defaultContainer = holder.findView(R.id.normal_state);
        View downObbView = holder.findView(R.id.down_obb);
        if (gameInfo.isDownloadObb()) {
            downObbView.setVisibility(View.VISIBLE);
        } else {
            //todo 为啥隐藏
            downObbView.setVisibility(View.INVISIBLE);
        }
        // The download panel is shown by default; states 8 and 5 switch back to the normal panel
        // below.
        defaultContainer.setVisibility(View.INVISIBLE);
        downloadContainer.setVisibility(View.VISIBLE);
        positionByPackage.put(gameInfo.packageName, position);
        //对应按钮
        GameInfoProgressView view = (GameInfoProgressView) holder.findView(R.id.pg_download);
        view.setGameInfo(gameInfo);
        // Expose order is 1-based.
        view.setExposeOrder(position + 1);
        view.bindClick(activity, fragmentManager);
        //排行标识
        TextView rankNum = (TextView) holder.findView(R.id.rank_num);
        if (showRank) {
            // The first three positions get a medal background and empty text; from position 3 on
            // the text is the 1-based rank, e.g. position 3 shows 4, with no background.
            switch (position) {
                case 0:
                    rankNum.setBackgroundResource(R.drawable.rank_num1);
                    break;
                case 1:
                    rankNum.setBackgroundResource(R.drawable.rank_num2);
                    break;
                case 2:
                    rankNum.setBackgroundResource(R.drawable.rank_num3);
                    break;
                default:
                    rankNum.setBackground(null);
                    break;
            }
            rankNum.setText(position > 2 ? String.valueOf(1 + position) : "");
            rankNum.setVisibility(View.VISIBLE);
        } else {
            rankNum.setVisibility(View.GONE);
        }
        //处理更新状态的情况
        if (gameInfo.getDownState() == 8 || gameInfo.getDownState() == 5) {
            defaultContainer.setVisibility(View.VISIBLE);
            downloadContainer.setVisibility(View.INVISIBLE);
        }
        ProgressView updateProgress = (ProgressView) holder.findView(R.id.update_progress);
        ImageView deleteView = (ImageView) holder.findView(R.id.iv_dele);
        TextView speedTxt = (TextView) holder.findView(R.id.download_speed);
        updateProgress.setState(1);
        updateProgress.setProgress(gameInfo.getProgress());
        deleteView.setOnClickListener(createDeleteListener(gameInfo));
        gameInfo.getCurrentPosition();
        long speed = gameInfo.speed;
        // formatSize gets 0 as its second argument below 1048576 bytes per second and 1 at or
        // above it.
        speedTxt.setText(String.format("%s/s", FormatUtils.formatSize(speed, speed < 1024 * 1024 ? 0 : 1)));
    }

    /**
     * The dialog message depends on whether download state is 6 when the delete icon is tapped.
     * Confirming calls onGameDeleted and then dismisses; cancelling only dismisses.
     */
    public final View.OnClickListener createDeleteListener(GameInfo gameInfo) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ConfirmDialog(fragmentManager).setMessage(gameInfo.getDownState() ==
                        6 ? context.getString(R.string.confirm_to_delete_apk) :
                        context.getString(R.string.confirm_to_delete_download))
                        .setOnCancelListener(new Function1<ConfirmDialog, Unit>() {
                            @Override
                            public Unit invoke(ConfirmDialog dialog) {
                                dialog.dismiss();
                                return Unit.INSTANCE;
                            }
                        })
                        .setOnConfirmListener(new Function1<ConfirmDialog, Unit>() {
                            @Override
                            public Unit invoke(ConfirmDialog dialog) {
                                onGameDeleted(gameInfo);
                                dialog.dismiss();
                                return Unit.INSTANCE;
                            }
                        }).showDialog();
            }
        };
    }

    @Override
    public void bindItem(ViewCacheHolder holder, int position) {
        //缓存对应的位置
        GameInfo gameInfo = downloadManager.getGameInfo(items.get(position).packageName);
        positionByPackage.put(gameInfo.packageName, position);
        //各部分view
        TextView nameView = (TextView) holder.findView(R.id.tv_name);
        ImageView iconView = (ImageView) holder.findView(R.id.iv_icon);
        TextView descView = (TextView) holder.findView(R.id.tv_desc);
        TextView starTxt = (TextView) holder.findView(R.id.star_txt);

        //排行标识
        TextView rankNum = (TextView) holder.findView(R.id.rank_num);
        if (showRank) {
            switch (position) {
                case 0:
                    rankNum.setBackgroundResource(R.drawable.rank_num1);
                    break;
                case 1:
                    rankNum.setBackgroundResource(R.drawable.rank_num2);
                    break;
                case 2:
                    rankNum.setBackgroundResource(R.drawable.rank_num3);
                    break;
                default:
                    rankNum.setBackground(null);
                    break;
            }
            rankNum.setText(position > 2 ? String.valueOf(1 + position) : "");
            rankNum.setVisibility(View.VISIBLE);
        } else {
            rankNum.setVisibility(View.GONE);
        }
        //判断是否需要下载obb文件，如果需要展示小标签
        View downObbView = holder.findView(R.id.down_obb);
        if (gameInfo.isDownloadObb()) {
            downObbView.setVisibility(View.VISIBLE);
        } else {
            //todo 为啥隐藏
            downObbView.setVisibility(View.INVISIBLE);
        }

        //对应按钮
        GameInfoProgressView view = (GameInfoProgressView) holder.findView(R.id.pg_download);
        view.setGameInfo(gameInfo);
        view.setExposeOrder(position + 1);
        view.bindClick(activity, fragmentManager);

        //获取需要切换显示的部分
        View downloadContainer = holder.findView(R.id.download_state);
        View defaultContainer = holder.findView(R.id.normal_state);
        //根据下载状态进行显示和隐藏
        if (!gameInfo.duringDownload()) {
            defaultContainer.setVisibility(View.VISIBLE);
            downloadContainer.setVisibility(View.GONE);
        } else {
            bindPayload(holder, position, null);
        }

        nameView.setText(gameInfo.name);
        //图标
        Glide.with(context).load(!TextUtils.isEmpty(gameInfo.icon_native) && new File(gameInfo.icon_native).exists()
                ? gameInfo.icon_native : gameInfo.icon)
                .placeholder(R.mipmap.icon)
                .error(R.mipmap.icon)
                .into(iconView);
        descView.setText(gameInfo.desc);
        String score = context.getString(R.string.score);
        starTxt.setText(gameInfo.getStar() + score);
        ImageView iv_free = (ImageView) holder.findView(R.id.iv_free);
        // The free tag shows only when AbUtil.isAbEffective("AJ", 1) holds and FreeSpeedConfig
        // does not list the package as VIP-only.
        if (AbUtil.isAbEffective("AJ", 1)
                && !FreeSpeedConfig.isOnlyVipSpeedPkg(gameInfo.packageName)
        ) {
            iv_free.setVisibility(View.VISIBLE);
        } else {
            iv_free.setVisibility(View.GONE);
        }
    }

    @Override
    public void onInstallFinished(GameInfo gameInfo) {
        // Callbacks for packages never bound are ignored; otherwise a redraw without payload makes
        // bindItem rebuild the whole row.
        if (positionByPackage.get(gameInfo.packageName) == null) {
            return;
        }
        notifyItemChanged(positionByPackage.get(gameInfo.packageName));
    }

    @Override
    public void removeItem(int position) {
        // The game is handed to startUpdate before removal, while the index still refers to it.
        if (items != null && items.size() > position) {
            GameInfo gameInfo = items.get(position);
            downloadManager.startUpdate(gameInfo, this);
        }
        super.removeItem(position);
    }


    /**
     * Checks only when enabled, when page and area still match those captured at scheduling, and
     * when a LinearLayoutManager is set. The loop runs from one before the first visible position
     * up to, but not including, the last fully visible one: first 4 and last fully visible 9 visit
     * 3 to 8. Each unmarked position in range is reported 1-based and marked, even with no
     * listener set.
     */
    public final void reportExposure() {
        if (!exposeEnabled) {
            return;
        }
        if (!TextUtils.equals(channelCode, BiReporter.getCurrentPage())
                || !TextUtils.equals(channelVersion, BiReporter.getExposeArea())) {
            return;
        }
        if (layoutManager != null && layoutManager instanceof LinearLayoutManager) {
            int firstVisiblePosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            int lastVisiblePositionTemp = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
            for (int position = firstVisiblePosition - 1; position < lastVisiblePositionTemp; position++) {
                if (position >= 0 && position < items.size() && !exposedPositions.contains(position)) {
                    if (exposeListener != null) {
                        exposeListener.onExpose(items.get(position), position + 1, channelCode);
                    }
                    exposedPositions.add(position);
                }
            }
        }
    }

    /**
     * One shared instance, so cancelExposure can remove the pending post.
     */
    public Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            reportExposure();
        }
    };

    /**
     * Page and area are captured now, at scheduling time, and compared when the check runs 3000 ms
     * later.
     */
    public void scheduleExposure() {
        if (!exposeEnabled) {
            return;
        }
        channelCode = BiReporter.getCurrentPage();
        channelVersion = BiReporter.getExposeArea();
        handler.postDelayed(refreshTask, 3000);
    }

    public void cancelExposure() {
        handler.removeCallbacks(refreshTask);
    }

    /**
     * After this, reportExposure does nothing until setLayoutManager is called again, because it
     * needs a layout manager.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        List<GameInfo> data = items;
        if (data != null) {
            for (GameInfo gameInfo : data) {
                downloadManager.startUpdate(gameInfo, this);
            }
        }
        exposeListener = null;
        layoutManager = null;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public void setExposeListener(ExposeListener exposeListener) {
        this.exposeListener = exposeListener;
    }

    @Override
    public void onDownloadFinished(GameInfo gameInfo) {
        if (positionByPackage.get(gameInfo.packageName) == null) {
            return;
        }
        notifyItemChanged(positionByPackage.get(gameInfo.packageName));
    }

    @Override
    public void onDownloadCancelled(GameInfo gameInfo) {
        if (positionByPackage.get(gameInfo.packageName) == null) {
            return;
        }
        // Example: calls at 1000, 1200 and 1350 ms redraw at 1000 and 1350; 1200 is dropped and
        // the stored time stays 1000.
        long currentTime = System.currentTimeMillis();
        if (lastNotifyTimes.containsKey(gameInfo.packageName) &&
                (currentTime - lastNotifyTimes.get(gameInfo.packageName) < 300)) {
            return;
        }
        lastNotifyTimes.put(gameInfo.packageName, currentTime);
        // While scrolling, only the position is kept; the flush on idle redraws it fully, without
        // the payload.
        if (isScrolling) {
            pendingPositions.add(positionByPackage.get(gameInfo.packageName));
        } else {
            notifyItemChanged(positionByPackage.get(gameInfo.packageName), "notifyProgress");
        }
    }

    @Override
    public void onDownloadPaused(String pkgName) {
        if (positionByPackage.get(pkgName) == null) {
            return;
        }
        notifyItemChanged(positionByPackage.get(pkgName));
    }

    @Override
    public void onScrollUp() {

    }

    @Override
    public void onDownloadResumed(GameInfo gameInfo) {
        if (positionByPackage.get(gameInfo.packageName) == null) {
            return;
        }
        notifyItemChanged(positionByPackage.get(gameInfo.packageName));
    }

    @Override
    public void onUpdateStarted(GameInfo gameInfo) {
        if (positionByPackage.get(gameInfo.packageName) == null) {
            return;
        }
        notifyItemChanged(positionByPackage.get(gameInfo.packageName));
        // Reported only after the row redraw, and only for a package this adapter has bound.
        switch (downloadMode) {
            case 1:
                GameEventReporter.getInstance(context).reportSearchDownloadSuccess();
                break;
            case 2:
                GameEventReporter.getInstance(context).reportRankDownloadSuccess();
                break;
            case 3:
                GameEventReporter.getInstance(context).reportDownloadSuccess();
                break;
        }
    }

    @Override
    public void onInstallStarted(GameInfo gameInfo) {
        if (positionByPackage.get(gameInfo.packageName) == null) {
            return;
        }
        notifyItemChanged(positionByPackage.get(gameInfo.packageName), "notifyProgress");
    }

    @Override
    public void onPackageAdded(String pkg) {
        if (positionByPackage.get(pkg) == null) {
            return;
        }
        notifyItemChanged(positionByPackage.get(pkg));
    }

    @Override
    public void onPackageRemoved(String pkg) {
        if (positionByPackage.get(pkg) == null) {
            return;
        }
        notifyItemChanged(positionByPackage.get(pkg));
    }

    @Override
    public void onExtraInfoReceived(GameInfo gameInfo, JSONObject jo) {
        if (positionByPackage.get(gameInfo.packageName) == null) {
            return;
        }
        notifyItemChanged(positionByPackage.get(gameInfo.packageName));
    }

    @Override
    public void onScrolled(int distanceX, int distanceY) {
    }

    @Override
    public void onScrollStateChanged(int scrollState) {
        // Any scroll state change cancels a pending check; on idle the held positions are redrawn
        // and removed, then a new check is scheduled, so exposure is reported 3 s after the list
        // comes to rest.
        cancelExposure();
        isScrolling = (scrollState != RecyclerView.SCROLL_STATE_IDLE);
        if (!isScrolling) {
            Iterator<Integer> iterator = pendingPositions.iterator();
            while (iterator.hasNext()) {
                Integer position = iterator.next();
                notifyItemChanged(position);
                iterator.remove();
            }
            scheduleExposure();
        }
    }

    @Override
    public void onDownloadFailed(String pkg) {
        if (positionByPackage.get(pkg) == null) {
            return;
        }
        // Reports for modes 1 to 3 only when the base APK file at the path from GameInfoUtil
        // exists; the row is redrawn either way.
        String apkPath = GameInfoUtil.getBaseApkPath(context, pkg);
        File file = new File(apkPath);
        if (file.exists()) {
            switch (downloadMode) {
                case 1:
                    GameEventReporter.getInstance(context).reportSearchInstallSuccess();
                    break;
                case 2:
                    GameEventReporter.getInstance(context).reportRankInstallSuccess();
                    break;
                case 3:
                    GameEventReporter.getInstance(context).reportInstallSuccess();
                    break;
            }
        }
        notifyItemChanged(positionByPackage.get(pkg));
    }

    /**
     * Clears the service's tip for the package. In mode 4 the row is removed if the package was
     * bound and needAndCanUpdate returns false; removeItem's range-changed notice rebinds later
     * rows, which refreshes their cached positions.
     */
    public void onGameDeleted(GameInfo gameInfo) {
        downloadManager.clearTip(gameInfo.packageName);
        if (downloadMode == 4 &&
                positionByPackage.get(gameInfo.packageName) != null &&
                !gameInfo.needAndCanUpdate(context)) {
            removeItem(positionByPackage.get(gameInfo.packageName));
        }
    }

    @Override
    public void onScrollDown() {

    }

    @Override
    public void onUninstallStarted(GameInfo gameInfo) {
        if (positionByPackage.get(gameInfo.packageName) == null) {
            return;
        }
        notifyItemChanged(positionByPackage.get(gameInfo.packageName));
    }
}
