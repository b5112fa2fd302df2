/*
 * Shows a list of game entries, each with download, update and network-acceleration controls, and
 * keeps each row in step with download and install events. Download callbacks arrive by package
 * name, are turned into a row through a cached package-to-index map, change that entry's numeric
 * download state and then repaint the row. Click listeners read the same state to choose whether
 * to start, pause, restart or open an app. Progress repaints are held back while the list scrolls
 * and are sent once it stops.
 */
package com.galtenor.kxqp.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.mibelor.na.R;
import com.galtenor.kxqp.PackageActionsReceiver;
import com.galtenor.kxqp.action.AppDownloadAction;
import com.galtenor.kxqp.action.OpenApp;
import com.galtenor.kxqp.download.DownloadManager;
import com.galtenor.kxqp.download.handle.GameDecorate;
import com.galtenor.kxqp.gs.util.LogUtil;
import com.galtenor.kxqp.network.multi.db.DownDao;
import com.galtenor.kxqp.network.multi.down.DownManager;
import com.galtenor.kxqp.network.multi.down.model.DownBean;
import com.galtenor.kxqp.statistics.StaticsAction;
import com.galtenor.kxqp.thpool.ThreadPool;
import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.ui.data.model.GameInfo;
import com.galtenor.kxqp.ui.data.model.NetworkConnectionInfo;
import com.galtenor.kxqp.ui.dialog.BaseDialogFragment;
import com.galtenor.kxqp.ui.dialog.FlowNetworkDialog;
import com.galtenor.kxqp.ui.repository.RankingRepository;
import com.galtenor.kxqp.ui.widget.ProgressView;
import com.galtenor.kxqp.util.AppInfoUtils;
import com.galtenor.kxqp.util.GameInfoUtil;
import com.galtenor.kxqp.util.resource.ResourceUtil;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import proxy.AccelerationManager;
import com.open.netacc.App;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Implements the download-event callbacks and the list scroll listener, so one instance both draws
 * the rows and reacts to download progress and scrolling for the same data list.
 */
public class DataAdapterBackup extends ListBaseAdapter<GameInfo> implements GameDecorate.DownHandle, LRecyclerView.LScrollListener {
    private static final String TAG = "DataAdapter";
    private final AppDownloadAction appDownloadAction;
    private final FragmentManager fragmentManager;
    /**
     * Passed to MainActivity.checkPermission before any download the action starts.
     */
    Activity activity;
    /**
     * When true, rows may switch to the update or acceleration-info layout, and the progress view
     * is reset and tagged with the package on bind.
     */
    boolean showVpnTime = true;
    /**
     * Enables the per-row delete button, which shows only for entries in download state 1 or 2.
     */
    boolean showDelete = false;
    /**
     * Cache from package name to list position, filled by getInfo; every callback reads it again
     * to find which row to repaint.
     */
    HashMap<String, Integer> indexMap = new HashMap<>();
    /**
     * Row indices whose progress changed during a scroll; a Set, so many updates to one row
     * collapse into a single repaint.
     */
    public Set<Integer> waitNotify = new HashSet<>();
    /**
     * Set by onScrollStateChanged; while true, notifyProgressChange queues indices instead of
     * repainting.
     */
    boolean isScolling = false;

