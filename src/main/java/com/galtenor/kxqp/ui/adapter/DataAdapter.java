/*
 * Shows a ranked list of GameInfo rows, each with its rank number, icon, rating and a progress
 * button, and keeps each row in step with download and install events. A click on the button
 * opens, installs, pauses or starts a download, depending on the row's state. Download callbacks
 * from GameDecorate.DownHandle arrive keyed by package name. getInfo maps that name to a row,
 * using positions cached in indexMap, and the callback updates the row's state and redraws it.
 * Progress redraws that arrive while the list scrolls are queued in waitNotify and are flushed
 * once scrolling stops. Download work runs on ThreadPool.io, and toasts from that work are posted
 * back through ThreadPool.ui.
 */
package com.galtenor.kxqp.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import kotlin.Unit;

import com.bumptech.glide.Glide;
import com.mibelor.na.R;
import com.galtenor.kxqp.PackageActionsReceiver;
import com.galtenor.kxqp.action.AppDownloadAction;
import com.galtenor.kxqp.action.Install;
import com.galtenor.kxqp.action.OpenApp;
import com.galtenor.kxqp.download.DownloadManager;
import com.galtenor.kxqp.download.handle.GameDecorate;
import com.galtenor.kxqp.gs.util.LogUtil;
import com.galtenor.kxqp.network.multi.db.DownDao;
import com.galtenor.kxqp.network.multi.down.DownManager;
import com.galtenor.kxqp.network.multi.down.model.DownBean;
import com.galtenor.kxqp.thpool.ThreadPool;
import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.ui.data.model.GameInfo;
import com.galtenor.kxqp.ui.dialog.CanNotDownloadDialog;
import com.galtenor.kxqp.ui.dialog.ConfirmDialog;
import com.galtenor.kxqp.ui.repository.RankingRepository;
import com.galtenor.kxqp.ui.widget.ProgressView;
import com.galtenor.kxqp.ui.widget.StarScoreBox;
import com.galtenor.kxqp.util.AppInfoUtils;
import com.galtenor.kxqp.util.CommonUtilsKt;
import com.galtenor.kxqp.util.GameInfoUtil;
import com.galtenor.kxqp.util.ToastUtil;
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

public class DataAdapter extends ListBaseAdapter<GameInfo> implements GameDecorate.DownHandle, LRecyclerView.LScrollListener {
    private static final String TAG = "DataAdapter";
    boolean showVpnTime = false;
    boolean showDelete = false;
    /**
     * Cache from package name to the row's position in the data list. An entry can go stale when
     * the list changes, so getInfo checks the package name at the cached position before trusting
     * it.
     */
    HashMap<String, Integer> indexMap = new HashMap<>();
    //滚动增量更新
    public Set<Integer> waitNotify = new HashSet<>();
    //当前是否在滚动
    boolean isScolling = false;
    /**
     * Passed to MainActivity.checkPermission before any download, and supplies the support
     * FragmentManager that CanNotDownloadDialog is shown on.
     */
    FragmentActivity activity;
    private final FragmentManager fragmentManager;
    private final AppDownloadAction appDownloadAction;