    @Override
    public int getLayoutId() {
        return R.layout.common_game;
    }

    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
    }

    public void setShowVpnTime(boolean showVpnTime) {
        this.showVpnTime = showVpnTime;
    }

    /**
     * The download action is built once per adapter; its download override checks storage
     * permission and then forwards to downloadApp.
     */
    public DataAdapterBackup(Context context, Activity activity, FragmentManager fragmentManager) {
        super(context);
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        appDownloadAction = new AppDownloadAction(context, fragmentManager) {
            @Override
            public void download(String s) {
                // When checkPermission returns true, a toast asks for storage permission and no
                // download starts.
                if (MainActivity.checkPermission(activity)) {
                    Toast.makeText(DataAdapterBackup.this.mContext, R.string.please_open_storage_permission, Toast.LENGTH_SHORT).show();
                    return;
                }
                DataAdapterBackup.this.downloadApp(s);
            }
        };
    }

    /**
     * 可以直接调用下载
     */
    public void downloadApp(String packageName) {
        // Finds the entry through the cached index or by scanning the list, so the object changed
        // here is the one the row shows.
        GameInfo info = getInfo(packageName);
        Log.d(TAG, "downloadApp: " + info.packageName);
        GameInfo data = info;
        // Entries in state 0, 4 or 6 move to state 7 at once and the row repaints before the
        // slower work starts on the background thread; whenUpdate shows the "wait" label for state
        // 7.
        if (data.getDownState() == 0 || data.getDownState() == 6 || data.getDownState() == 4) {
            data.setDownState(7);
            notifyItemChanged(indexMap.get(data.packageName));
        }
        // The rest runs on an IO thread because it refreshes the entry and queries the download
        // manager.
        ThreadPool.io(() -> {
            data.update(mContext);
            // Keeps only the ids the download manager already tracks, so only downloads it knows
            // about are resumed below.
            Set<String> idSet = App.getIdSet(data.packageName);
            Iterator<String> iterator = idSet.iterator();
            while (iterator.hasNext()) {
                String iden = iterator.next();
                boolean containsKey = DownloadManager.getInstance(mContext).getDownLoadMap().get(iden) != null;
                if (!containsKey) {
                    iterator.remove();
                }
            }
            Log.d(TAG, "run: " + idSet + "\t" + idSet.size());
            // With no known download left, GameInfoUtil.downLoad is asked to start one; an empty
            // result means nothing started, and the error toast is posted back to the UI thread.
            if (idSet.isEmpty()) {
                if (GameInfoUtil.downLoad(mContext, data.packageName, idSet).isEmpty()) {
                    ThreadPool.ui(() -> Toast.makeText(mContext, R.string.download_info_error, Toast.LENGTH_SHORT).show());
                }
            } else {
                // Otherwise each tracked id is restarted through the shared download manager.
                for (String iden : idSet) {
                    DownManager downManager = DownloadManager.getInstance(mContext);
                    downManager.startDownLoad(iden);
                }
            }
        });
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position, List<Object> payloads) {
        final GameInfo data = mDataList.get(position);
        ProgressView updateProgressView = (ProgressView) holder.getView(R.id.update_progress);
        ProgressView downloadProgressView = (ProgressView) holder.getView(R.id.pg_download);
        boolean contains = AccelerationManager.connectStartTimes.containsKey(data.packageName);
        // The progress view is refreshed from the entry only when VPN-time mode is off or the
        // package has no connection start time, which matches what the full bind does.
        if (!showVpnTime || !contains) {
            GameInfoUtil.setPg(mContext, downloadProgressView, data);
        }
        boolean needUpdateWhenVpnConnec = showVpnTime && data.needUpdate(mContext, data.isInstalled());
        // An update row already in progress mode (state 1, set by whenUpdate) only needs its bar
        // moved; any other row gets the normal description text again.
        if (needUpdateWhenVpnConnec && updateProgressView.getState() == 1) {
            updateProgressView.setProgress(data.getProgress());
        } else {
            whenNormal(holder, data, downloadProgressView.getProgress());
        }
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, final int position) {
        final GameInfo data = mDataList.get(position);
        TextView tvName = (TextView) holder.getView(R.id.tv_name);
        ImageView ivIcon = (ImageView) holder.getView(R.id.iv_icon);
        View download_delete = holder.getView(R.id.download_delete);
        View normal = holder.getView(R.id.ll_normal);
        View update = holder.getView(R.id.ll_update);
        View network_msg = holder.getView(R.id.ll_accelearate_info);
        download_delete.setVisibility(showDelete && (data.getDownState() == 2 || data.getDownState() == 1) ? View.VISIBLE : View.GONE);
        download_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured when the row was bound, both to delete the download
                // and to remove the item.
                delete(data, position);
            }
        });
        tvName.setText(data.name);
        // A local icon path is used only when it is non-empty and the file exists; otherwise the
        // remote icon loads, with the app icon as placeholder and on error.
        Glide.with(mContext)
                .load(!TextUtils.isEmpty(data.icon_native) && (new File(data.icon_native)).exists() ?
                        data.icon_native : data.icon)
                .placeholder(R.mipmap.icon)
                .error(R.mipmap.icon)
                .into(ivIcon);

        ProgressView downloadPg = (ProgressView) holder.getView(R.id.pg_download);
        downloadPg.setOnClickListener(getOnDownLoadClickListener(data, false));
        // In VPN-time mode the bar is set to state 0 and tagged with the package before setPg may
        // fill it.
        if (showVpnTime) {
            downloadPg.setState(0);
            downloadPg.getTextView().setPackage(data.packageName);
        }
        boolean firstConnected = AccelerationManager.connectStartTimes.containsKey(data.packageName);
        if (!showVpnTime || !firstConnected) {
            GameInfoUtil.setPg(mContext, downloadPg, data);
        }
        boolean needUpdate = showVpnTime && data.needUpdate(mContext, data.isInstalled());
        // The update layout wins over the acceleration layout, so an installed game that needs an
        // update shows update controls even while it is connected.
        if (needUpdate) {
            update.setVisibility(View.VISIBLE);
            network_msg.setVisibility(View.GONE);
            normal.setVisibility(View.GONE);
            whenUpdate(holder, data);
        } else if (showVpnTime && firstConnected) {
            network_msg.setVisibility(View.VISIBLE);
            normal.setVisibility(View.GONE);
            update.setVisibility(View.GONE);
            whenAccelerate(holder, data);
        } else {
            normal.setVisibility(View.VISIBLE);
            network_msg.setVisibility(View.GONE);
            update.setVisibility(View.GONE);
            whenNormal(holder, data, downloadPg.getProgress());
        }
    }

    /**
     * Shows the description and size, or, for states 1 and 2 (downloading or paused), replaces the
     * description with progress and speed; for example progress 45 with speed 1048576 formats
     * "45%" and about "1.0 MB" into the common_game_download_prop template.
     */
    private void whenNormal(SuperViewHolder holder, GameInfo data, int progress) {
        TextView desc = (TextView) holder.getView(R.id.tv_desc);
        TextView tv_size = (TextView) holder.getView(R.id.tv_size);
        desc.setText(data.desc);
        // A size of 0 shows an empty string instead of "0 B".
        tv_size.setText(data.size == 0 ? "" : Formatter.formatShortFileSize(mContext, Long.valueOf(data.size)));
        tv_size.setVisibility(data.getDownState() == 2 || data.getDownState() == 1 ? View.GONE : View.VISIBLE);
        //下载中或已暂停
        if (data.getDownState() == 1 || data.getDownState() == 2) {
            String prog_size = String.format(ResourceUtil.getString(mContext, "common_game_download_prop"), progress + "%"
                    , data.getDownState() == 2 ? 0 : Formatter.formatShortFileSize(mContext, data.speed));
            desc.setText(prog_size);
        }
    }

    /**
     * Fills the delay, acceleration and loss figures from App.networkConnections; with no record
     * for the package, the text views keep whatever they showed before.
     */
    private void whenAccelerate(SuperViewHolder holder, GameInfo data) {
        TextView diffTv = (TextView) holder.getView(R.id.tv_network_diff);
        TextView accelTv = (TextView) holder.getView(R.id.tv_network_accelerate);
        TextView loseTv = (TextView) holder.getView(R.id.tv_network_lose);

        NetworkConnectionInfo netConnectInfo = App.networkConnections.get(data.packageName);
        if (netConnectInfo != null) {
            diffTv.setText(String.valueOf(netConnectInfo.diff));
            accelTv.setText(String.valueOf(netConnectInfo.accelerate));
            loseTv.setText(String.valueOf(netConnectInfo.lose));
        }
    }

    /**
     * Maps the download state to the update label; states 1 and 2 hide the label, and that hidden
     * label later decides which controls appear.
     */
    private void whenUpdate(SuperViewHolder holder, GameInfo data) {
        TextView tv_update = (TextView) holder.getView(R.id.tv_update);
        View update_download = holder.getView(R.id.tv_update_download);
        ProgressView updatePg = (ProgressView) holder.getView(R.id.update_progress);
        switch (data.getDownState()) {
            case 7:
                tv_update.setVisibility(View.VISIBLE);
                tv_update.setText(R.string.wait);
                break;
            case 1:
            case 2:
                tv_update.setVisibility(View.GONE);
                break;
            case 3:
                tv_update.setVisibility(View.VISIBLE);
                tv_update.setText(R.string.failed);
                break;
            case 5:
                tv_update.setVisibility(View.VISIBLE);
                tv_update.setText(R.string.checking_resource);
                break;
            default:
                tv_update.setVisibility(View.VISIBLE);
                // In any state not listed above, canUpdate picks between the "install" and
                // "update" labels.
                tv_update.setText(data.canUpdate(mContext) ? R.string.install : R.string.update_tilte);
                break;
        }
        // A visible label means no active transfer: the bar goes to state 0 and tapping the label
        // starts the update path. Otherwise the pause/resume and delete controls are shown and the
        // bar goes to state 1 with the current progress.
        if (tv_update.getVisibility() == View.VISIBLE) {
            updatePg.setState(0);
            update_download.setVisibility(View.GONE);
            tv_update.setOnClickListener(getOnDownLoadClickListener(data, true));
        } else {
            update_download.setVisibility(View.VISIBLE);
            ImageView pause = (ImageView) holder.getView(R.id.iv_pause);
            // The pause icon shows as selected when the download is paused (state 2).
            pause.setSelected(data.getDownState() == 2 ? true : false);
            pause.setOnClickListener(getOnDownLoadClickListener(data, true));
            View delete = holder.getView(R.id.iv_dele);
            updatePg.setState(1);
            updatePg.setProgress(data.getProgress());
            delete.setOnClickListener(listenerOfCancleUpdate(data));
        }
    }

    /**
     * 取消更新
     */
    private View.OnClickListener listenerOfCancleUpdate(final GameInfo data) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlowNetworkDialog networkDialog = new FlowNetworkDialog();
                networkDialog.setCallback(new BaseDialogFragment.Callback(mContext) {
                    @Override
                    public void sure() {
                        deleteDownload(data);
                        networkDialog.dismiss();
                    }

                    @Override
                    public void cancle() {
                        networkDialog.dismiss();
                    }

                    @Override
                    public String getContent() {
                        return mContext.getString(R.string.cancle_update_content);
                    }

                    @Override
                    public String getSure() {
                        return mContext.getString(R.string.sure_delete);
                    }

                    @Override
                    public String getCancle() {
                        return mContext.getString(R.string.cancel_information);
                    }
                });
                networkDialog.show(fragmentManager, "");
            }
        };
    }

    /**
     * Deletes the download first and then removes the row at the given index from the adapter's
     * list.
     */
    public void delete(GameInfo data, int index) {
        deleteDownload(data);
        remove(index);
    }

    /**
     * Pauses and removes every download id linked to the package, plus the one rebuilt from
     * downPath, then deletes the stored record and broadcasts an app update for the package.
     */
    protected void deleteDownload(GameInfo data) {
        Set<String> ides = App.getIdSet(data.packageName);
        DownBean downBean = GameInfoUtil.resetBean(mContext, data.downPath);
        if (downBean != null) {
            ides.add(downBean.getIndentification());
        }
        for (String ide : ides) {
            DownManager instance = DownloadManager.getInstance(mContext);
            // Each id is paused before it is removed from the manager.
            instance.pause(ide);
            instance.remove(ide);
        }
        // The stored record is keyed by downPath, so an entry without a path has nothing to
        // delete.
        if (!TextUtils.isEmpty(data.downPath)) {
            DownDao.getInstance(mContext).delete(data.downPath);
        }
        GameDecorate.sendAppUpdate(mContext, data.packageName);
        // Empties the id set once every id has been handled.
        ides.clear();
    }

    /**
     * With update true, the installed-app check is skipped and the click always goes on to the
     * download logic; with update false, openVpn may open the app and stop there.
     */
    protected View.OnClickListener getOnDownLoadClickListener(final GameInfo data, final boolean update) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean forward = true;
                if (!update) forward = openVpn(data);
                final String pkg = data.packageName;
                if (forward) {
                    // For a not-yet-started entry, it is refreshed when the database has no
                    // record, and a click is reported when online is 1.
                    if (data.getDownState() == 0) {
                        GameInfo parseInfoFromDb = GameInfo.parseInfoFromDb(mContext, data.packageName);
                        if (!parseInfoFromDb.existIndb) {
                            data.update(mContext);
                        }
                        if (data.online == 1) {
                            StaticsAction.getInstance(mContext).DOWNLOAD_CLICK(pkg);
                        }
                    }
                    // States 0, 2, 4, 6, 7 and any unlisted value go to
                    // appDownloadAction.intercept. State 1 pauses every id of the package. State 5
                    // only shows the checking toast. State 3 clears the failed download before
                    // starting again.
                    switch (data.getDownState()) {
                        case 0:
                        case 2:
                        case 4:
                        case 6:
                        case 7:
                            appDownloadAction.intercept(data.packageName);
                            break;
                        case 1:
                            Set<String> ides = App.getIdSet(pkg);
                            for (String iden : ides) {
                                DownloadManager.getInstance(mContext).pause(iden);
                            }
                            break;
                        case 5:
                            Toast.makeText(mContext, R.string.checking_resource, Toast.LENGTH_SHORT).show();
                            break;
                        case 3:
                            deleteDownload(data);
                            appDownloadAction.intercept(data.packageName);
                            break;
                        default:
                            appDownloadAction.intercept(data.packageName);
                            break;
                    }
                }
            }
        };
    }

    /**
     * 应用已安装时直接打开应用
     *
     * @return 是否继续下载流程
     */
    private boolean openVpn(GameInfo data) {
        GameInfo parseInfoFromDb;
        boolean forward = true;
        LogUtil.d(TAG, "nbox_gms data gms:" + data.gms);
        String pkg = data.packageName;
        if (AppInfoUtils.isExist(mContext, pkg) && data.isInstalled()) {
            forward = false;

            // Clears the installed flag through setInstalled before the database is checked.
            data.setInstalled(mContext, false);
            //如果数据库有，App局部内存没有，gms应该以数据库为准。
            parseInfoFromDb = GameInfo.parseInfoFromDb(mContext, pkg);
            LogUtil.d(TAG, "nbox_gms db gms:" + parseInfoFromDb.gms);
            // With no database record, the entry is refreshed, synced from the installed APK and
            // passed through the install handler; otherwise only gms is copied from the database
            // when it differs.
            if (!parseInfoFromDb.existIndb) {
                //数据库没有，App已安装，同步信息
                data.update(mContext);
                GameInfoUtil.updateInfoFromApk(mContext, AppInfoUtils.getApplication(mContext, pkg));
                PackageActionsReceiver.whenInstalled(mContext, pkg);
            } else if (data.gms != parseInfoFromDb.gms) {
                data.gms = parseInfoFromDb.gms;
            }
            OpenApp openApp = new OpenApp(pkg);
            openApp.handle(mContext);
        }
        return forward;
    }

    /**
     * Returns the entry for a package, or null if the list has none. The cached index is trusted
     * only when it is in range and still points at the same package; for example, a cache of 3 in
     * a list of size 3 fails the range check and falls back to a linear scan, which stores the
     * index it finds.
     */
    private GameInfo getInfo(String pkg) {
        Integer integer = indexMap.get(pkg);
        GameInfo preInfo = null;
        int size = getDataList().size();
        if (integer != null && size > integer && TextUtils.equals(getDataList().get(integer).packageName, pkg)) {
            preInfo = getDataList().get(integer);
        } else {//匹配包名错误后，先遍历找正确索引，再查找
            for (GameInfo gameInfo : getDataList()) {
                if (TextUtils.equals(gameInfo.packageName, pkg)) {
                    preInfo = gameInfo;
                    int index = getDataList().indexOf(preInfo);
                    indexMap.put(pkg, index);
                    break;
                }
            }
        }
        if (preInfo != null) {
            LogUtil.d(TAG, "getInfo: " + preInfo.name);
        }
        return preInfo;
    }

    @Override
    public void goOn(String pkg, JSONObject info) {
        GameInfo preInfo = getInfo(pkg);
        if (preInfo != null) {
            preInfo.setDownState(1);
            notifyItemChanged(indexMap.get(pkg));
        }
    }

    @Override
    public void pause(String pkg, JSONObject info) {
        GameInfo preInfo = getInfo(pkg);
        if (preInfo != null) {
            preInfo.setDownState(2);
            notifyItemChanged(indexMap.get(pkg));
        }
    }

    @Override
    public void completed(String pkg, JSONObject info) {
        GameInfo preInfo = getInfo(pkg);
        if (preInfo != null) {
            preInfo.setDownState(4);
            // After completion the entry is refreshed before the row repaints, so the row shows
            // the updated data.
            preInfo.update(mContext);
            notifyItemChanged(indexMap.get(pkg));
        }
    }

    @Override
    public void checkMD5(String pkg) {

    }

    @Override
    public void checkObb(String pkg, JSONObject info) {
        Log.d(TAG, "checkObb: ");
        GameInfo preInfo = getInfo(pkg);
        if (preInfo != null) {
            preInfo.setDownState(5);
            notifyItemChanged(indexMap.get(pkg));
        }
    }

    @Override
    public void whenError(String pkg, JSONObject info) {
        GameInfo preInfo = getInfo(pkg);
        if (preInfo != null) {
            Log.e(TAG, "whenError: " + info);
            preInfo.setDownState(3);
            notifyItemChanged(indexMap.get(pkg));
        }
    }

    @Override
    public void notifyProgressChange(String pkg, long current, long total, JSONObject result) {
        GameInfo preInfo = getInfo(pkg);
        // Ignores callbacks where neither the current position nor the total changed, which avoids
        // repaints that would show nothing new.
        if (preInfo != null && (preInfo.getCurrentPosition() != current || preInfo.size != total)) {
            preInfo.setCurrentPosition(current);
            // Speed comes from the "speed" field of the result and falls back to 0 when the field
            // is missing.
            preInfo.speed = result.optLong("speed", 0L);
            preInfo.size = total;
            // While scrolling, the row index is queued in waitNotify; otherwise only a payload
            // repaint runs, which goes to the partial bind.
            if (isScolling) {
                waitNotify.add(indexMap.get(pkg));
            } else {
                Log.d(TAG, "notifyProgressChange: ");
                notifyItemChanged(indexMap.get(pkg), "notifyProgress");
            }
        }
    }

    @Override
    public void installed(String pkg) {
        GameInfo preInfo = getInfo(pkg);
        if (preInfo != null) {
            preInfo.setInstalled(mContext, false);
            preInfo.setDownState(0);
            notifyItemChanged(indexMap.get(pkg));
        }
    }

    @Override
    public void unInstalled(String pkg) {
        GameInfo preInfo = getInfo(pkg);
        if (preInfo != null) {
            preInfo.setInstalled(mContext, false);
            preInfo.setDownState(0);
            GameInfo info = GameInfo.parseInfoFromDb(mContext, pkg);
            Log.d(TAG, "unInstalled: " + info);
            notifyItemChanged(indexMap.get(pkg));
        }
    }

    @Override
    public void vpnConnectedChange(JSONObject info) {
        // A change in VPN connection can affect every row's layout choice, so the whole list is
        // rebound.
        notifyDataSetChanged();
    }

    @Override
    public void appUpdate(List<String> pkgs) {
        for (String pkg : pkgs) {
            GameInfo gameInfo = getInfo(pkg);
            if (gameInfo != null) {
                GameInfo info = GameInfo.parseInfoFromDb(mContext, gameInfo.packageName);
                gameInfo.updateVersionCode = info.updateVersionCode;
                gameInfo.updatePatchObbVer = info.updatePatchObbVer;
                gameInfo.updateMainObbVer = info.updateMainObbVer;
                gameInfo.mainObbVer = info.mainObbVer;
                gameInfo.patchObbVer = info.patchObbVer;
                Log.d(TAG, "appUpdate: " + pkg);
                gameInfo.setDownState(0);
                RankingRepository.initNativeDownInfo(mContext, gameInfo);
                notifyItemChanged(indexMap.get(pkg));
            }
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {

    }

    @Override
    public void onScrollStateChanged(int state) {
        isScolling = state != 0;
        if (!isScolling) {
            Iterator<Integer> iterator = waitNotify.iterator();
            while (iterator.hasNext()) {
                notifyItemChanged(iterator.next());
                iterator.remove();
            }
        }

    }

    @Override
    public void onScrollUp() {

    }

    @Override
    public void onScrollDown() {

    }
}