    public void setShowVpnTime(boolean showVpnTime) {
    }

    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
    }

    public DataAdapter(Context context, FragmentActivity activity, FragmentManager fragmentManager) {
        super(context);
        this.activity = activity;
        this.fragmentManager = fragmentManager;
        // Supplies the download step for appDownloadAction. When
        // MainActivity.checkPermission(activity) returns true, only a storage-permission toast is
        // shown; otherwise downloadApp runs for the package.
        appDownloadAction = new AppDownloadAction(context, fragmentManager) {
            @Override
            public void download(String packageName) {
                if (MainActivity.checkPermission(activity)) {
                    Toast.makeText(DataAdapter.this.mContext, R.string.please_open_storage_permission, Toast.LENGTH_SHORT).show();
                    return;
                }
                DataAdapter.this.downloadApp(packageName);
            }
        };
    }

    /**
     * Cancels the package's tasks and download record first, then drops the row. pos must still be
     * the row's current index.
     */
    public void delete(GameInfo data, int pos) {
        deleteDownload(data);
        remove(pos);
    }

    /**
     * pkgName 是app的包名
     */
    public void downloadApp(String pkgName) {
        // The row is looked up on the calling thread, before the work moves to the IO pool. info
        // is null when the package is not in this list, and then only the download itself
        // proceeds.
        GameInfo info = getInfo(pkgName);
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                if (info != null) {
                    info.update(mContext);
                }
                // Ids recorded for this package are pruned here, so that only ids still present in
                // DownloadManager's task map remain.
                Set<String> idSet = App.getIdSet(pkgName);
                // 只保留下载队列中仍然存在的任务
                Iterator<String> iterator = idSet.iterator();
                while (iterator.hasNext()) {
                    String id = iterator.next();
                    DownBean preBean = DownloadManager.getInstance(mContext).getDownLoadMap().get(id);
                    if (preBean == null) {
                        iterator.remove();
                    }
                }
                // When no live task is left, GameInfoUtil.downLoad creates one, and an empty
                // identification means it failed, which is toasted on the UI thread. Otherwise
                // every surviving id is restarted; for example, from ids {a, b} with only b still
                // in the map, only b is started.
                if (idSet.isEmpty()) {
                    String identification= GameInfoUtil.downLoad(mContext, pkgName, idSet);
                    if (identification.isEmpty()) {
                        ThreadPool.ui(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext, R.string.download_info_error, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } else {
                    for (String identification : idSet) {
                        DownloadManager.getInstance(mContext).startDownLoad(identification);
                    }
                }
            }
        });
    }


    @Override
    public int getLayoutId() {
        return R.layout.common_game;
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position, List<Object> payloads) {
        GameInfo gameInfo = mDataList.get(position);
        View state = holder.getView(R.id.download_state);
        View normalState = holder.getView(R.id.normal_state);
        TextView runkNum = holder.getView(R.id.rank_num);

        normalState.setVisibility(View.GONE);
        state.setVisibility(View.VISIBLE);
        ProgressView pv = holder.getView(R.id.pg_download);

        AccelerationManager.connectStartTimes.containsKey(gameInfo.packageName);
        GameInfoUtil.setPg(mContext, pv, gameInfo);
        pv.setOnClickListener(getOnDownLoadClickListener(gameInfo));

        // Positions 0, 1 and 2 each get their own colour and every later row shares one. The shown
        // rank is position + 1, so row 0 reads "1".
        switch (position) {
            case 0:
                runkNum.setTextColor(ContextCompat.getColor(mContext, R.color.rank_num_first));
                break;
            case 1:
                runkNum.setTextColor(ContextCompat.getColor(mContext, R.color.rank_num_second));
                break;
            case 2:
                runkNum.setTextColor(ContextCompat.getColor(mContext, R.color.rank_num_third));
                break;
            default:
                runkNum.setTextColor(ContextCompat.getColor(mContext, R.color.rank_num_other));
                break;
        }
        runkNum.setText(String.valueOf(position + 1));

        ProgressView updateProgress = holder.getView(R.id.update_progress);
        ImageView MiLiuDelete = holder.getView(R.id.iv_dele);
        TextView totalDownloadSize = holder.getView(R.id.total_download_size);
        TextView downloadSpeed = holder.getView(R.id.download_speed);
        updateProgress.setState(1);
        updateProgress.setProgress(gameInfo.getProgress());
        MiLiuDelete.setOnClickListener(listenerOfCancleDownload(gameInfo));
        // Both the current position and the total size pass through covertByte; the speed gets a
        // "/s" suffix.
        totalDownloadSize.setText(String.format("%s/%s", CommonUtilsKt.covertByte(gameInfo.getCurrentPosition()), CommonUtilsKt.covertByte(gameInfo.size)));
        downloadSpeed.setText(String.format("%s/s", CommonUtilsKt.covertByte(gameInfo.speed)));
    }

    @Override
    public void onBindItemHolder(SuperViewHolder holder, int position) {
        GameInfo gameInfo = mDataList.get(position);
        TextView name = holder.getView(R.id.tv_name);
        ImageView iv = holder.getView(R.id.iv_icon);
        TextView desc = holder.getView(R.id.tv_desc);
        //星星
        StarScoreBox starScoreBox = holder.getView(R.id.game_star);
        TextView starTxt = holder.getView(R.id.star_txt);
        TextView runkNum = holder.getView(R.id.rank_num);
        ProgressView pv = holder.getView(R.id.pg_download);

        View state = holder.getView(R.id.download_state);
        View normal_state = holder.getView(R.id.normal_state);

        // States 0, 3 and 4 show the normal panel (installed, unInstalled and appUpdate set 0,
        // whenError sets 3, completed sets 4). Any other state, for example 1 after goOn, draws
        // the download panel through the payload bind.
        int downState = gameInfo.getDownState();
        if (downState == 0 || downState == 4 || downState == 3) {
            normal_state.setVisibility(View.VISIBLE);
            state.setVisibility(View.GONE);
        } else {
            onBindItemHolder(holder, position, null);
        }

        switch (position) {
            case 0:
                runkNum.setTextColor(ContextCompat.getColor(mContext, R.color.rank_num_first));
                break;
            case 1:
                runkNum.setTextColor(ContextCompat.getColor(mContext, R.color.rank_num_second));
                break;
            case 2:
                runkNum.setTextColor(ContextCompat.getColor(mContext, R.color.rank_num_third));
                break;
            default:
                runkNum.setTextColor(ContextCompat.getColor(mContext, R.color.rank_num_other));
                break;
        }
        runkNum.setText(String.valueOf(position + 1));

        name.setText(gameInfo.name);
        //glide 加载图标

        Glide.with(mContext)
                .load(TextUtils.isEmpty(gameInfo.icon_native) || !new File(gameInfo.icon_native).exists() ? gameInfo.icon : gameInfo.icon_native)
                .placeholder(R.mipmap.icon)
                .error(R.mipmap.icon)
                .into(iv);

        desc.setText(gameInfo.desc);

        //设置星级
        starScoreBox.setStars(gameInfo.startCount);
        starTxt.setText(String.valueOf(gameInfo.startCount));
        pv.setOnClickListener(getOnDownLoadClickListener(gameInfo));
        // The button is reset to state 0 and tagged with the package before GameInfoUtil.setPg
        // applies this row's own state.
        pv.setState(0);
        pv.getTextView().setPackage(gameInfo.packageName);
        AccelerationManager.connectStartTimes.containsKey(gameInfo.packageName);
        GameInfoUtil.setPg(mContext, pv, gameInfo);
    }


    /**
     * Asks for confirmation before deleting. States 4 and 6 use the delete-apk wording and all
     * other states the delete-download text. Both callbacks return Unit.INSTANCE because
     * ConfirmDialog takes Kotlin functions.
     */
    private View.OnClickListener listenerOfCancleDownload(GameInfo data) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfirmDialog confirmDialog = new ConfirmDialog(fragmentManager);
                String text = mContext.getString(R.string.confirm_to_delete_download);
                confirmDialog.setText(data.getDownState() == 4 || data.getDownState() == 6 ? mContext.getString(R.string.confirm_to_delete_apk) : text)
                        .setOnCancel((ConfirmDialog dialog) -> {
                            dialog.dismiss();
                            return Unit.INSTANCE;
                        })
                        .setOnConfirm((ConfirmDialog dialog) -> {
                            deleteDownload(data);
                            dialog.dismiss();
                            return Unit.INSTANCE;
                        })
                        .show();
            }
        };
    }

    /**
     * Collects the package's task ids, plus the id of the bean that resetBean returns for
     * downPath, then pauses and removes each one in the download manager. The DB record is deleted
     * only when downPath is non-empty. Clearing idSet at the end means a later downloadApp finds
     * no ids and creates a fresh task.
     */
    protected void deleteDownload(GameInfo data) {
        //重置数据
        Set<String> idSet = App.getIdSet(data.packageName);
        DownBean downBean = GameInfoUtil.resetBean(mContext, data.downPath);
        if (downBean != null) {
            idSet.add(downBean.getIndentification());
        }
        Iterator<String> iterator = idSet.iterator();
        while (iterator.hasNext()) {
            String identification = iterator.next();
            DownManager downManager = DownloadManager.getInstance(mContext);
            downManager.pause(identification);
            downManager.remove(identification);
        }

        //删除下载记录
        if (!TextUtils.isEmpty(data.downPath)) {
            DownDao downDao = DownDao.getInstance(mContext);
            downDao.delete(data.downPath);
        }

        GameDecorate.sendAppUpdate(mContext, data.packageName);
        idSet.clear();
    }


    protected View.OnClickListener getOnDownLoadClickListener(GameInfo data) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //已安装且无需更新时直接打开
                if (data.isInstalled() && !data.needAndCanUpdate(mContext)) {
                    //打开
                    if (openVpn(data)) {
                     return;
                    } else {
                        ToastUtil.showToast(mContext, mContext.getResources().getString(R.string.acc_error));
                    }
                }
                String packageName = data.packageName;
                //判断是否有获取到正确的按钮状态
                if (data.getButtonStatus() == 0) {
                    view.setEnabled(false);
                    return;
                }
                //是否不可下载
                if (data.getButtonStatus() == 2) {
                    CanNotDownloadDialog canNotDownloadDialog = new CanNotDownloadDialog();
                    canNotDownloadDialog.setPackageName(data.packageName);
                    canNotDownloadDialog.show(activity.getSupportFragmentManager());
                    return;
                }
                // States 0, 2, 7 and any unlisted value start a download through
                // appDownloadAction. State 1 pauses every id for the package. State 3 deletes the
                // download and then starts it again. States 4 and 6 install the cached apk only if
                // the file exists. State 5 only toasts.
                switch (data.getDownState()) {
                    case 0:
                    case 2:
                    case 7:
                        appDownloadAction.intercept(data.packageName);
                        break;
                    case 1:
                        Set<String> ids = App.getIdSet(packageName);
                        Iterator<String> iterator = ids.iterator();
                        while (iterator.hasNext()) {
                            String identification = iterator.next();
                            DownloadManager.getInstance(mContext).pause(identification);
                        }
                        break;
                    case 3:
                        deleteDownload(data);
                        appDownloadAction.intercept(data.packageName);
                        break;
                    case 4:
                    case 6:
                        String cachePath = GameInfoUtil.getApkCachePath(mContext, packageName);
                        File file = new File(cachePath);
                        if (file.exists()) {
                            new Install(packageName, cachePath).handle(mContext);
                        }
                        break;
                    case 5://检查资源中
                        Toast.makeText(mContext, R.string.checking_resource, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        appDownloadAction.intercept(data.packageName);
                }
            }
        };
    }


    /**
     * Returns true only when AppInfoUtils.isExist finds the package and data says it is installed,
     * and the app is launched with OpenApp. When the DB has no record, the info is refreshed from
     * the apk and the install handling runs; when it has one, the DB's gms value replaces the
     * row's.
     */
    private boolean openVpn(GameInfo data) {
        String packageName = data.packageName;
        LogUtil.d(TAG, "nbox_gms data gms:" + data.gms);
        //先检查应用是否还存在
        if (AppInfoUtils.isExist(mContext, packageName) && data.isInstalled()) {
            data.setInstalled(mContext, false);
            //从数据库中获取信息
            GameInfo db = GameInfo.parseInfoFromDb(mContext, packageName);
            LogUtil.d(TAG, "nbox_gms db gms:" + db.gms);
            if (!db.existIndb) {
                data.update(mContext);
                GameInfoUtil.updateInfoFromApk(mContext, AppInfoUtils.getApplication(mContext, packageName));
                PackageActionsReceiver.whenInstalled(mContext, packageName);
            } else {
                if (data.gms != db.gms) {
                    //以数据库中的gms为准
                    data.gms = db.gms;
                }
            }
            new OpenApp(packageName).handle(mContext);
            return true;
        }
        return false;
    }

    /**
     * Fast path: the cached index is used when it is in range and the row there has the same
     * package. Otherwise a linear scan runs and caches the found index; for example, a cached 5
     * with a list of 4 rows forces a scan. Returns null when the package is absent, and the map is
     * left unchanged.
     */
    private GameInfo getInfo(String packageName) {
        int index;
        Integer index_i = indexMap.get(packageName);
        int size = getDataList().size();
        GameInfo info = null;
        if (index_i == null || size <= index_i || !TextUtils.equals(getDataList().get(index_i).packageName, packageName)) {
            for (GameInfo gameInfo : getDataList()) {
                if (TextUtils.equals(gameInfo.packageName, packageName)) {
                    info = gameInfo;
                    break;
                }
            }
            if (info != null) {
                index = getDataList().indexOf(info);
                indexMap.put(packageName, index);
            }
        } else {
            info = getDataList().get(index_i);
        }
        if (info != null) {
            LogUtil.d(TAG, "getInfo: " + info.name);
        }

        return info;
    }


    @Override
    public void goOn(String pkg, JSONObject ex) {
        // A resumed download sets state 1, and the row gets a full redraw, which switches it to
        // the download panel.
        GameInfo goOn = getInfo(pkg);
        if (goOn != null) {
            goOn.setDownState(1);
            goOn.update(mContext);
            notifyItemChanged(indexMap.get(pkg));
        }
    }

    @Override
    public void pause(String pkg, JSONObject ex) {
        // A pause sets state 2 and zeroes the speed, then redraws the row with the
        // "notifyProgress" payload.
        GameInfo pause = getInfo(pkg);
        if (pause != null) {
            pause.setDownState(2);
            pause.speed = 0;
            pause.update(mContext);
            notifyItemChanged(indexMap.get(pkg), "notifyProgress");
        }
    }

    @Override
    public void completed(String pkg, JSONObject ex) {
        // A finished download sets state 4, so the row goes back to the normal panel, where the
        // button installs the cached apk.
        GameInfo info = getInfo(pkg);
        if (info != null) {
            info.setDownState(4);
            info.update(mContext);
            notifyItemChanged(indexMap.get(pkg));
        }

    }

    @Override
    public void checkMD5(String pkg) {

    }

    @Override
    public void checkObb(String pkg, JSONObject ex) {
        Log.d(TAG, "checkObb: ");
        GameInfo info = getInfo(pkg);
        if (info != null) {
            // State 5 marks resource checking; a click meanwhile only toasts.
            info.setDownState(5);
            info.update(mContext);
            notifyItemChanged(indexMap.get(pkg));
        }
    }

    @Override
    public void whenError(String pkg, JSONObject ex) {
        GameInfo info = getInfo(pkg);
        if (info != null) {
            Log.e(TAG, "whenError: " + ex);
            // State 3 shows the normal panel; a click then deletes the download and starts it
            // again.
            info.setDownState(3);
            info.update(mContext);
            notifyItemChanged(indexMap.get(pkg));
        }
    }

    @Override
    public void notifyProgressChange(String packageName, long p, long max, JSONObject ex) {
        GameInfo info = getInfo(packageName);
        // Nothing happens unless the position or the total changed. The speed is read from ex
        // under "speed", with 0 as the default, so ex must not be null.
        if (info != null && (info.getCurrentPosition() != p || info.size != max)) {
            info.setCurrentPosition(p);
            info.speed = ex.optLong("speed", 0);
            info.size = max;

            // While the list scrolls the index is queued instead of redrawn. Because waitNotify is
            // a set, many updates to one row become a single redraw.
            if (isScolling) {
                waitNotify.add(indexMap.get(packageName));
            } else {
                Log.d(TAG, "notifyProgressChange: ");
                notifyItemChanged(indexMap.get(packageName), "notifyProgress");
            }
        }
    }

    @Override
    public void installed(String pkg) {
        GameInfo info = getInfo(pkg);
        if (info != null) {
            // Both install and uninstall reset the installed flag and state 0, so the row returns
            // to the normal panel.
            info.setInstalled(mContext, false);
            info.setDownState(0);
            info.update(mContext);
            notifyItemChanged(indexMap.get(pkg));
        }
    }

    @Override
    public void unInstalled(String pkg) {
        GameInfo info = getInfo(pkg);
        if (info != null) {
            info.setInstalled(mContext, false);
            info.setDownState(0);
            info.update(mContext);
            Log.d(TAG, "unInstalled: " + GameInfo.parseInfoFromDb(mContext, pkg));
            notifyItemChanged(indexMap.get(pkg));
        }

    }

    @Override
    public void vpnConnectedChange(JSONObject ex) {
        // Redraws every row.
        notifyDataSetChanged();
    }

    @Override
    public void appUpdate(List<String> pkgs) {
        for (String pkg : pkgs) {
            GameInfo info = getInfo(pkg);
            if (info != null) {
                GameInfo infoDb = GameInfo.parseInfoFromDb(mContext, info.packageName);
                info.updateVersionCode = infoDb.updateVersionCode;
                info.updatePatchObbVer = infoDb.updatePatchObbVer;
                info.updateMainObbVer = infoDb.updateMainObbVer;
                info.mainObbVer = infoDb.mainObbVer;
                info.patchObbVer = infoDb.patchObbVer;
                Log.d(TAG, "appUpdate: " + pkg);
                info.setDownState(0);
                RankingRepository.initNativeDownInfo(mContext, info);
                notifyItemChanged(indexMap.get(pkg));
            }
        }
    }

    @Override
    public void onScrolled(int i, int i1) {

    }

    @Override
    public void onScrollStateChanged(int state) {
        // Any non-zero scroll state counts as scrolling. At 0, each queued index gets a full
        // redraw and is removed; for example, rows 3 and 7 updated during a fling are each redrawn
        // once when the list settles.
        isScolling = state != 0;
        //如果滚动结束，则把期间需增量更新的全体更新。
        if (!isScolling) {
            Iterator<Integer> iterator = waitNotify.iterator();
            while (iterator.hasNext()) {
                int i = iterator.next();
                notifyItemChanged(i);
                iterator.remove();
            }
        }
    }

    @Override
    public void onScrollDown() {

    }

    @Override
    public void onScrollUp() {

    }

}
